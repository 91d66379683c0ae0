/*
 * Shows filter items in a list, each with a Fresco-loaded cover image and a name. Every bound
 * image view is remembered once in imageViews so that setAnimationEnabled can later start or stop
 * all their animations together. The row at selectedPosition is marked by showing its cover view.
 */
package com.ut.client.ui.adapter;

import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.model.FilterItem;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.utils.StringUtils;

import java.util.ArrayList;

public class FilterListAdapter extends BaseQuickAdapter {
    private boolean animationEnabled = true;
    private ArrayList<SimpleDraweeView> imageViews = new ArrayList<>();
    private int selectedPosition = 0;

    public FilterListAdapter() {
        super(R.layout.listitem_filter);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // The adapter is raw, so each item is cast here; any element that is not a FilterItem
        // throws ClassCastException.
        bindFilterItem(baseViewHolder, (FilterItem) o);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every row is rebound because both the previously selected row and the new one must
        // update their cover.
        notifyDataSetChanged();
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public ArrayList<SimpleDraweeView> getImageViews() {
        return imageViews;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        // Only views that already have a controller with an animatable are touched. The flag
        // itself also applies to later loads in bindFilterItem.
        if (imageViews != null && imageViews.size() > 0) {
            for (SimpleDraweeView imageView : imageViews) {
                if (imageView.getController() != null) {
                    Animatable animatable = imageView.getController().getAnimatable();
                    if (animatable != null) {
                        if (animationEnabled) {
                            if (!animatable.isRunning()) {
                                animatable.start();
                            }
                        } else {
                            if (animatable.isRunning()) {
                                animatable.stop();
                            }
                        }
                    }
                }
            }
        }
    }

    protected void bindFilterItem(BaseViewHolder baseViewHolder, FilterItem item) {
        if (item == null) {
            return;
        }

        FrescoImageLoader.loadUri(Uri.parse(item.getCoverUrl()), baseViewHolder.getView(R.id.img), animationEnabled);

        // A recycled holder returns the same view, so the contains check keeps each view listed
        // once. The list grows to the number of distinct holders created.
        if (!imageViews.contains(baseViewHolder.getView(R.id.img))) {
            imageViews.add(baseViewHolder.getView(R.id.img));
        }

        baseViewHolder.setText(R.id.nameTv, StringUtils.nullToEmpty(item.getName()));

        if (baseViewHolder.getAdapterPosition() == selectedPosition) {
            // In BaseQuickAdapter, setGone shows the view when passed true and sets it GONE when
            // passed false, so only the row at selectedPosition shows its cover.
            baseViewHolder.setGone(R.id.cover, true);
        } else {
            baseViewHolder.setGone(R.id.cover, false);
        }
    }
}
