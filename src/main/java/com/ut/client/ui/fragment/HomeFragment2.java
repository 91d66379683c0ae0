/*
 * Shows templets in a two-column staggered grid beneath a fixed pair of rows: a section title and
 * a hot-album row, both rebuilt on every first-page load. loadData asks HomeViewModel for a page
 * of templets. The result comes back through the observed LiveData into showTemplets, which
 * appends a title row and one grid cell per templet, and sets hasMore from the page size. The
 * items list is passed to the adapter and is also read by the span lookup.
 */
package com.ut.client.ui.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ut.client.R;
import com.ut.client.model.HomeIndexItem;
import com.ut.client.model.HomeMultipleItem;
import com.ut.client.model.TempletItem;
import com.ut.client.model.response.TempletListResponse;
import com.ut.client.ui.activity.templet.AllTempletsActivity;
import com.ut.client.ui.adapter.HomeListAdapter_back;
import com.ut.client.ui.fragment.base.BaseListFragment;
import com.ut.client.ui.fragment.viewmodel.HomeViewModel;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.widget.WrapContentStaggeredGridLayoutManager;

import java.util.ArrayList;

public class HomeFragment2 extends BaseListFragment {
    public static HomeFragment2 newInstance() {
        return new HomeFragment2();
    }

    private HomeViewModel viewModel;
    private HomeListAdapter_back adapter;
    private RecyclerView headerRecycler;
    /**
     * Passed to the adapter as its data and reset in loadData, so the span lookup can read row
     * types from it by position.
     */
    private ArrayList<HomeMultipleItem> items = new ArrayList<>();
    private WrapContentStaggeredGridLayoutManager gridLayoutManager;


    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        pageSize = 10;
        gridLayoutManager = new WrapContentStaggeredGridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new HomeListAdapter_back(items);
        // Reads items by adapter position: a HOT_TEMPLATE row takes one of the two columns, while
        // title and album rows take both.
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                // template items take one column, everything else the full row
                if (items.get(i).getItemType() == HomeMultipleItem.HOT_TEMPLATE) {
                    return 1;
                }
                return 2;
            }
        });
        // Only the showMore child reacts, opening AllTempletsActivity without a bundle.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()) {
                    case R.id.showMore:
                        ActivityLauncher.startActivity(activity, AllTempletsActivity.class);

                        break;


                }


            }
        });
        addHorizontalDivider(0);
        recyclerView.setAdapter(adapter);
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        viewModel.setCount(pageSize);
        // Registered before onRefreshData, so the first page's result reaches showTemplets.
        viewModel.getTempletList().observe(this, response -> showTemplets(response));
        onRefreshData();

    }

    private void showTemplets(TempletListResponse response) {
        if (response != null) {

            if (response.getData() != null && response.getData().size() > 0) {
                // Example: 7 templets with a pageSize of 10 means this was the last page, so
                // hasMore becomes false; exactly 10 leaves hasMore true.
                if (response.getData().size() < pageSize)
                    hasMore = false;
                else
                    hasMore = true;
                HomeIndexItem section = new HomeIndexItem();
                section.setName("最新模板");
                HomeMultipleItem indexItem = new HomeMultipleItem();
                indexItem.setIndexItem(section);
                indexItem.setItemType(HomeMultipleItem.INDEX);
                // Each non-empty page appends its own title row before its templet cells.
                adapter.addData(indexItem);
                ArrayList<HomeMultipleItem> temps = new ArrayList<>();

                for (TempletItem item : response.getData()) {
                    HomeMultipleItem templetRow = new HomeMultipleItem();
                    templetRow.setItemType(HomeMultipleItem.HOT_TEMPLATE);
                    templetRow.setTemplateItem(item);
                    temps.add(templetRow);
                }
                adapter.addData(temps);
            } else {
                hasMore = false;
            }
            // The first page always seeds two rows, so this empty view appears only when the
            // adapter holds no rows at all.
            if (adapter.getData().size() == 0) {
                adapter.setEmptyView(createDefaultEmptyView());
                emptyInfoTv.setText("暂无数据");
            }
            // Runs for empty pages as well, so the list's loading state is always settled once a
            // response is received.
            onDataLoaded(adapter, false);
        }
    }

    @Override
    protected void loadData(boolean firstPage) {
        super.loadData(firstPage);
        // A first-page load removes the footers and rebuilds items from the title row and the
        // album row, then hands the list back to the adapter.
        if (firstPage) {
            adapter.removeAllFooterView();
            prepareLoadData(adapter);
            items.clear();
            HomeIndexItem section = new HomeIndexItem();
            section.setName("热门合集");
            HomeMultipleItem indexItem = new HomeMultipleItem();
            indexItem.setIndexItem(section);
            indexItem.setItemType(HomeMultipleItem.INDEX);
            items.add(indexItem);
            HomeMultipleItem albumRow = new HomeMultipleItem();
            albumRow.setItemType(HomeMultipleItem.HOT_ALBUM);
            items.add(albumRow);
            adapter.setNewData(items);
        }
        // The page number comes from the base class; the response is delivered later through the
        // LiveData observer, not returned here.
        viewModel.setPage(page);

        viewModel.loadTemplets();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }
}
