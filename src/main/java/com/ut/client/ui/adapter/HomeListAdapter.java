/*
 * Lists home-page groups, each row showing the group name, an optional show-more link, and a
 * nested two-column staggered grid of templates from the group's data. Binding a row builds a new
 * TempletListAdapter whose auto-play takes this adapter's visible flag as it stands at bind time.
 * Clicks open AllTempletsActivity with the group type, or TempletDetailActivity with the tapped
 * item. setVisible separately starts or stops animations in the image views held in imageViews.
 */
package com.ut.client.ui.adapter;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.model.HomeGroupItem;
import com.ut.client.ui.activity.templet.AllTempletsActivity;
import com.ut.client.ui.activity.templet.TempletDetailActivity;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.widget.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主页的适配器
 */
public class HomeListAdapter extends BaseQuickAdapter {
    private boolean visible = true;
    private RelativeLayout.LayoutParams imageParams;
    private ViewGroup.LayoutParams rootParams;
    private float contentWidth;
    private float ratio;
    /**
     * 15 dp in pixels, subtracted from the screen width before it is halved into the column width.
     */
    private int padding = ScreenUtils.dpToPx(15);
    private ArrayList<SimpleDraweeView> imageViews = new ArrayList<>();

    public HomeListAdapter(float contentWidth) {
        super(R.layout.listitem_home);
        this.contentWidth = contentWidth;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // The adapter is raw, so every element must be a HomeGroupItem or this cast throws.
        bindGroupItem(baseViewHolder, (HomeGroupItem) o);
    }

    public boolean isVisible() {
        return visible;
    }

    public ArrayList<SimpleDraweeView> getImageViews() {
        return imageViews;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Only views already in imageViews are affected; a grid bound later picks up the flag
        // through setAutoPlay in bindGroupItem.
        if (imageViews != null && imageViews.size() > 0) {
            for (SimpleDraweeView imageView : imageViews) {
                if (imageView.getController() != null) {
                    Animatable animatable = imageView.getController().getAnimatable();
                    if (animatable != null) {
                        if (visible) {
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

    protected void bindGroupItem(BaseViewHolder baseViewHolder, HomeGroupItem homeGroupItem) {
        if (homeGroupItem == null) {
            return;
        }

        // A null group name is shown as empty text.
        baseViewHolder.setText(R.id.nameTv, StringUtils.nullToEmpty(homeGroupItem.getName()));
        // The show-more text and the arrow are always shown together or hidden together; passing
        // true to setGone makes a view visible.
        if(homeGroupItem.isShowMore()) {
            baseViewHolder.setGone(R.id.showMore, true);
            baseViewHolder.setGone(R.id.arrow, true);
            // The listener captures homeGroupItem, so a tap opens the full list for the group this
            // holder was last bound to, with its type under the key "type".
            baseViewHolder.getView(R.id.showMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", homeGroupItem.getType());
                    ActivityLauncher.startActivityWithBundle(mContext, AllTempletsActivity.class, bundle);
                }
            });
        } else{
            baseViewHolder.setGone(R.id.showMore, false);
            baseViewHolder.setGone(R.id.arrow, false);
        }

        // A fresh layout manager and adapter are created on every bind, so a recycled row drops
        // the previous group's grid.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        RecyclerView recyclerView = baseViewHolder.getView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // The column width is (screen width - padding) / 2; for example, a 1080 px screen at
        // density 3 gives (1080 - 45) / 2, about 517 px per column.
        TempletListAdapter templetListAdapter = new TempletListAdapter((ScreenUtils.getScreenWidth() - padding)/2);
        templetListAdapter.setTitleHighlight(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 0, ScreenUtils.dpToPx(0), mContext.getResources().getColor(R.color.bg_eeeeee)));
        recyclerView.setAdapter(templetListAdapter);
        // Auto-play reads visible only at this moment; setVisible iterates imageViews and does not
        // call this adapter again.
        templetListAdapter.setAutoPlay(visible);

        templetListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The position indexes the same list that is passed to setNewData below, so the
                // indices match. Each element must be Serializable, or the cast throws.
                bundle.putSerializable("data", (Serializable) homeGroupItem.getData().get(position));
                ActivityLauncher.startActivityWithBundle(mContext, TempletDetailActivity.class, bundle);
            }
        });

        // Data is set last, so the grid's first layout already has its manager, decoration and
        // click listener in place.
        templetListAdapter.setNewData(homeGroupItem.getData());
    }
}
