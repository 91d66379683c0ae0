/*
 * Lists picked images as thumbnails 76 dp tall, with the width following the source ratio, and
 * marks one selected row. Each bind sizes the image view and loads the item's URI, or a fixed
 * bundled resource when the URI is null. It then styles the row's index label by selection.
 * setSelectedPosition rebinds all rows to move the mark.
 */
package com.ut.client.ui.adapter;

import android.net.Uri;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.model.UriItem;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.utils.ScreenUtils;

public class SelectedPicListAdapter extends BaseQuickAdapter<UriItem, BaseViewHolder> {

    private int sourceWidth;
    private int sourceHeight;

    private int imageHeight;
    private int imageWidth;

    /**
     * Defaults to 0, so the first row is marked until this is set.
     */
    private int selectedPosition;


    public SelectedPicListAdapter(int sourceWidth, int sourceHeight) {
        super(R.layout.listitem_selectedpic);
        imageHeight = ScreenUtils.dpToPx(76);
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        // Integer math truncates: a 1080 x 1920 source with a 228 px height gives 1080 * 228 /
        // 1920 = 128. A source height of 0 throws ArithmeticException.
        this.imageWidth = this.sourceWidth * imageHeight / this.sourceHeight;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UriItem uriItem) {
        renderItem(baseViewHolder, uriItem);
    }

    protected void renderItem(BaseViewHolder holder, UriItem item) {
        if (item == null) {
            return;
        }
        SimpleDraweeView thumbnailSimpleDraweeView = holder.getView(R.id.img);
        RelativeLayout.LayoutParams thumbnailLayoutParams = (RelativeLayout.LayoutParams) thumbnailSimpleDraweeView.getLayoutParams();
        thumbnailLayoutParams.width = imageWidth;
        thumbnailLayoutParams.height = imageHeight;
        thumbnailSimpleDraweeView.setLayoutParams(thumbnailLayoutParams);
        if (item.getUri() != null) {
            FrescoImageLoader.loadUriResized(
                    item.getUri(),
                    thumbnailSimpleDraweeView, imageWidth, imageHeight, false);
        } else {
            FrescoImageLoader.loadUriResized(
                    Uri.parse("res:///2131558406"),
                    thumbnailSimpleDraweeView, imageWidth, imageHeight, false);
        }

        // The selected row shows the edge view and swaps the label's text and background colors.
        // Other rows hide the edge.
        if (holder.getAdapterPosition() == selectedPosition) {
            holder.setGone(R.id.edge, true);
            holder.setTextColor(R.id.indexTv, mContext.getResources().getColor(R.color.txt_333333));
            holder.setBackgroundRes(R.id.indexTv, R.color.bg_ffde44);
        } else {
            holder.setGone(R.id.edge, false);
            holder.setTextColor(R.id.indexTv, mContext.getResources().getColor(R.color.white));
            holder.setBackgroundRes(R.id.indexTv, R.color.bg_121722);
        }
        // The label is one-based: position 0 shows 1.
        holder.setText(R.id.indexTv, (holder.getAdapterPosition() + 1) + "");
    }
}
