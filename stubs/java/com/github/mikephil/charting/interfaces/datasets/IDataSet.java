// Stand-in for MPAndroidChart's IDataSet (com.github.mikephil.charting.interfaces.datasets): a list of entries
// that can be shown or hidden; only the members the app and the stand-in chart call.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    int getEntryIndex(T e);

    /** The entry whose x is nearest to xValue; among equal x, the one nearest to closestToY (NaN: the first). */
    T getEntryForXValue(float xValue, float closestToY);

    void setVisible(boolean visible);

    boolean isVisible();
}
