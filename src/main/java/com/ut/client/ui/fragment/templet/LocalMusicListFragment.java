/*
 * Shows a list of music files found on local storage, under a back arrow and a fixed title.
 * initView sets up the RecyclerView, divider and adapter, then starts the first load through
 * onRefreshData. loadData runs the storage query through SugarTask and hands the results to the
 * adapter in the success callback. Both the success and error paths end the refresh state and
 * close the loading view.
 */
package com.ut.client.ui.fragment.templet;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import butterknife.BindView;

import com.ut.client.R;
import com.ut.client.ui.adapter.LocalMusicListAdapter;
import com.ut.client.ui.fragment.base.BaseListFragment;
import com.ut.client.utils.Logger;
import com.ut.client.utils.SugarTask;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.http.JsonUtils;
import com.ut.client.utils.toast.ToastUtils;

import java.util.ArrayList;

/**
 * 本地音乐列表
 */

public class LocalMusicListFragment extends BaseListFragment {

    @BindView(R.id.leftTv)
    TextView leftTv;
    @BindView(R.id.titleTv)
    TextView titleTv;

    private LinearLayoutManager layoutManager;
    private LocalMusicListAdapter adapter;

    private String lastKeyword;
    private long lastLoadTime;

    private int sourceType;

    public static LocalMusicListFragment newInstance() {
        return new LocalMusicListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_localmusic_list;
    }

    @Override
    public void initView() {
        applyTitleBar(R.color.colorPrimary);
        titleTv.setTextColor(getResources().getColor(R.color.white));
        titleTv.setText("本地音乐");
        showRightDrawable(leftTv,R.mipmap.ic_back);

        pageSize = 10;

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocalMusicListAdapter();
        addHorizontalDivider(0.0F);
        recyclerView.setAdapter(adapter);
        // Autoplay is on only when sourceType equals the position currently selected in
        // AllTempletsFragment; otherwise it is off.
        if(sourceType == AllTempletsFragment.selectedPosition) {
            adapter.setAutoPlay(true);
        } else {
            adapter.setAutoPlay(false);
        }

        // The loading view is shown before the first load, and both callbacks of loadData dismiss
        // it.
        showDefaultLoading();
        onRefreshData();
    }

    @Override
    protected void loadData(final boolean showRefreshLayout) {
        super.loadData(showRefreshLayout);
        // The supplier returns null and puts its results in this captured list, so the success
        // callback reads the list and ignores its data argument.
        final ArrayList items = new ArrayList<>();

        SugarTask.with(this)
                .withSupplier(new SugarTask.ResultSupplier() {
                    @Override
                    public Object call() {
                        items.addAll(StorageFileUtils.queryLocalMusic(activity));
                        return null;
                    }
                })
                .setSuccessCallback(new SugarTask.SuccessCallback() {
                    @Override
                    public void onSuccess(@Nullable Object data) {
                        // Once the view is destroyed, the adapter, refresh state and loading view
                        // are left untouched.
                        if (!viewDestroyed) {
                            // An empty query keeps whatever the adapter already shows instead of
                            // clearing it.
                            if(items != null && items.size()>0) {
                                Logger.logError("本地音乐数据："+ JsonUtils.toJson(items));
                                adapter.setNewData(items);
                            }
                            isDestroyedOrFinishRefresh();
                            dismissLoading();
                        }
                    }
                })
                .setErrorCallback(new SugarTask.ErrorCallback() {
                    @Override
                    public void onError(@NonNull Exception e) {
                        dismissLoading();
                        ToastUtils.showShort(activity,"数据异常，请稍后重试");
                        isDestroyedOrFinishRefresh();
                    }
                })
                .execute();
    }

}
