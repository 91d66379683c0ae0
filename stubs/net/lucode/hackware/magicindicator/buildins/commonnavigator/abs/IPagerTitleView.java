/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a tab title that follows the
 * pager; enterPercent/leavePercent run from 0 to 1 as its page comes in or goes out.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onEnter(int index, int totalCount, float enterPercent);

    void onLeave(int index, int totalCount, float leavePercent);
}
