/*
 * Builds a fixed horizontal strip of six GPUImage filters from four parallel arrays. It posts the
 * tapped FilterItem on the default EventBus after marking it selected. No request is made: the
 * list is filled entirely in initView, and loadData only defers to the base class.
 */
package com.ut.client.ui.fragment.templet.maker;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ut.client.R;
import com.ut.client.model.FilterItem;
import com.ut.client.ui.adapter.FilterListAdapter;
import com.ut.client.ui.fragment.base.BaseListFragment;
import com.ut.client.widget.gpuimage.FilterTools;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;

import org.greenrobot.eventbus.EventBus;

public class FilterListFragment extends BaseListFragment {

    public static FilterListFragment newInstance() {
        return new FilterListFragment();
    }

    private FilterListAdapter adapter;

    /**
     * Names, types, filters and cover ids are parallel arrays read by the same index. They must
     * keep the same length and order, or the loop, which runs to filterNames.length, throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] filterNames = { "正常", "美颜", "怀旧", "黑白", "素描", "卡通"};

    private FilterTools.FilterType[] filterTypes = {FilterTools.FilterType.NORMAL,FilterTools.FilterType.BEAUTY,FilterTools.FilterType.SEPIA,FilterTools.FilterType.GRAYSCALE,FilterTools.FilterType.SKETCH,FilterTools.FilterType.SMOOTH_TOON};

    /**
     * One filter instance per entry is created with the fragment and handed to its FilterItem, so
     * every post of an item carries that same instance.
     */
    private GPUImageFilter[] gpuFilters = {new GPUImageFilter(), new GPUImageBilateralFilter(), new GPUImageSepiaFilter(45f),new GPUImageGrayscaleFilter(),new GPUImageSketchFilter(),new GPUImageSmoothToonFilter()};

    private int[] coverResIds = {R.mipmap.ic_filter_sample, R.mipmap.ic_filter_beauty,R.mipmap.ic_filter_sepia,R.mipmap.ic_filter_gray,R.mipmap.ic_filter_sketch,R.mipmap.ic_filter_smoothtoon};

    private LinearLayoutManager layoutManager;

    private int index;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_filterlist;
    }

    @Override
    public void initView() {

        applyTitleBarPaddingDefault();

        pageSize = 10;

        // Refresh is turned off because the items are built locally and never reloaded.
        disableRefresh();

        Bundle bundle = getArguments();

        if (bundle != null){
            index = bundle.getInt("index");
        }

        layoutManager = new LinearLayoutManager(activity);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new FilterListAdapter();

        addHorizontalDividerColor(8, R.color.colorPrimary);

        recyclerView.setAdapter(adapter);

        adapter.setAnimationEnabled(true);

        // The loading view is set as the empty view, but setNewData below fills the list in the
        // same call, so the six items replace it.
        adapter.setEmptyView(createLoadingDialogView());

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // 设置选中状态
                FilterListFragment.this.adapter.setSelectedPosition(position);

                // 发送事件
                EventBus.getDefault().post(FilterListFragment.this.adapter.getItem(position));
            }
        });


        ArrayList<FilterItem> filterItems = new ArrayList<>();

        for (int i = 0; i < filterNames.length; i++) {

            FilterItem item = new FilterItem();

            item.setGpuImageFilter(gpuFilters[i]);

            item.setName(filterNames[i]);

            item.setFilterType(filterTypes[i]);

            item.setCoverUrl("res:///" + coverResIds[i]);

            // Records the item's position in the parallel arrays, from 0 to 5.
            item.setIndex(i);

            filterItems.add(item);

        }

        adapter.setNewData(filterItems);

    }

    @Override
    public void onLazyLoad() {
        // Runs the base refresh path, and loadData adds nothing beyond the base class.
        onRefreshData();
    }

    @Override
    protected void loadData(boolean loadMore) {
        super.loadData(loadMore);
    }
}
