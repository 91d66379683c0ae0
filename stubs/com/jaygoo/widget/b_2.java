/*
 * Stand-in for RangeSeekBar (com.jaygoo.widget), its range listener under the name the callers use
 * (b_2): a(view, left, right, fromUser) when the range changed, a(view, isLeft) when a thumb is
 * taken, b(view, isLeft) when it is let go.
 */
package com.jaygoo.widget;

public interface b_2 {
    void a(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void a(RangeSeekBar view, boolean isLeft);

    void b(RangeSeekBar view, boolean isLeft);
}
