/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): a list item that names its own
 * row type, read by BaseMultiItemQuickAdapter to pick the row layout.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
