package com.ut.client.widget.gpuimage;

import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;

/**
 * Filter kinds offered on the make screen, and the intensity control of a chosen GPUImage filter.
 */
public class FilterTools {

    public enum FilterType {
        NORMAL, BEAUTY, SEPIA, GRAYSCALE, SKETCH, SMOOTH_TOON
    }

    /**
     * Maps a percentage (0..100) onto the main parameter of the filter. Filters without a
     * parameter (plain, grayscale, sketch) are left as they are.
     */
    public static class GpuFilterIntensity {
        private GPUImageFilter filter;

        public GpuFilterIntensity(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percent) {
            if (filter instanceof GPUImageSepiaFilter) {
                ((GPUImageSepiaFilter) filter).setIntensity(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageBilateralFilter) {
                ((GPUImageBilateralFilter) filter).setDistanceNormalizationFactor(range(percent, 0f, 15f));
            } else if (filter instanceof GPUImageSmoothToonFilter) {
                ((GPUImageSmoothToonFilter) filter).setBlurSize(range(percent, 0f, 1f));
            }
        }

        private float range(int percent, float start, float end) {
            return start + (end - start) * percent / 100f;
        }
    }
}
