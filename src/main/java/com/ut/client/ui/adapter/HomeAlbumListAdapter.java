/*
 * Binds home-page album items as fixed 100 dp squares, each with a resized Fresco image and a
 * name. Each bind forces the row root and the image to the same size, loads the icon and remembers
 * the image view once in imageViews. This lets setAnimationEnabled start or stop every remembered
 * animation at once. The visible flag is only stored and read back.
 */
package com.ut.client.ui.adapter;

import android.graphics.drawable.Animatable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.model.response.CategorySubItem;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StringUtils;

import java.util.ArrayList;

/**
 * 首页 专辑 适配器
 */

public class HomeAlbumListAdapter extends BaseQuickAdapter<CategorySubItem, BaseViewHolder> {
    private boolean animationEnabled = true;
    private boolean visible = true;
    /**
     * 100 dp is converted to pixels once, at construction; for example, at a density of 3 it is
     * 300 px, used for both width and height.
     */
    private int imageSize = ScreenUtils.dpToPx(100);
    private ArrayList<SimpleDraweeView> imageViews = new ArrayList<>();
    /**
     * These are scratch fields overwritten on every bind, so they hold the params of whichever row
     * was bound last.
     */
    private RelativeLayout.LayoutParams imageParams;
    private ViewGroup.LayoutParams rootParams;

    public HomeAlbumListAdapter() {
        super(R.layout.listitem_home_recommend);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CategorySubItem categorySubItem) {
        bindAlbumItem(baseViewHolder, categorySubItem);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        // Only views already bound are affected; rows bound later receive the new flag through
        // bindAlbumItem.
        this.animationEnabled = animationEnabled;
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

    protected void bindAlbumItem(BaseViewHolder baseViewHolder, CategorySubItem categorySubItem) {
        if (categorySubItem == null) {
            return;
        }

        // Both the root and the image are forced to imageSize, so the layout's own sizes are
        // overridden and every cell is square.
        rootParams = baseViewHolder.getView(R.id.rootContent).getLayoutParams();
        rootParams.width = imageSize;
        rootParams.height = imageSize;
        baseViewHolder.getView(R.id.rootContent).setLayoutParams(rootParams);

        // The cast requires the image's layout params to be RelativeLayout params; any other
        // params type throws ClassCastException.
        imageParams = (RelativeLayout.LayoutParams) baseViewHolder.getView(R.id.img).getLayoutParams();
        imageParams.width = imageSize;
        imageParams.height = imageSize;
        baseViewHolder.getView(R.id.img).setLayoutParams(imageParams);

        // The requested resize matches the view size set just above, and the current
        // animationEnabled value is passed along with it.
        FrescoImageLoader.loadImageResizedWithLowRes(categorySubItem.getIcon(), "", imageSize, imageSize, baseViewHolder.getView(R.id.img), animationEnabled);

        if (!imageViews.contains(baseViewHolder.getView(R.id.img))) {
            imageViews.add(baseViewHolder.getView(R.id.img));
        }

        // A null name is shown as empty text.
        baseViewHolder.setText(R.id.nameTv, StringUtils.nullToEmpty(categorySubItem.getName()));
    }
}
