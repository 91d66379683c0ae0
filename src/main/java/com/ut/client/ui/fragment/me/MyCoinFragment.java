/*
 * Shows the coin list screen. initView sets up the title bar, a vertical RecyclerView with
 * MyCoinListAdapter and dividers, and then starts the first load at once. Each load adds 15 blank
 * MyCoinItem entries to the adapter and marks the list as having no more pages, so this class
 * shows only placeholder rows.
 */
package com.ut.client.ui.fragment.me;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ut.client.R;
import com.ut.client.model.response.MyCoinItem;
import com.ut.client.ui.adapter.MyCoinListAdapter;
import com.ut.client.ui.fragment.base.BaseListFragment;

/**
 * 我的金币
 */

public class MyCoinFragment extends BaseListFragment {

    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.leftIcon)
    TextView leftIcon;
    private MyCoinListAdapter coinAdapter;

    public static MyCoinFragment newInstance() {
        return new MyCoinFragment();
    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
        titleTv.setText("我的金币");

        // Set before setLoadMoreListener and the first load, which come from the base list class.
        pageSize = 10;
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        coinAdapter = new MyCoinListAdapter();
        setLoadMoreListener(coinAdapter);
        addVerticalDividerColor(10.0F, R.color.bg_f8f8f8);

        // Item taps are accepted but do nothing.
        coinAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        recyclerView.setAdapter(coinAdapter);
        // The first page loads as soon as the view is ready instead of waiting for a refresh
        // gesture.
        showDefaultLoading();
        onRefreshData();
    }


    @Override
    protected void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // prepareLoadData runs after the base loadData and before any items are added.
        prepareLoadData(coinAdapter);
        // 填充空的占位数据
        for (int i = 0; i < 15; i++) {
            MyCoinItem item = new MyCoinItem();
            coinAdapter.addData(item);
        }
        // hasMore is cleared before onLoadSuccess reads the result, so a refresh repeats the same
        // 15 blank items.
        hasMore = false;
        onLoadSuccess(coinAdapter);
    }


    @OnClick({R.id.leftIcon})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.leftIcon:
                activity.finish();
                break;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_mycoin;
    }
}
