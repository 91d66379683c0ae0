/*
 * Turns the items of an AnimationData into an ordered list of timed effect objects and hands that
 * list, with the given filter list, to a new b_2. Items are walked in list order. Each item adds
 * its own effect entry first. Then, when the item has an exit or the following item has an enter,
 * it adds transition entries timed by that frame span. All timing is in milliseconds: a frame
 * count times 1000 / frameRate.
 */
package com.ut.client.ui.bitmap;

import com.hw.photomovie.h.j;
import com.hw.photomovie.h.t;
import com.hw.photomovie.h.w;
import com.ut.client.model.make.AnimationData;
import com.ut.client.model.make.AnimationItem;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {

    /**
     * frameRate must be non-zero, or the division throws ArithmeticException. Null items are
     * skipped, but a null entry right after a valid item also makes that item look like the last
     * one.
     */
    public static com.hw.photomovie.b_2 buildAnimationEffects(com.hw.photomovie.c.d_2 filterList, AnimationData data, int frameRate) {
        List animationEffects = new ArrayList<>();

        for (int i = 0; i < data.getAnimation().size(); i++) {
            AnimationItem animationItem = data.getAnimation().get(i);
            if (null == animationItem) {
                continue;
            }

            AnimationItem nextAnimationItem = null;
            if (i < data.getAnimation().size() - 1) {
                nextAnimationItem = data.getAnimation().get(i + 1);
            }
            int frames = animationItem.getEndFrame() - animationItem.getStartFrame();
            // Integer division truncates: 25 fps gives 40 ms per frame, but 30 fps gives 33, so 30
            // frames last 990 ms rather than 1000.
            int duration = 1000 / frameRate;
            if (animationItem.getType() == 0) {
                animationEffects.add(new com.hw.photomovie.h.e_2(frames * duration).a(0xFF323232));
            } else if (animationItem.getType() == 2) {
                animationEffects.add(new com.hw.photomovie.h.d_2(frames * duration, animationItem.getStartRatio(), animationItem.getEndRatio()));
            } else if (animationItem.getType() == 4) {
                animationEffects.add(new t(frames * duration, 2));
            } else if (animationItem.getType() == 8) {
                // Type 8 adds two entries whose lengths add up to the item's span: 100 frames at
                // 40 ms give 50 ms plus 3950 ms.
                animationEffects.add(new com.hw.photomovie.h.d_2(50, 1.0f, 1.0f));
                animationEffects.add(new com.hw.photomovie.h.c_2(frames * duration - 50));
            } else {
                animationEffects.add(new com.hw.photomovie.h.d_2(frames * duration, 1.0f, 1.0f));
            }

            // transition between this item and the next one
            if (animationItem.getExitType() > 0 || (null != nextAnimationItem && nextAnimationItem.getEnterType() > 0)) {
                int gap;
                // The item's own exit span wins over the next item's enter span when both are set.
                if (animationItem.getExitType() > 0) {
                    gap = (animationItem.getExitEndFrame() - animationItem.getExitStartFrame()) * duration;
                } else {
                    gap = (nextAnimationItem.getEnterEndFrame() - nextAnimationItem.getEnterStartFrame()) * duration;
                }

                // A shared transition entry needs exit type 0, 1, 2, 3, 4 or 9 and next enter type
                // 0, 1001-1004 or 1009, but not both 0. The last item gets one with enter type 0
                // only when its exit type is non-zero.
                if (animationItem.getExitType() == 0 || animationItem.getExitType() == 1 || animationItem.getExitType() == 2
                        || animationItem.getExitType() == 3 || animationItem.getExitType() == 4 || animationItem.getExitType() == 9) {
                    if (null != nextAnimationItem) {
                        if (nextAnimationItem.getEnterType() == 0 || nextAnimationItem.getEnterType() == 1001 ||
                                nextAnimationItem.getEnterType() == 1002 || nextAnimationItem.getEnterType() == 1003 ||
                                nextAnimationItem.getEnterType() == 1004 || nextAnimationItem.getEnterType() == 1009) {
                            if (!(animationItem.getExitType() == 0 && nextAnimationItem.getEnterType() == 0)) {
                                animationEffects.add(new j(animationItem.getExitType(), nextAnimationItem.getEnterType(), gap));
                            }
                        }
                    } else {
                        if (animationItem.getExitType() != 0) {
                            animationEffects.add(new j(animationItem.getExitType(), 0, gap));
                        }
                    }
                }

                // Enter types 1005-1007 add another entry with the same gap. For example, exit 0
                // followed by enter 1005 adds only this entry, since 1005 fails the check above.
                if (null != nextAnimationItem && nextAnimationItem.getEnterType() > 0) {
                    if (nextAnimationItem.getEnterType() == 1005) {
                        animationEffects.add(new w(0.0f, 1.0f, 0.0f, -1.0f, 0.0f, 1.0f, gap));
                    } else if (nextAnimationItem.getEnterType() == 1006) {
                        animationEffects.add(new w(-1.0f, 0.0f, 1.0f, 0.0f, -1.0f, 0.0f, gap));
                    } else if (nextAnimationItem.getEnterType() == 1007) {
                        animationEffects.add(new w(-1.0f, 1.0f, 1.0f, -1.0f, 0.1f, gap).g());
                    }
                }

            }

        }
        return new com.hw.photomovie.b_2<>(filterList, animationEffects);
    }
}
