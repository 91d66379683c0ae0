/*
 * Binds MyCoinItem rows to the listitem_mycoin layout. convert forwards each bind to renderItem,
 * which returns at once on a null item and sets no views.
 */
package com.ut.client.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ut.client.R;
import com.ut.client.model.response.MyCoinItem;

public class MyCoinListAdapter extends BaseQuickAdapter<MyCoinItem, BaseViewHolder> {

    public MyCoinListAdapter() {
        super(R.layout.listitem_mycoin);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MyCoinItem myCoinItem) {
        renderItem(baseViewHolder, myCoinItem);
    }

    protected void renderItem(BaseViewHolder holder, MyCoinItem item) {
        if (item == null) {
            return;
        }
    }
}
