/*
 * Row model for a multi-type list: getItemType, required by the MultiItemEntity interface of the
 * BaseRecyclerViewAdapterHelper library, returns whatever setItemType stored, and that library's
 * multi-type adapters use the value to choose a layout for the row.
 */
package com.ut.client.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

public class HomeMultipleItem implements MultiItemEntity {
    
    /**
     * Candidate item type values 1 to 3; setItemType accepts any int, and an item never given a
     * type reports 0, which matches none of them.
     */
    public static final int INDEX = 1;
    public static final int HOT_ALBUM = 2;
    public static final int HOT_TEMPLATE = 3;
    
    /**
     * Public as well as exposed by getter and setter, so callers may read or replace the list
     * directly.
     */
    public ArrayList<RecommendAlbumItem> recommendAlbumItems;
    private HomeIndexItem indexItem;
    private TempletItem templateItem;
    private int itemType;
    private int spanSize;
    
    public HomeIndexItem getIndexItem() {
        return indexItem;
    }
    
    public void setIndexItem(HomeIndexItem indexItem) {
        this.indexItem = indexItem;
    }
    
    @Override
    public int getItemType() {
        return itemType;
    }
    
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
    
    public int getSpanSize() {
        return spanSize;
    }
    
    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }
    
    public ArrayList<RecommendAlbumItem> getRecommendAlbumItems() {
        return recommendAlbumItems;
    }
    
    public void setRecommendAlbumItems(ArrayList<RecommendAlbumItem> recommendAlbumItems) {
        this.recommendAlbumItems = recommendAlbumItems;
    }
    
    public TempletItem getTemplateItem() {
        return templateItem;
    }
    
    public void setTemplateItem(TempletItem templateItem) {
        this.templateItem = templateItem;
    }
}
