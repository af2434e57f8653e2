// Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting.data): the data sets a chart shows, with
// the counts and ranges the chart reads from them; only the members the app and the stand-in chart call.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<T> mDataSets;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public T getDataSetByIndex(int index) {
        if (mDataSets == null || index < 0 || index >= mDataSets.size())
            return null;
        return mDataSets.get(index);
    }

    public int getDataSetCount() {
        return mDataSets == null ? 0 : mDataSets.size();
    }

    /** The number of entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets)
            count += set.getEntryCount();
        return count;
    }

    public float getYMin() {
        return range()[2];
    }

    public float getYMax() {
        return range()[3];
    }

    public float getXMin() {
        return range()[0];
    }

    public float getXMax() {
        return range()[1];
    }

    /** xMin, xMax, yMin, yMax over all entries (0 each when there are none). */
    private float[] range() {
        List<Entry> all = new ArrayList<>();
        for (T set : mDataSets)
            for (int i = 0; i < set.getEntryCount(); i++)
                all.add(set.getEntryForIndex(i));
        if (all.isEmpty())
            return new float[4];
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Entry e : all) {
            r[0] = Math.min(r[0], e.getX());
            r[1] = Math.max(r[1], e.getX());
            r[2] = Math.min(r[2], e.getY());
            r[3] = Math.max(r[3], e.getY());
        }
        return r;
    }

    public Entry getEntryForHighlight(Highlight highlight) {
        T set = getDataSetByIndex(highlight.getDataSetIndex());
        return set == null ? null : set.getEntryForXValue(highlight.getX(), highlight.getY());
    }
}
