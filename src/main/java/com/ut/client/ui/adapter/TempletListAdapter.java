/*
 * Binds template cards in a column of a caller-given width. Each card's height is chosen on its
 * first bind and stored on the item, and the root view, the image view and the image request are
 * then sized from it. The image comes from the local video file when localVideo is set, otherwise
 * from the cover URL, or from a bundled fallback resource when that URL is empty. animatedViews
 * collects bound images so that setAutoPlay can start or stop their animations together, and the
 * title color and VIP flag follow titleHighlight and the item.
 */
package com.ut.client.ui.adapter;

import android.graphics.drawable.Animatable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.model.TempletItem;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StringUtils;

import java.util.ArrayList;

public class TempletListAdapter extends BaseQuickAdapter<TempletItem, BaseViewHolder> {

    /**
     * Inner margin of 15 dp, taken from the column for the image width and from the stored height
     * for the image height.
     */
    private int padding;
    /**
     * 40 dp added to the stored height to size the root view.
     */
    private int rootExtraHeight;

    private float columnWidth;
    /**
     * Scratch value, used only while picking a card's first height.
     */
    private float pendingHeight;
    private ViewGroup.LayoutParams rootLayoutParams;
    private RelativeLayout.LayoutParams imageLayoutParams;

    /**
     * When false, each bind sets the title white; when true, the title color is left as it is.
     */
    private boolean titleHighlight;
    /**
     * When true, images load from the item's local video path as a file URI instead of from its
     * cover URL.
     */
    private boolean localVideo;
    private boolean autoPlay = true;
    private ArrayList<SimpleDraweeView> animatedViews;


    public void setTitleHighlight(boolean titleHighlight) {
        this.titleHighlight = titleHighlight;
    }

    public void setLocalVideo(boolean localVideo) {
        this.localVideo = localVideo;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public ArrayList<SimpleDraweeView> getAnimatedViews() {
        return animatedViews;
    }

    /**
     * Saves the flag for later loads, then starts or stops running animations on every tracked
     * image.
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

    public TempletListAdapter(float columnWidth) {
        super(R.layout.listitem_templet);
        padding = ScreenUtils.dpToPx(15);
        rootExtraHeight = ScreenUtils.dpToPx(40);
        this.columnWidth = columnWidth;

        animatedViews = new ArrayList<>();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TempletItem templetItem) {
        renderItem(baseViewHolder, templetItem);
    }

    protected void renderItem(BaseViewHolder holder, TempletItem item) {
        if (item == null) {
            return;
        }
        // Zero means the card is not yet sized, and the stored value keeps the card's height
        // across later binds. Example with a 540 px column and 45 px padding: a portrait item
        // (height greater than width) gets 495 * 1.7 = 841, and any other item gets 495 plus or
        // minus up to 19 dp at random.
        if (item.getHeight_pri() == 0) {
            int heightPri = 0;
            if (item.getHeight() - item.getWidth() > 0) {
                heightPri = (int) ((columnWidth - padding) * 1.7);
            } else {
                heightPri = (int) (columnWidth - padding) + ScreenUtils.dpToPx((int) (Math.random() * 20) * (Math.random() * 10 - 5 > 0 ? 1 : -1));
            }
            pendingHeight = heightPri;
            item.setHeight_pri((int) pendingHeight);
        }
        rootLayoutParams = holder.getView(R.id.rootContent).getLayoutParams();
        rootLayoutParams.width = (int) (columnWidth);
        rootLayoutParams.height = item.getHeight_pri() + rootExtraHeight;
        holder.getView(R.id.rootContent).setLayoutParams(rootLayoutParams);

        imageLayoutParams = (RelativeLayout.LayoutParams) holder.getView(R.id.img).getLayoutParams();
        imageLayoutParams.width = (int) (columnWidth - padding);
        imageLayoutParams.height = item.getHeight_pri() - padding;
        holder.getView(R.id.img).setLayoutParams(imageLayoutParams);
        if (localVideo) {
            FrescoImageLoader.loadImageResizedWithLowRes(
                    "file://" + item.getVideoLocalPath_pri(),
                    "", (int) columnWidth - padding, item.getHeight_pri(), holder.getView(R.id.img), autoPlay);
        } else {
            // An empty cover URL falls back to a fixed bundled resource.
            if (!StringUtils.isEmpty(item.getCoverUrl())) {
                FrescoImageLoader.loadImageResizedWithLowRes(item.getCoverUrl(),
                        "", (int) columnWidth - padding, item.getHeight_pri(), holder.getView(R.id.img), autoPlay);
            } else {
                FrescoImageLoader.loadImageResizedWithLowRes("res:///2131165359",
                        "", (int) columnWidth - padding, item.getHeight_pri(), holder.getView(R.id.img), autoPlay);
            }
        }

        if (!animatedViews.contains(holder.getView(R.id.img))) {
            animatedViews.add(holder.getView(R.id.img));
        }
        holder.setText(R.id.nameTv, StringUtils.nullToEmpty(item.getTitle()));
        if (!titleHighlight) {
            holder.setTextColor(R.id.nameTv, mContext.getResources().getColor(R.color.white));
        }
        // The VIP flag shows only when getIsVip() returns 1.
        if (item.getIsVip() == 1) {
            holder.setGone(R.id.vipFlag, true);
        } else {
            holder.setGone(R.id.vipFlag, false);
        }
    }
}
