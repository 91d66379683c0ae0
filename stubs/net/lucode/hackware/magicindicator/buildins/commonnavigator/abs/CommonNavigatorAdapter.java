/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): supplies the count, the title
 * views and the indicator of a CommonNavigator. b() tells the navigator that the data changed, so
 * that it builds its titles again.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class CommonNavigatorAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** Data changed: registered navigators rebuild. */
    public final void b() {
        observable.notifyChanged();
    }
}
