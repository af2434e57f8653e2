/*
 * Line chart that plots an elevation profile from a route's coordinates. loadElevation builds
 * evenly spaced distance and altitude entries on a worker thread. showLineData then wraps the
 * chart setup in a Runnable that is posted to the UI thread only once the view is attached, and
 * onAttachedToWindow posts any setup stored earlier. The attached flag and pendingSetup are shared
 * between those threads under the view's monitor. Values are shown in miles and feet for any unit
 * setting other than metric. Vertical swipes are passed to the scrolling parent, while other
 * touches stay with the chart.
 */
package co.alreza.app.ui.custom.viewmodel.chart;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.daocustomtype.Coordinates;
import co.alreza.app.model.jsonmodel.Coordinate;
import co.alreza.bluetooth.types.UnitType;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ElevationChart extends LineChart {
    /**
     * Smallest span the left axis shows: 200 m, or its feet equivalent, fixed when the class
     * loads.
     */
    private static final float minAltitudeRange = Preferences.getUnitForRegion() != UnitType.METRIC ? Utils.metersToFeet(200f) :  200f;
    private Context context;
    private boolean attached;
    /**
     * Latest chart setup built by showLineData; it is kept after posting, so each later attach
     * runs it again.
     */
    private Runnable pendingSetup;

    public ElevationChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public ElevationChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Locks together with showLineData, which runs on the loader thread, so a setup stored
        // just before attaching is not missed.
        synchronized (this) {
            attached = true;
            // post setup if we have a pending task
            if (pendingSetup != null)
                post(pendingSetup);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so showLineData stops posting while the view is detaching.
        synchronized (this) {
            attached = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Any earlier pending setup is replaced, so only the latest data set is drawn.
     */
    private synchronized void showLineData(final LineDataSet dataSet) {

        // don't draw unless we've been attached to a window
        pendingSetup = new Runnable() {
            @Override
            public void run() {

                setupMarker();
                configureInteractions();
                setupLineDataSet(dataSet);
                // Data must be set before setupAxes, which reads getYMin and getYMax from it.
                setData(new LineData(dataSet));
                setupAxes();
                setupTouch();
                // Highlights the middle point so the marker shows on first draw; with 11 entries,
                // index 5 is chosen.
                if (getData().getEntryCount() > 0) {
                    int index = getData().getEntryCount() / 2;
                    Entry entry = getData().getDataSetByIndex(0).getEntryForIndex(index);
                    ElevationChart.this.highlightValue(entry.getX(), 0, true);
                }
                invalidate();
            }
        };

        if (attached)
            post(pendingSetup);
    }

    /**
     * The listener decides who gets the gesture. When the detector reports a vertical swipe, the
     * parent may intercept and the event is consumed. Otherwise the parent is told not to
     * intercept, and returning false lets the chart handle the touch.
     */
    private void setupTouch() {
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context, new VerticalSwipeGestureDetector());
        final ViewParent parent = getParent();
        ElevationChart.this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // a vertical swipe is left to the parent's scroll
                if (gestureDetector.onTouchEvent(event)) {
                    // allow scrolling
                    parent.requestDisallowInterceptTouchEvent(false);
                    return true;
                } else {
                    // disallow scrolling
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    private void configureInteractions() {
        setDragEnabled(true);
        setPinchZoom(true);
        this.setScaleXEnabled(true);
        // Zoom works only horizontally; the vertical range comes from setupAxes.
        this.setScaleYEnabled(false);
        getLegend().setEnabled(false);
    }

    private void setupMarker() {
        setMarkerView(new ElevationChartMarkerView(context, R.layout.elevation_markerview));
    }

    private void setupAxes() {
        XAxis xAxis = getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.text_color_white));
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setLabelCount(5, true);
        this.setDescription("");

        getAxisRight().setEnabled(false);
        getAxisLeft().setXOffset(0f);
        // If the data spans more than minAltitudeRange, the top is 20% above the highest point;
        // otherwise the axis is stretched to the minimum span. Metric example: 100 to 150 spans
        // 50, so the top is 100 + 200 = 300; 100 to 500 gives a top of 600.
        getAxisLeft().setAxisMaximum(getYMax() - getYMin() > minAltitudeRange ? getYMax() * 1.2f : getYMin() + minAltitudeRange);
        getAxisLeft().setTextColor(ContextCompat.getColor(context, R.color.text_color_white));
        getAxisLeft().setDrawAxisLine(false);

    }

    private void setupLineDataSet(LineDataSet dataSet) {
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setColor(ContextCompat.getColor(context, R.color.map_color));
        dataSet.setLineWidth(2f);
        // The fill fades along a bottom-to-top gradient of five colour stops.
        dataSet.setFillDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0x0, 0x1A00DF63, 0x3300DF63, 0x4D00DF63, 0x8000DF63}));
        dataSet.setDrawFilled(true);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        // Cubic Bézier mode smooths the line between sampled points.
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setDrawVerticalHighlightIndicator(true);
        dataSet.setHighlightEnabled(true);
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.text_color_white));
        dataSet.setHighlightLineWidth(1f);

    }

    /**
     * Assumes the coordinates are evenly spaced along totalLength: delta = totalLength / (n - 1),
     * so point i sits at delta * i and the last point at totalLength. Example: a length of 10 with
     * 6 coordinates gives distances 0, 2, 4, 6, 8, 10. Each element is cast to Coordinate.
     */
    public void loadElevation(final Coordinates coordinates, final double totalLength) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int sizeCoordinates = coordinates.size() - 1;
                double delta = totalLength / sizeCoordinates;
                List<Double> altitudeList = new ArrayList<>();
                List<Double> distanceList = new ArrayList<>();
                List<LatLng> latLngList = new ArrayList<>();
                for(int i = 0; i < coordinates.size(); i++) {
                    altitudeList.add(((Coordinate) coordinates.get(i)).getAlt());
                    distanceList.add(delta * i);
                    latLngList.add(new LatLng(((Coordinate) coordinates.get(i)).getLat(), ((Coordinate) coordinates.get(i)).getLng()));
                }

                // Called from the worker thread; showLineData only posts work to the UI thread.
                showLineData(createDataSet(distanceList, altitudeList, latLngList));
            }
        });
        thread.start();

    }


    /**
     * Converts kilometres and metres to miles and feet when the unit is not metric, and attaches
     * each point's LatLng as the entry's data. Returns null when the distance and altitude lists
     * differ in length.
     */
    private LineDataSet createDataSet(List<Double> distanceList, List<Double> altitudeList, List<LatLng> latLngList) {
        if(altitudeList.size() != distanceList.size())
            return null;

        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < distanceList.size(); i++) {
            float distance = distanceList.get(i).floatValue();
            if (Preferences.getUnitForRegion() != UnitType.METRIC) {
                distance = (float) Utils.kmToMiles(distance);
            }

            float altitude = altitudeList.get(i).floatValue();
            if (Preferences.getUnitForRegion() != UnitType.METRIC) {
                altitude = Utils.metersToFeet(altitude);
            }
            Entry entry = new Entry(distance, altitude);
            entry.setData(latLngList.get(i));
            entries.add(entry);
        }

        LineDataSet dataSet = new LineDataSet(entries, "");


        return dataSet;
    }

    /**
     * Reports a scroll as a vertical swipe only when both the total movement and the latest step
     * are more vertical than horizontal and the finger has moved more than 100 pixels vertically.
     */
    private class VerticalSwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first event can be null, and then no swipe is reported.
            if (e1 == null || e2 == null)
                return false;
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                return false;
            } else if (Math.abs(distanceX) > Math.abs(distanceY)) {
                return false;
            }  else if (Math.abs(diffY) > 100.0F) {
                return true;
            } else {
                return false;
            }

        }
    }

    private class ElevationChartMarkerView extends MarkerView {

        public ElevationChartMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
        }

        @Override
        public MPPointF getOffsetForDrawingAtPoint(float xpos, float ypos) {
            // Negative half width and half height centre the marker on the highlighted point.
            final int xOffset = -(getWidth() / 2);
            final int yOffset = -(getHeight() / 2);
            return new MPPointF(xOffset, yOffset);
        }
    }
}
