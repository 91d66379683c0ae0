/*
 * Chooses a preview resolution from the sizes a camera reports, with one rule for the older Camera
 * API list and another for the API 21 Size array.
 */
package com.ut.client.utils.record.b;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Size;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreviewSizes {

    /**
     * Sorts the caller's list in place, widest first, and returns the first size whose height is
     * at most preferredHeight. For example, 1920x1080, 1280x720 and 640x480 with a limit of 720
     * give 1280x720. If no size fits, it returns the narrowest one; an empty list throws
     * IndexOutOfBoundsException.
     */
    public static CameraCompat.PreviewSize pickPreviewSize(int preferredHeight, List<Camera.Size> sizes) {
        // sort sizes
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                if (o1.width > o2.width) {
                    return -1;
                } else if (o1.width < o2.width) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        for (final Camera.Size size : sizes) {
            if (size.height <= preferredHeight) {
                return new CameraCompat.PreviewSize(size);
            }
        }
        return new CameraCompat.PreviewSize(sizes.get(sizes.size() - 1));
    }

    /**
     * Sorts the array in place by height, shortest first, and returns the shortest size that is at
     * least preferredHeight tall. For example, heights 480, 720 and 1080 with 720 give the 720
     * size. If none is tall enough, it returns the tallest; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static CameraCompat.PreviewSize pickPreviewSize(int preferredHeight, Size[] sizes) {
        Arrays.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size o1, Size o2) {
                if (o1.getHeight() < o2.getHeight()) {
                    return -1;
                } else if (o1.getHeight() > o2.getHeight()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        for (final Size size : sizes) {
            if (size.getHeight() >= preferredHeight) {
                return new CameraCompat.PreviewSize(size);
            }
        }
        return new CameraCompat.PreviewSize(sizes[sizes.length - 1]);
    }
}
