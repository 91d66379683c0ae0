/*
 * Renders animation frames and transforms bitmaps for an animation maker. renderFrame finds the
 * first animation item whose frame range covers the requested frame. It draws that item's media
 * into a layer sized like the mask, using user pictures that loadUserPicture reads from the maker
 * directory and keeps in a static cache. It then animates the layer with applyItemAnimation and
 * clips it by the mask. Positions and sizes in the model are fractions of the mask, turned into
 * pixels by multiplying by the mask's width or height. The remaining static helpers crop, scale,
 * rotate, zoom, shift, blur, fade, draw text, swap channels and make a colour transparent, and
 * each one returns a bitmap.
 */
package com.ut.client.ui.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.ut.client.model.FrameItem;
import com.ut.client.model.make.AnimationData;
import com.ut.client.model.make.AnimationItem;
import com.ut.client.model.make.MediaItem;
import com.ut.client.model.make.SnapshotData;
import com.ut.client.model.make.SnapshotItem;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.Logger;
import com.ut.client.utils.FileNameUtils;
import com.ut.client.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class ImageEffects {

    /**
     * Maps a picture file path to its decoded bitmap and is shared by every call in the process; a
     * failed decode stores null under the key.
     */
    public static HashMap<String, Bitmap> userPictureCache = new HashMap<>();

    /**
     * Exchanges the red and blue channels of every pixel while keeping alpha and green, writing
     * into the given bitmap and returning that same instance; setPixels needs a mutable bitmap.
     */
    public static Bitmap swapRedBlue(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int row = 0;
        int index = 0;
        while (row < height) {
            int column = 0;
            while (column < width) {
                int pixel = pixels[index];
                int alpha = pixel >> 24 & 0xFF;
                int red = pixel >> 16 & 0xFF;
                int green = pixel >> 8 & 0xFF;
                // Blue (the low byte) moves up to bits 16 to 23 and red moves down to the low
                // byte; index walks the row-major pixel array in step with row and column.
                pixels[index] = ((pixel & 0xFF) << 16 | alpha << 24 | green << 8 | red & 0xFF);
                column++;
                index++;
            }
            row++;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // Swaps the alpha and red channels of every pixel.
    public static Bitmap swapAlphaRed(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int row = 0;
        int index = 0;
        while (row < height) {
            int column = 0;
            while (column < width) {
                int pixel = pixels[index];
                int alpha = pixel >> 24 & 0xFF;
                int red = pixel >> 16 & 0xFF;
                int green = pixel >> 8 & 0xFF;
                // Alpha is placed at bits 16 to 23 and red at bits 24 to 31, while green and blue
                // keep their places; the bitmap is changed in place.
                pixels[index] = ((alpha << 16 | red << 24 | green << 8 & 0xFFFFFFFF) | pixel & 0xFF);
                column++;
                index++;
            }
            row++;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Builds one output frame the size of the mask. Only media whose name matches a snapshot's
     * picture are drawn, each placed by its own fractions of the mask. The whole layer then gets
     * the item's animation for this frame. Finally the mask is drawn with DST_IN, so the result
     * keeps the layer only where the mask has alpha.
     */
    public static Bitmap renderFrame(Context context, Bitmap mask, int frameIndex, AnimationData animationData, SnapshotData snapshotData, int reserved, String folderName) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap animated = null;
        if ((animationData != null) && (animationData.getAnimation().size() > 0))
            for (int itemIndex = 0; itemIndex < animationData.getAnimation().size(); itemIndex++) {
                AnimationItem animationItem = animationData.getAnimation().get(itemIndex);
                // Items are skipped unless startFrame <= frameIndex <= endFrame; with start 5 and
                // end 10, frames 5 through 10 pass.
                if ((frameIndex <= animationItem.getStartFrame() - 1) || (frameIndex >= animationItem.getEndFrame() + 1))
                    continue;
                if ((animationItem.getMedia() != null) && (animationItem.getMedia().size() > 0)) {
                    animated = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas layerCanvas = new Canvas(animated);
                    for (int mediaIndex = 0; mediaIndex < animationItem.getMedia().size(); mediaIndex++) {
                        MediaItem mediaItem = animationItem.getMedia().get(mediaIndex);
                        Bitmap media = loadUserPicture(snapshotData, mediaItem.getName(), folderName);
                        // A media item without a loadable user picture is left out of the layer.
                        if (media == null)
                            continue;
                        if ((mediaItem.getFrames() != null) && (mediaItem.getFrames().size() != 0)) {
                            FrameItem frameItem;
                            // A one-frame item always uses the first frame entry; otherwise the
                            // entry is frameIndex - startFrame, so the frames list needs one entry
                            // per frame of the range.
                            if (animationItem.getStartFrame() - animationItem.getEndFrame() == 0)
                                frameItem = mediaItem.getFrames().get(0);
                            else
                                frameItem = mediaItem.getFrames().get((frameIndex - animationItem.getStartFrame()));
                            // Cropping, scaling and the angle, alpha and blur effects run only
                            // when the media is narrower or shorter than the whole mask; a
                            // full-size entry is drawn as loaded.
                            if ((frameItem.getWidth() < 1.0F) || (frameItem.getHeight() < 1.0F)) {
                                media = centerCrop(media, mask.getWidth() * frameItem.getWidth(), mask.getHeight() * frameItem.getHeight());
                                media = scaleTo(media, mask.getWidth() * frameItem.getWidth(), mask.getHeight() * frameItem.getHeight());
                                if (frameItem.getAngle() != 0.0F)
                                    media = rotateAround(media, 0.5F, 0.5F, frameItem.getAngle());
                                if (frameItem.getAlpha() < 1.0F)
                                    media = adjustAlpha(context, media, frameItem.getAlpha());
                                if (frameItem.getBlur() > 0.0F)
                                    media = blurBitmap(context, media, frameItem.getBlur());
                            }
                            // The top-left corner is the centre minus half the size, in mask
                            // pixels: centre 0.5 and width 0.4 on a 1000-pixel mask give x = 300.
                            layerCanvas.drawBitmap(media, (frameItem.getLocationCentreX() - frameItem.getWidth() / 2.0F) * mask.getWidth(), (frameItem.getLocationCentreY() - frameItem.getHeight() / 2.0F) * mask.getHeight(), null);
                            continue;
                        }
                        if ((mediaItem.getWidth() < 1.0F) || (mediaItem.getHeight() < 1.0F)) {
                            media = centerCrop(media, mask.getWidth() * mediaItem.getWidth(), mask.getHeight() * mediaItem.getHeight());
                            media = scaleTo(media, mask.getWidth() * mediaItem.getWidth(), mask.getHeight() * mediaItem.getHeight());
                        }
                        layerCanvas.drawBitmap(media, (mediaItem.getLocationCentreX() - mediaItem.getWidth() / 2.0F) * mask.getWidth(), (mediaItem.getLocationCentreY() - mediaItem.getHeight() / 2.0F) * mask.getHeight(), null);
                    }
                    // The item-level animation acts on the whole composed layer rather than on
                    // single media.
                    animated = applyItemAnimation(context, frameIndex, animationItem, animated);
                }
                // Only the first item covering this frame is rendered.
                itemIndex = animationData.getAnimation().size();
            }
        Canvas resultCanvas = new Canvas(result);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Keeps the animated layer only where the mask is opaque.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // With no covering item or no media, nothing is drawn before the mask, so DST_IN leaves
        // the result fully transparent.
        if (animated != null)
            resultCanvas.drawBitmap(animated, 0.0F, 0.0F, null);
        resultCanvas.drawBitmap(mask, 0.0F, 0.0F, maskPaint);
        maskPaint.setXfermode(null);
        return result;
    }

    /**
     * Loads the named user picture and applies the same per-type animation as applyItemAnimation,
     * so the effect acts on one media picture instead of a composed layer.
     */
    private static Bitmap applyMediaTransform(Context context, int frameIndex, SnapshotData snapshotData, String folderName, AnimationItem item, MediaItem mediaItem) {
        Bitmap bitmap = loadUserPicture(snapshotData, mediaItem.getName(), folderName);
        if (item.getType() > 0) {
            float f1;
            if (item.getType() == 1) {
                if (item.getEndFrame() - item.getStartFrame() == 0) {
                    f1 = item.getEndAngle() - item.getStartAngle();
                    bitmap = rotateAround(bitmap, item.getCentreX(), item.getCentreY(), f1);
                } else {
                    f1 = Math.abs(item.getEndAngle() - item.getStartAngle()) / (item.getEndFrame() - item.getStartFrame());
                    if (item.getEndAngle() - item.getStartAngle() > 0.0F)
                        bitmap = rotateAround(bitmap, item.getCentreX(), item.getCentreY(), f1 * (frameIndex - item.getStartFrame()) + item.getStartAngle());
                    else
                        bitmap = rotateAround(bitmap, item.getCentreX(), item.getCentreY(), item.getStartAngle() - f1 * (frameIndex - item.getStartFrame()));
                }
            } else if (item.getType() == 2) {
                if (item.getEndFrame() - item.getStartFrame() == 0) {
                    f1 = item.getEndRatio() - item.getStartRatio();
                    bitmap = zoomAt(bitmap, item.getStartRatio() - 1.0F, f1, item.getCentreX(), item.getCentreY());
                } else {
                    f1 = (item.getEndRatio() - item.getStartRatio()) / (item.getEndFrame() - item.getStartFrame());
                    bitmap = zoomAt(bitmap, item.getStartRatio() - 1.0F, f1 * (frameIndex - item.getStartFrame()), item.getCentreX(), item.getCentreY());
                }
            } else if (item.getType() == 4) {
                String[] startParts = item.getStartCoordinate().split("_");
                String[] endParts = item.getEndCoordinate().split("_");
                float[] start = new float[2];
                start[0] = Float.parseFloat(startParts[0]);
                start[1] = Float.parseFloat(startParts[1]);
                float[] end = new float[2];
                end[0] = Float.parseFloat(endParts[0]);
                end[1] = Float.parseFloat(endParts[1]);
                if (item.getEndFrame() - item.getStartFrame() == 0) {
                    bitmap = translateScaled(bitmap, start, end[0] - start[0], end[1] - start[1]);
                } else {
                    float f2 = (end[0] - start[0]) / (item.getEndFrame() - item.getStartFrame());
                    float f3 = (end[1] - start[1]) / (item.getEndFrame() - item.getStartFrame());
                    bitmap = translateScaled(bitmap, start, f2 * (frameIndex - item.getStartFrame()), f3 * (frameIndex - item.getStartFrame()));
                }
            } else if (item.getType() == 8) {
                if (item.getEndFrame() - item.getStartFrame() == 0) {
                    bitmap = blurBitmap(context, bitmap, item.getEndBlur() - item.getStartBlur());
                } else {
                    bitmap = blurBitmap(context, bitmap, (item.getEndBlur() - item.getStartBlur()) / (item.getEndFrame() - item.getStartFrame()) * (frameIndex - item.getStartFrame()) + item.getStartBlur());
                }
            } else if (item.getType() == 16) {
                if (item.getEndFrame() - item.getStartFrame() == 0) {
                    bitmap = adjustAlpha(context, bitmap, item.getEndAlpha() - item.getStartAlpha());
                } else {
                    bitmap = adjustAlpha(context, bitmap, (item.getEndAlpha() - item.getStartAlpha()) / (item.getEndFrame() - item.getStartFrame()) * (frameIndex - item.getStartFrame()) + item.getStartAlpha());
                }
            }
        }
        return bitmap;
    }

    /**
     * Applies the item's animation for frameIndex. Type 1 rotates, 2 zooms, 4 shifts, 8 blurs and
     * 16 fades, each interpolated linearly from its start value to its end value over startFrame
     * to endFrame. A type of zero or less, or any other value, returns the bitmap unchanged.
     */
    private static Bitmap applyItemAnimation(Context context, int frameIndex, AnimationItem item, Bitmap bitmap) {
        if (item.getType() > 0) {
            if  (item.getType() == 1) {
                // When the range is a single frame, the rotation is the difference endAngle -
                // startAngle rather than either endpoint.
                if  (item.getEndFrame() - item.getStartFrame() == 0) {
                    float f = item.getEndAngle() - item.getStartAngle();
                    bitmap = rotateAround(bitmap, item.getCentreX(), item.getCentreY(), f);
                } else {
                    // The step per frame is the absolute angle change over the frame span: angles
                    // 0 to 90 over frames 0 to 9 give 10 degrees per step, so frame 3 rotates by
                    // 30.
                    float f = Math.abs(item.getEndAngle() - item.getStartAngle()) / (item.getEndFrame() - item.getStartFrame());
                    if (item.getEndAngle() - item.getStartAngle() > 0.0F) {
                        bitmap = rotateAround(bitmap, item.getCentreX(), item.getCentreY(), f * (frameIndex - item.getStartFrame()) + item.getStartAngle());
                    } else {
                        // For a falling angle the step is taken off startAngle, so the angle
                        // reaches endAngle at the last frame.
                        bitmap = rotateAround(bitmap, item.getCentreX(), item.getCentreY(), item.getStartAngle() - f * (frameIndex - item.getStartFrame()));
                    }
                }
            } else if (item.getType() == 2) {
                if (item.getEndFrame() - item.getStartFrame() == 0) {
                    float f = item.getEndRatio() - item.getStartRatio();
                    bitmap = zoomAt(bitmap, item.getStartRatio() - 1.0F, f, item.getCentreX(), item.getCentreY());
                } else {
                    // zoomAt takes startRatio - 1 as its base plus the interpolated change: ratios
                    // 1 to 2 over frames 0 to 10 give 0.1 per frame, so frame 5 yields ratio 0.5
                    // and scale 1.5.
                    float f = (item.getEndRatio() - item.getStartRatio()) / (item.getEndFrame() - item.getStartFrame());
                    bitmap = zoomAt(bitmap, item.getStartRatio() - 1.0F, f * (frameIndex - item.getStartFrame()), item.getCentreX(), item.getCentreY());
                }
            } else if (item.getType() == 4) {
                // Coordinates are stored as "x_y" text; a value without an underscore or with a
                // non-numeric part throws from the split indexing or from parseFloat.
                String[] startParts = item.getStartCoordinate().split("_");
                String[] endParts = item.getEndCoordinate().split("_");
                float startX = Float.parseFloat(startParts[0]);
                float startY = Float.parseFloat(startParts[1]);
                float[] start = {startX, startY};
                float endX = Float.parseFloat(endParts[0]);
                float endY = Float.parseFloat(endParts[1]);
                float[] end = { endX, endY};
                if (item.getEndFrame() - item.getStartFrame() == 0) {
                    bitmap = translateScaled(bitmap, start, end[0] - start[0], end[1] - start[1]);
                } else {
                    // Example: start 0.5_0.5 and end 0.7_0.5 over frames 0 to 4 give 0.05 per
                    // frame in x, so frame 2 passes deltaX 0.1 and deltaY 0.
                    float f1 = (end[0] - start[0]) / (item.getEndFrame() - item.getStartFrame());
                    float f2 = (end[1] - start[1]) / (item.getEndFrame() - item.getStartFrame());
                    bitmap = translateScaled(bitmap, start, f1 * (frameIndex - item.getStartFrame()), f2 * (frameIndex - item.getStartFrame()));
                }
            } else if (item.getType() == 8) {
                // Blur and alpha interpolate from the start value: blur 0 to 1 over frames 0 to 4
                // gives 0.75 at frame 3.
                if (item.getEndFrame() - item.getStartFrame() == 0) {
                    bitmap = blurBitmap(context, bitmap, item.getEndBlur() - item.getStartBlur());
                } else {
                    bitmap = blurBitmap(context, bitmap, (item.getEndBlur() - item.getStartBlur()) / (item.getEndFrame() - item.getStartFrame()) * (frameIndex - item.getStartFrame()) + item.getStartBlur());
                }
            } else if (item.getType() == 16) {
                if (item.getEndFrame() - item.getStartFrame() == 0) {
                    bitmap = adjustAlpha(context, bitmap, item.getEndAlpha() - item.getStartAlpha());
                } else {
                    bitmap = adjustAlpha(context, bitmap, (item.getEndAlpha() - item.getStartAlpha()) / (item.getEndFrame() - item.getStartFrame()) * (frameIndex - item.getStartFrame()) + item.getStartAlpha());
                }
            }

        }
        return bitmap;
    }

    /**
     * Crops the middle of the bitmap to the target aspect ratio without changing scale; the side
     * that is too long relative to the target is shortened.
     */
    public static Bitmap centerCrop(Bitmap bitmap, double targetWidth, double targetHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth;
        int cropHeight;
        // A 1000x500 source for a 200x200 target has ratio 2 > 1, so cropWidth = 500 * 200 / 200 =
        // 500 and cropHeight stays 500.
        if ((double) width / height > targetWidth / targetHeight) {
            cropWidth = (int) (height * targetWidth / targetHeight);
            cropHeight = height;
        } else {
            cropHeight = (int) (width * targetHeight / targetWidth);
            cropWidth = width;
        }
        // The crop is centred: in that example x starts at (1000 - 500) / 2 = 250 and y at 0.
        return Bitmap.createBitmap(bitmap, width > cropWidth ? (width - cropWidth) / 2 : 0, height > cropHeight ? (height - cropHeight) / 2 : 0, cropWidth, cropHeight, null, false);
    }

    /**
     * Finds the first snapshot whose first media name equals mediaName and returns its picture.
     * The picture is read from "<maker dir><folder>/<snapshot index>user_pic.png" and cached by
     * that path. Snapshots without media are skipped, and null is returned when snapshotData is
     * empty or nothing matches.
     */
    private static Bitmap loadUserPicture(SnapshotData snapshotData, String mediaName, String folderName) {
        Mat mat = null;
        if ((snapshotData != null) && (snapshotData.getSnapshot() != null) && (snapshotData.getSnapshot().size() > 0))
            for (int snapshotIndex = 0; snapshotIndex < snapshotData.getSnapshot().size(); snapshotIndex++) {
                SnapshotItem snapshotItem = snapshotData.getSnapshot().get(snapshotIndex);
                if ((snapshotItem.getMedia() == null) || (snapshotItem.getMedia().size() <= 0))
                    continue;
                String cacheKey = StorageFileUtils.getMakerDir() + folderName + "/" + snapshotIndex + "user_pic.png";
                if (!(TextUtils.equals(mediaName, snapshotItem.getMedia().get(0).getName())))
                    continue;
                // A cached null counts as absent, so a picture that failed to decode is read again
                // on the next call.
                if (userPictureCache.get(cacheKey) == null) {
                    Bitmap bitmap = null;
                    try {
                        mat = Imgcodecs.imread(StorageFileUtils.getMakerDir() + folderName + "/" + snapshotIndex + "user_pic.png", Imgcodecs.IMREAD_COLOR);
                        // The image is read as 3-channel BGR and converted to 4 channels so
                        // matToBitmap can fill an ARGB_8888 bitmap.
                        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2BGRA, 4);
                        bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(mat, bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if ((mat != null))
                        mat.release();
                    // Whatever the decode produced, including null after an exception, is cached
                    // and returned.
                    userPictureCache.put(cacheKey, bitmap);
                    return bitmap;
                }
                return userPictureCache.get(cacheKey);
            }
        return null;
    }

    /**
     * Delegates to renderFrame with no snapshot data and an empty folder name; without snapshot
     * data, loadUserPicture returns null, so each media item is left out of the layer.
     */
    public static Bitmap renderOverlayFrame(Context context, Bitmap source, Bitmap mask, int frameIndex, AnimationData animationData, int reserved) {
        return renderFrame(null, mask, frameIndex, animationData, null, reserved, "");
    }

    /**
     * Returns a copy of base with overlay centred at a fractional point: a base 800 wide, centerX
     * 0.25 and an overlay 100 wide put the overlay's left edge at 150.
     */
    public static Bitmap overlayAt(Bitmap base, Bitmap overlay, float centerX, float centerY) {
        Bitmap combined = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(base, 0.0F, 0.0F, null);
        // The overlay size is halved with integer division before being subtracted, so an odd
        // width rounds the offset down.
        canvas.drawBitmap(overlay, base.getWidth() * centerX - overlay.getWidth() / 2, base.getHeight() * centerY - overlay.getHeight() / 2, null);
        canvas.save();
        canvas.restore();
        return combined;
    }

    /**
     * Draws destination unchanged, then source with the given Porter-Duff mode; the output takes
     * its size from source, so destination pixels beyond it are cut off.
     */
    public static Bitmap composeWithMode(Bitmap destination, Bitmap source, PorterDuff.Mode mode) {
        Bitmap combined = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));
        canvas.drawBitmap(destination, 0.0F, 0.0F, null);
        canvas.drawBitmap(source, 0.0F, 0.0F, paint);
        paint.setXfermode(null);
        return combined;
    }

    /**
     * Rotates by degrees about a pivot given as fractions of the size, into a canvas of the same
     * size; corners that turn outside are clipped and uncovered areas stay transparent.
     */
    public static Bitmap rotateAround(Bitmap bitmap, float pivotX, float pivotY, float degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() * pivotX, bitmap.getHeight() * pivotY);
        Bitmap rotated = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        new Canvas(rotated).drawBitmap(bitmap, matrix, paint);
        return rotated;
    }

    /**
     * Plain resize to the target pixel size, with no EXIF rotation.
     */
    public static Bitmap scaleTo(Bitmap bitmap, double targetWidth, double targetHeight) {
        return resizeWithExif(bitmap, targetWidth, targetHeight, false, "");
    }

    /**
     * Scales the bitmap to the target size and, when useExif is set, also turns it by the
     * orientation read from the file at path. A read error is printed and leaves the rotation at
     * 0.
     */
    public static Bitmap resizeWithExif(Bitmap bitmap, double targetWidth, double targetHeight, boolean useExif, String path) {
        int rotation = 0;
        if (useExif) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exif != null) {
                // The EXIF orientation values 6, 3 and 8 become 90, 180 and 270 degrees; every
                // other value, mirrored ones included, means no rotation.
                rotation = exif.getAttributeInt("Orientation", 0);
                switch (rotation) {
                    case 6:
                        rotation = 90;
                        break;
                    case 3:
                        rotation = 180;
                        break;
                    case 8:
                        rotation = 270;
                        break;
                    default:
                        rotation = 0;
                }
            }
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each ratio gains 0.0000005: 300 / 1000 becomes 0.3000005, so width times scale does not
        // land just under the target through float rounding.
        float scaleX = (float) ((targetWidth / width * 10000.0D + 0.005D) / 10000.0D);
        float scaleY = (float) ((targetHeight / height * 10000.0D + 0.005D) / 10000.0D);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        if (rotation != 0)
            matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Zooms the bitmap about a fractional centre point, drawing into a canvas of the original size
     * so anything enlarged past the edges is clipped.
     */
    public static Bitmap zoomAt(Bitmap bitmap, float baseRatio, float ratioDelta, float centerX, float centerY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap zoomed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(zoomed);
        // ratio is growth beyond full size: callers pass startRatio - 1 as baseRatio, so ratio 0
        // leaves the image unchanged and ratio 0.5 draws it at 1.5 times.
        float ratio = baseRatio + ratioDelta;
        // The shift is applied in scaled pixels after scaling, so the centre point stays in place:
        // width 1000, ratio 0.5 and centerX 0.5 scale by 1.5, then shift left by 250.
        float shiftX = -(width * ratio * centerX);
        float shiftY = -(height * ratio * centerY);
        Matrix matrix = new Matrix();
        matrix.postTranslate(shiftX, shiftY);
        float scale = 1.0F + ratio;
        matrix.preScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        return zoomed;
    }

    /**
     * Shifts the bitmap within a canvas of the same size. The offset is the start point's distance
     * from the centre (0.5, 0.5) plus the delta, in fractions of the size.
     */
    public static Bitmap translateScaled(Bitmap bitmap, float[] start, float deltaX, float deltaY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap moved = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(moved);
        // With start 0.5, deltaX 0.1 and width 1000, shiftX is 0.1 and the image moves 100 pixels
        // left; uncovered areas stay transparent.
        float shiftX = deltaX + (start[0] - 0.5F);
        float shiftY = deltaY + (start[1] - 0.5F);
        Matrix matrix = new Matrix();
        // The horizontal shift follows the width and the vertical shift the height.
        matrix.postTranslate(shiftX*-width, -height*shiftY);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        return moved;
    }

    /**
     * Converts blurLevel to an integer radius and returns the result of the library call a with
     * that radius. Any exception returns the input bitmap instead.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float blurLevel) {
        try {
            com.hw.photomovie.j.a.c_2 blur = new com.hw.photomovie.j.a.c_2(bitmap, 1.0F);
            // The radius is blurLevel times the factor returned by b(), times 10 and 2, truncated
            // toward zero: level 0.5 with a factor of 1 gives radius 10.
            Float scaled = blurLevel * (com.hw.photomovie.j.a_2.c().b() * 10.0F) * 2.0F;
            int radius = scaled.intValue();
            Logger.logError("模糊程度：" + radius);
            return blur.a(radius);
        } catch (Exception e){
            // Falls back to the unblurred bitmap.
        }
        return bitmap;
    }

    /**
     * Treats the argument as transparency and hands its complement to a GPUImage opacity filter;
     * the filtered image comes back as a new bitmap.
     */
    public static Bitmap adjustAlpha(Context context, Bitmap bitmap,
                                     float transparency) {
        Logger.logError("透明度：" + transparency);
        // Transparency 0.3 becomes opacity 0.7; transparency 0 keeps the image fully opaque.
        float f = 1.0F - transparency;
        jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
        gpuImage.setImage(bitmap);
        gpuImage.setFilter(new jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter(f));
        bitmap = gpuImage.getBitmapWithFilterApplied();
        return bitmap;
    }

    public static Bitmap createTextBitmap(Context context,
                                          String text, int width, int height,
                                          int color, int textSize,
                                          int alignment,
                                          String fontName) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint(TextPaint.DEV_KERN_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        if (!(StringUtils.isEmpty(fontName)))
            textPaint.setTypeface(Typeface.createFromFile(StorageFileUtils.getFontsDir() + FileNameUtils.getFileName(fontName) + ".ttf"));
        // Line spacing uses multiplier 1 with no extra space, and includePad adds the font's top
        // and bottom padding.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, width, toAlignment(alignment), 1.0F, 0.0F, true);
        canvas.save();
        staticLayout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Maps 1 to normal (start) alignment and 2 to centre. 3 maps to right alignment only on
     * Android P or later; every other case is centred.
     */
    @NonNull
    private static Layout.Alignment toAlignment(int alignment) {
        if (alignment == 1)
            return Layout.Alignment.ALIGN_NORMAL;
        else if (alignment == 2)
            return Layout.Alignment.ALIGN_CENTER;
        else if ((alignment == 3) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P))
            return Layout.Alignment.ALIGN_RIGHT;
        return Layout.Alignment.ALIGN_CENTER;
    }

    /**
     * Returns a mutable ARGB_8888 copy of image in which every pixel equal to color becomes fully
     * transparent; the input bitmap is not changed.
     */
    public static Bitmap makeColorTransparent(Bitmap image, int color) {
        int width = image.getWidth();
        int height = image.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        Bitmap bitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.setHasAlpha(true);
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int index = 0; index < size; index++) {
            // The match compares the whole 32-bit ARGB value, so a pixel that differs from color
            // only in alpha is kept.
            if (pixels[index] == color) {
                pixels[index] = Color.TRANSPARENT;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
