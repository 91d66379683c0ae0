/*
 * Shows UriItem images as fixed-size thumbnails. Every cell is 30 dp wide, and its height keeps
 * the source's width-to-height ratio. Each bind sets the image view to that size and loads the
 * item's URI resized to the same size.
 */
package com.ut.client.ui.adapter;

import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.model.UriItem;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.utils.ScreenUtils;

public class SampleFramesListAdapter extends BaseQuickAdapter<UriItem, BaseViewHolder> {

    private int sourceWidth;
    private int sourceHeight;
    private int itemWidth;
    private int itemHeight;

    public SampleFramesListAdapter(int sourceWidth, int sourceHeight) {
        super(R.layout.listitem_sampleframes);
        itemWidth = ScreenUtils.dpToPx(30);
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        // Integer math truncates: a 1920 x 1080 source with a 90 px width gives 1080 * 90 / 1920 =
        // 50. A source width of 0 throws ArithmeticException.
        this.itemHeight = this.sourceHeight * itemWidth / this.sourceWidth;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UriItem uriItem) {
        renderItem(baseViewHolder, uriItem);
    }

    protected void renderItem(BaseViewHolder holder, UriItem item) {
        // A null item leaves the recycled row as it was.
        if (item == null) {
            return;
        }
        SimpleDraweeView thumbnailSimpleDraweeView = holder.getView(R.id.img);
        RelativeLayout.LayoutParams thumbnailLayoutParams = (RelativeLayout.LayoutParams) thumbnailSimpleDraweeView.getLayoutParams();
        thumbnailLayoutParams.width = itemWidth;
        thumbnailLayoutParams.height = itemHeight;
        thumbnailSimpleDraweeView.setLayoutParams(thumbnailLayoutParams);
        FrescoImageLoader.loadUriResized(
                item.getUri(),
                holder.getView(R.id.img), itemWidth, itemHeight, false);
    }
}
