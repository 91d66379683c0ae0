/*
 * Stand-in for uCrop (com.yalantis.ucrop): UCrop.of(source, destination) with an aspect ratio and
 * a maximum result size crops the source image without a crop screen: the largest centred area of
 * the given aspect ratio, scaled down to fit the maximum size, written as JPEG to the destination
 * Uri. start(context, fragment, requestCode) does the crop in the background and hands the result
 * to fragment.onActivityResult(requestCode, RESULT_OK, data) on the main thread (RESULT_ERROR if
 * the image could not be read or written); getOutput(data) gives the destination Uri. Options
 * carries the crop screen's looks, kept with the request.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";
    public static final String EXTRA_ASPECT_RATIO_X = EXTRA_PREFIX + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = EXTRA_PREFIX + ".AspectRatioY";
    public static final String EXTRA_MAX_SIZE_X = EXTRA_PREFIX + ".MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = EXTRA_PREFIX + ".MaxSizeY";

    private final Bundle cropOptions = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptions.putParcelable(EXTRA_INPUT_URI, source);
        cropOptions.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_X, x);
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        cropOptions.putInt(EXTRA_MAX_SIZE_X, width);
        cropOptions.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        cropOptions.putAll(options.getOptionBundle());
        return this;
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Unlike uCrop, which starts its crop activity through fragment.startActivityForResult and
     * lets the user frame the image, this stub shows no screen. It crops on a background thread
     * and calls fragment.onActivityResult itself, and it drops the result if the fragment is no
     * longer added by then.
     */
    public void start(Context context, final Fragment fragment, final int requestCode) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent data = new Intent();
                int result;
                try {
                    crop(appContext);
                    data.putExtra(EXTRA_OUTPUT_URI, (Uri) cropOptions.getParcelable(EXTRA_OUTPUT_URI));
                    result = Activity.RESULT_OK;
                } catch (IOException | RuntimeException e) {
                    data.putExtra(EXTRA_ERROR, e);
                    result = RESULT_ERROR;
                }
                final int resultCode = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAdded()) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                });
            }
        }, "ucrop").start();
    }

    /**
     * This stub always keeps the largest centred area of the aspect ratio. In uCrop the user moves
     * and scales the image, so the kept area can lie anywhere.
     */
    private void crop(Context context) throws IOException {
        Uri source = cropOptions.getParcelable(EXTRA_INPUT_URI);
        Uri destination = cropOptions.getParcelable(EXTRA_OUTPUT_URI);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(context, source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("cannot decode " + source);
        }
        int width = bounds.outWidth;
        int height = bounds.outHeight;

        // the largest centred area with the asked aspect ratio
        float ratioX = cropOptions.getFloat(EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = cropOptions.getFloat(EXTRA_ASPECT_RATIO_Y, 0);
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if ((float) width / height > ratio) {
                cropWidth = Math.max(1, Math.round(height * ratio));
            } else {
                cropHeight = Math.max(1, Math.round(width / ratio));
            }
        }
        Rect area = new Rect((width - cropWidth) / 2, (height - cropHeight) / 2,
                (width - cropWidth) / 2 + cropWidth, (height - cropHeight) / 2 + cropHeight);

        // the result fits the maximum size, keeping the ratio
        int maxWidth = cropOptions.getInt(EXTRA_MAX_SIZE_X, 0);
        int maxHeight = cropOptions.getInt(EXTRA_MAX_SIZE_Y, 0);
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / cropWidth, (float) maxHeight / cropHeight));
        }
        int outWidth = Math.max(1, Math.round(cropWidth * scale));
        int outHeight = Math.max(1, Math.round(cropHeight * scale));

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (cropWidth / (decode.inSampleSize * 2) >= outWidth && cropHeight / (decode.inSampleSize * 2) >= outHeight) {
            decode.inSampleSize *= 2;
        }
        Bitmap full;
        try (InputStream in = open(context, source)) {
            full = BitmapFactory.decodeStream(in, null, decode);
        }
        if (full == null) {
            throw new IOException("cannot decode " + source);
        }
        float sampled = (float) full.getWidth() / width;
        int left = Math.min(full.getWidth() - 1, Math.round(area.left * sampled));
        int top = Math.min(full.getHeight() - 1, Math.round(area.top * sampled));
        int w = Math.max(1, Math.min(full.getWidth() - left, Math.round(cropWidth * sampled)));
        int h = Math.max(1, Math.min(full.getHeight() - top, Math.round(cropHeight * sampled)));
        Bitmap cropped = Bitmap.createBitmap(full, left, top, w, h);
        Bitmap result = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);

        try (OutputStream out = openOutput(context, destination)) {
            if (!result.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + destination);
            }
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private static OutputStream openOutput(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream out = context.getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot open " + uri);
        }
        return out;
    }

    /** Looks of the crop screen, kept with the crop request. */
    public static class Options {
        public static final String EXTRA_TOOL_BAR_COLOR = EXTRA_PREFIX + ".ToolbarColor";
        public static final String EXTRA_STATUS_BAR_COLOR = EXTRA_PREFIX + ".StatusBarColor";
        public static final String EXTRA_UCROP_ROOT_VIEW_BACKGROUND_COLOR = EXTRA_PREFIX + ".UcropRootViewBackgroundColor";
        public static final String EXTRA_UCROP_WIDGET_CANCEL_DRAWABLE = EXTRA_PREFIX + ".UcropToolbarCancelDrawable";
        public static final String EXTRA_ALLOWED_GESTURES = EXTRA_PREFIX + ".AllowedGestures";
        public static final String EXTRA_HIDE_BOTTOM_CONTROLS = EXTRA_PREFIX + ".HideBottomControls";

        /**
         * The options are only stored here, and with no crop screen none of them changes the
         * result. In uCrop they style and limit the crop screen.
         */
        private final Bundle optionBundle = new Bundle();

        public Bundle getOptionBundle() {
            return optionBundle;
        }

        public void setToolbarColor(int color) {
            optionBundle.putInt(EXTRA_TOOL_BAR_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            optionBundle.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        public void setRootViewBackgroundColor(int color) {
            optionBundle.putInt(EXTRA_UCROP_ROOT_VIEW_BACKGROUND_COLOR, color);
        }

        public void setToolbarCancelDrawable(int drawable) {
            optionBundle.putInt(EXTRA_UCROP_WIDGET_CANCEL_DRAWABLE, drawable);
        }

        /** Gestures allowed on the scale, rotate and aspect-ratio tabs. */
        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            optionBundle.putIntArray(EXTRA_ALLOWED_GESTURES, new int[]{tabScale, tabRotate, tabAspectRatio});
        }

        public void setHideBottomControls(boolean hide) {
            optionBundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide);
        }
    }
}
