/*
 * Binds a selectable strip of music rows: the first two adapter positions show fixed icons on
 * solid colors, and later rows load their cover through Fresco. A row being downloaded shows the
 * cover overlay with a rounded background and a progress ring filled to the item's progress.
 * Otherwise only the row at selectedPosition shows the overlay. setSelectedPosition rebinds every
 * row, while updateProgress rebinds one, and setAutoPlay starts or stops all tracked cover
 * animations.
 */
package com.ut.client.ui.adapter;

import android.graphics.drawable.Animatable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.ut.client.R;
import com.ut.client.model.MusicItem;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.utils.StringUtils;

import java.util.ArrayList;

public class MusicListAdapter extends BaseQuickAdapter<MusicItem, BaseViewHolder> {

    private boolean autoPlay = true;
    private ArrayList<SimpleDraweeView> animatedViews;

    /**
     * Row whose cover overlay shows when it is not downloading; this is 0 at start.
     */
    private int selectedPosition = 0;

    /**
     * Every progress ring bound, each kept once.
     */
    private ArrayList<QMUIProgressBar> progressBars;

    public MusicListAdapter() {
        super(R.layout.listitem_filter);
        animatedViews = new ArrayList<>();
        progressBars = new ArrayList<>();
    }

    /**
     * Rebinds all rows so the overlay moves to the new row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public ArrayList<SimpleDraweeView> getAnimatedViews() {
        return animatedViews;
    }

    /**
     * Saves the flag for later loads, then starts or stops running animations on tracked covers.
     * Covers at positions 0 and 1 are never tracked.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (animatedViews != null && animatedViews.size() > 0) {
            for (SimpleDraweeView simpleDraweeView : animatedViews) {
                if (simpleDraweeView.getController() != null) {
                    Animatable animatable = simpleDraweeView.getController().getAnimatable();
                    if (animatable != null) {
                        if (autoPlay) {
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

    /**
     * Rebinds the row at this position, whichever holder shows it, so its ring takes the item's
     * progress; a row off screen takes it when it is bound.
     */
    public void updateProgress(int position) {
        notifyItemChanged(position, "progress");
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MusicItem musicItem) {
        renderItem(baseViewHolder, musicItem);
    }

    protected void renderItem(BaseViewHolder holder, MusicItem item) {
        if (item == null) {
            return;
        }
        // Positions 0 and 1 ignore the item's cover URL: the flag icon is shown and the image gets
        // a color resource.
        if (holder.getAdapterPosition() == 0) {
            holder.setGone(R.id.flagImg, true);
            holder.setImageResource(R.id.flagImg, R.mipmap.ic_music_none);
            holder.setImageResource(R.id.img, R.color.bg_173b8a);
        } else if (holder.getAdapterPosition() == 1) {
            holder.setGone(R.id.flagImg, true);
            holder.setImageResource(R.id.flagImg, R.mipmap.ic_music_album);
            holder.setImageResource(R.id.img, R.color.bg_ff5756);
        } else {
            // From position 2 on, the flag icon is hidden and the cover is loaded and tracked.
            holder.setGone(R.id.flagImg, false);
            FrescoImageLoader.loadImageWithLowRes(
                    item.getCoverUrl(),
                    "", holder.getView(R.id.img), autoPlay);
            if (!animatedViews.contains(holder.getView(R.id.img))) {
                animatedViews.add(holder.getView(R.id.img));
            }
        }

        holder.setText(R.id.nameTv, StringUtils.nullToEmpty(item.getName()));

        if (!progressBars.contains(holder.getView(R.id.circleProgressBar))) {
            progressBars.add(holder.getView(R.id.circleProgressBar));
        }

        // Download state wins over selection: a downloading row shows the overlay and the ring
        // even when it is not selected. Example: with selectedPosition 3 and no downloads, only
        // row 3 shows the overlay.
        if (item.isInDownload_pri()) {
            holder.setGone(R.id.cover, true);
            holder.setBackgroundRes(R.id.cover, R.drawable.bg_corner_20000000_2);
            holder.setGone(R.id.circleProgressBar, true);
            ((QMUIProgressBar) holder.getView(R.id.circleProgressBar)).setProgress(item.getDownLoadProgress());
        } else {
            holder.setGone(R.id.circleProgressBar, false);
            if (holder.getAdapterPosition() == selectedPosition) {
                holder.setGone(R.id.cover, true);
            } else {
                holder.setGone(R.id.cover, false);
            }
        }
    }
}
