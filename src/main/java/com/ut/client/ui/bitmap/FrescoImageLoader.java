/*
 * Loads images into a SimpleDraweeView with Fresco by building an ImageRequest, wrapping it in a
 * controller and setting that controller on the view. The methods differ in source (URL string,
 * Uri or mipmap resource id), resize, low-resolution preview, blur and animation autoplay. Each
 * passes the view's current controller as the old one, so Fresco can reuse it. The wrappers that
 * take no autoPlay flag pass true.
 */
package com.ut.client.ui.bitmap;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ut.client.utils.StringUtils;

public class FrescoImageLoader {
    public static void loadImage(String url, String lowResUrl, SimpleDraweeView draweeView) {
        loadImageWithLowRes(url, lowResUrl, draweeView, true);
    }

    public static void loadImageWithLowRes(String url, String lowResUrl, SimpleDraweeView draweeView, boolean autoPlay) {
        // A null URL returns at once and leaves the view showing what it had before.
        if (url == null) {
            return;
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        // nullToEmpty keeps Uri.parse from getting null, so a low-res request is set even when no
        // preview URL was given.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.getController())
                .setLowResImageRequest(ImageRequest.fromUri(Uri.parse(StringUtils.nullToEmpty(lowResUrl))))
                .setAutoPlayAnimations(autoPlay)
                .build();
        draweeView.setController(controller);
    }

    /**
     * Unlike the URL methods, there is no null check and no low-res preview here.
     */
    public static void loadUri(Uri uri, SimpleDraweeView draweeView, boolean autoPlay) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.getController())
                .setAutoPlayAnimations(autoPlay)
                .build();
        draweeView.setController(controller);
    }

    public static void loadUriResized(Uri uri, SimpleDraweeView draweeView, int width, int height, boolean autoPlay) {
        // ResizeOptions asks Fresco to decode to about width x height, which keeps large sources
        // from filling memory.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.getController())
                .setAutoPlayAnimations(autoPlay)
                .build();
        draweeView.setController(controller);
    }

    public static void loadImageResized(String url, String lowResUrl, int width, int height, SimpleDraweeView draweeView) {
        loadImageResizedWithLowRes(url, lowResUrl, width, height, draweeView, true);
    }

    public static void loadImageResizedWithLowRes(String url, String lowResUrl, int width, int height, SimpleDraweeView draweeView, boolean autoPlay) {
        if (url == null) {
            return;
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.getController())
                .setLowResImageRequest(ImageRequest.fromUri(Uri.parse(StringUtils.nullToEmpty(lowResUrl))))
                .setAutoPlayAnimations(autoPlay)
                .build();
        draweeView.setController(controller);
    }

    public static void loadResourceImage(int resourceId, String lowResUrl, int width, int height, SimpleDraweeView draweeView, boolean autoPlay) {
        String url = "res://mipmap/" + resourceId;
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.getController())
                .setLowResImageRequest(ImageRequest.fromUri(Uri.parse(StringUtils.nullToEmpty(lowResUrl))))
                .setAutoPlayAnimations(autoPlay)
                .build();
        draweeView.setController(controller);
    }

    /**
     * Any exception while building the request is printed and swallowed, so the view keeps its
     * previous controller. iterations and blurRadius go to IterativeBoxBlurPostProcessor, and no
     * autoplay flag is set.
     */
    public static void loadBlurredImage(SimpleDraweeView draweeView, String url, int width, int height, int iterations, int blurRadius) {
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController())
                    .setImageRequest(request)
                    .build();

            draweeView.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
