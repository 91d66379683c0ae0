/*
 * Binds local music rows: a cover loaded through Fresco, the name, the formatted duration, and a
 * range seek bar that a tap on the top section shows or hides. While the range changes, the
 * callback turns the bar's two values into times within the track and passes their formatted text
 * to the left and right seek bars. As in the other adapters here, animatedViews gathers bound
 * covers so that setAutoPlay can start or stop their animations together.
 */
package com.ut.client.ui.adapter;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jaygoo.widget.RangeSeekBar;
import com.ut.client.R;
import com.ut.client.model.Music;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.utils.ClickUtils;
import com.ut.client.utils.StringUtils;

import java.util.ArrayList;

public class LocalMusicListAdapter extends BaseQuickAdapter<Music, BaseViewHolder> {

    private boolean autoPlay = true;
    /**
     * Bound cover views, each kept once.
     */
    private ArrayList<SimpleDraweeView> animatedViews;

    public LocalMusicListAdapter() {
        super(R.layout.listitem_localmusic);
        animatedViews = new ArrayList<>();
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public ArrayList<SimpleDraweeView> getAnimatedViews() {
        return animatedViews;
    }

    /**
     * Saves the flag for later loads, then starts or stops animations on every tracked cover that
     * has a controller and an animatable.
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

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Music music) {
        renderItem(baseViewHolder, music);
    }

    protected void renderItem(BaseViewHolder holder, Music item) {
        // A null item returns before any view is set, so the row keeps whatever its recycled views
        // last showed.
        if (item == null) {
            return;
        }
        FrescoImageLoader.loadImageWithLowRes(
                item.getPic(),
                "", holder.getView(R.id.img), autoPlay);
        // Recorded so that setAutoPlay reaches the covers already bound.
        if (!animatedViews.contains(holder.getView(R.id.img))) {
            animatedViews.add(holder.getView(R.id.img));
        }
        holder.setText(R.id.nameTv, StringUtils.nullToEmpty(item.getName()));
        // A duration of zero or less shows fixed placeholder text instead of a time.
        if (item.getDuration() > 0) {
            holder.setText(R.id.timeTv, StringUtils.nullToEmpty(ClickUtils.formatDuration(item.getDuration())));
        } else {
            holder.setText(R.id.timeTv, "未知时长");
        }
        // A new listener is set on every bind so that it acts on the current holder. Each click on
        // the top section (topLin) flips the seek bar's visibility.
        holder.getView(R.id.topLin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setGone takes a visibility flag: false hides the seek bar as GONE, and true
                // shows it.
                if (holder.getView(R.id.seekbar).getVisibility() == View.VISIBLE) {
                    holder.setGone(R.id.seekbar, false);
                } else {
                    holder.setGone(R.id.seekbar, true);
                }
            }
        });

        RangeSeekBar seekBar = holder.getView(R.id.seekbar);
        // A new range listener replaces the old one on every bind, capturing this bind's item and
        // holder.
        seekBar.setOnRangeChangedListener(new com.jaygoo.widget.b_2() {
            @Override
            public void a(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Values are read as percentages of the duration. With a duration of 200000 and a
                // range of 25 to 75, start is 50000 and end is 150000, truncated to long before
                // formatting.
                float start = item.getDuration() * leftValue / 100f;
                float end = item.getDuration() * rightValue / 100f;
                seekBar.getLeftSeekBar().c(ClickUtils.formatDuration((long) start));
                seekBar.getRightSeekBar().c(ClickUtils.formatDuration((long) end));
            }

            @Override
            public void a(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void b(RangeSeekBar view, boolean isLeft) {

            }
        });
    }
}
