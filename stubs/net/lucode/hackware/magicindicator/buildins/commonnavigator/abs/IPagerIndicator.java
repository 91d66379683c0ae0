/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the mark drawn under the tab
 * titles. It gets the titles' bounds (in the navigator's content coordinates) and the pager's
 * scroll position.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPositionDataProvide(List<Rect> titleBounds);
}
