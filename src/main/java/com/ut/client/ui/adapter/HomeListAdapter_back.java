/*
 * Drives a multi-type recycler list. Type 1 rows show a titled header with a show-more button,
 * type 2 rows hold a horizontal list backed by one shared album adapter, and type 3 rows show a
 * half-screen-wide cover card. Each card's height is worked out on its first bind and stored on
 * the item, so the card keeps its size across rebinds. Every bound cover view goes into
 * animatedViews, which setAutoPlay walks to start or stop animations, and the autoPlay flag also
 * goes to each later image load.
 */
package com.ut.client.ui.adapter;

import android.graphics.drawable.Animatable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.model.HomeMultipleItem;
import com.ut.client.model.TempletItem;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter_back extends BaseMultiItemQuickAdapter<HomeMultipleItem, BaseViewHolder> {

    /**
     * Single instance shared by all type 2 rows.
     */
    private HomeAlbumListAdapter albumAdapter;

    /**
     * Half the screen width. The card's root takes this width, and the image takes it less
     * imagePadding.
     */
    private float columnWidth;

    private int imagePadding;
    private int extraHeight;

    /**
     * Scratch value, meaningful only within one type 3 bind.
     */
    private float itemHeight;
    private ViewGroup.LayoutParams rootLayoutParams;
    private RelativeLayout.LayoutParams imageLayoutParams;

    private boolean autoPlay = true;
    /**
     * Holds each bound cover view once, since recycled holders bring back the same views.
     */
    private ArrayList<SimpleDraweeView> animatedViews;

    public HomeListAdapter_back(List<HomeMultipleItem> data) {
        super(data);
        addItemType(1, R.layout.layout_home_multipleitem_index);
        addItemType(2, R.layout.layout_home_multipleitem_hotalbum);
        addItemType(3, R.layout.listitem_templet);

        columnWidth = ScreenUtils.getScreenWidth() / 2;
        imagePadding = ScreenUtils.dpToPx(10);
        extraHeight = ScreenUtils.dpToPx(25);
        animatedViews = new ArrayList<>();

        albumAdapter = new HomeAlbumListAdapter();
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public ArrayList<SimpleDraweeView> getAnimatedViews() {
        return animatedViews;
    }

    /**
     * Stores the flag for later loads, then starts stopped animations or stops running ones on
     * every tracked view. Views with no controller or no animatable are skipped.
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

    public void validateTemplets(ArrayList<TempletItem> items) {
        if (items != null && items.size() > 0) {
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMultipleItem item) {
        renderItem(helper, item);
    }

    protected void renderItem(BaseViewHolder helper, HomeMultipleItem item) {
        // View types other than 1 to 3 bind nothing.
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.nameTv, StringUtils.nullToEmpty(item.getIndexItem().getName()));
                helper.addOnClickListener(R.id.showMore);
                break;
            case 2:
                //设置RecyclerView管理器
                RecyclerView headListRecyclerView = helper.getView(R.id.headerRecyclerView);
                // A new horizontal layout manager is set on every bind, replacing any earlier one.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                headListRecyclerView.setLayoutManager(linearLayoutManager);

                //设置适配器
                if (headListRecyclerView.getAdapter() == null) {
                    // Runs only when the recycler view has no adapter yet: the shared adapter gets
                    // the click listener and is then attached.
                    albumAdapter.setOnItemClickListener((adapter, view, position) -> onAlbumItemClick(adapter, view, position));
                    headListRecyclerView.setAdapter(albumAdapter);
                }

                break;
            case 3:
                TempletItem templateItem = item.getTemplateItem();
                if (templateItem != null) {
                    // A zero height_pri means the card is not yet sized. Example with a 540 px
                    // column: aspect ratio 0.1 gives 5400, which is clamped to 1620 (three
                    // columns); ratio 4 gives 135, which is raised to 270 (half a column).
                    if (templateItem.getHeight_pri() == 0) {
                        if (templateItem.getAspectRatio() > 0) {
                            itemHeight = columnWidth / templateItem.getAspectRatio();
                            if (itemHeight - 3 * columnWidth > 0) {
                                itemHeight = 3 * columnWidth;
                            } else if (itemHeight - 0.5 * columnWidth < 0) {
                                itemHeight = (float) (0.5 * columnWidth);
                            }
                        } else {
                            // Without an aspect ratio the height is 1.6 columns plus a random
                            // offset. The first draw gives 0 to 19 dp and the second picks the
                            // sign, so a 540 px column yields 864 px, give or take up to 19 dp.
                            itemHeight = (int) (columnWidth * 1.6) + ScreenUtils.dpToPx((int) (Math.random() * 20) * (Math.random() * 10 - 5 > 0 ? 1 : -1));
                        }
                        templateItem.setHeight_pri((int) itemHeight);
                    }
                    // The root is the stored height plus extraHeight tall. The image is
                    // imagePadding narrower than the column and imagePadding shorter than the
                    // stored height.
                    rootLayoutParams = helper.getView(R.id.rootContent).getLayoutParams();
                    rootLayoutParams.width = (int) (columnWidth);
                    rootLayoutParams.height = templateItem.getHeight_pri() + extraHeight;
                    helper.getView(R.id.rootContent).setLayoutParams(rootLayoutParams);

                    imageLayoutParams = (RelativeLayout.LayoutParams) helper.getView(R.id.img).getLayoutParams();
                    imageLayoutParams.width = (int) (columnWidth - imagePadding);
                    imageLayoutParams.height = templateItem.getHeight_pri() - imagePadding;
                    helper.getView(R.id.img).setLayoutParams(imageLayoutParams);

                    FrescoImageLoader.loadImageResizedWithLowRes(
                            templateItem.getCoverUrl(),
                            "", (int) columnWidth - imagePadding, templateItem.getHeight_pri() - imagePadding, helper.getView(R.id.img), autoPlay);
                    // Tracked so that setAutoPlay reaches covers already on screen.
                    if (!animatedViews.contains(helper.getView(R.id.img))) {
                        animatedViews.add(helper.getView(R.id.img));
                    }
                    helper.setText(R.id.nameTv, StringUtils.nullToEmpty(templateItem.getTitle()));
                }
                break;
        }
    }

    private void onAlbumItemClick(BaseQuickAdapter adapter, View view, int position) {
        ToastUtils.showShort(mContext, "触发点击" + position);
    }
}
