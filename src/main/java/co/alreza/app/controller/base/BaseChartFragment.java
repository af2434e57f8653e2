/*
 * Base fragment for screens that show a VDLineChart. It reads a "workoutId" argument in onCreate
 * and holds the Context only between onAttach and onDetach. Subclasses assign the chart and
 * implement loadChartData. They then call setupChart, styleAxes and setupTouchListener to
 * configure the chart. Because styleAxes reads the held context, it should run while the fragment
 * is attached, and isContextReady lets asynchronous chart callbacks check this first.
 */
package co.alreza.app.controller.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import co.alreza.app.R;
import co.alreza.app.common.utils.FontCache;
import co.alreza.app.ui.custom.viewmodel.chart.OnChartDataReadyCallback;
import co.alreza.app.ui.custom.viewmodel.chart.VDLineChart;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class BaseChartFragment extends Fragment implements OnChartDataReadyCallback, OnChartValueSelectedListener {
    protected View rootView;
    protected String workoutId;

    protected VDLineChart chart;

    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // workoutId stays null when the fragment was created without arguments.
            workoutId = getArguments().getString("workoutId");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The context is cleared on detach, so isContextReady reports false afterwards and late
        // callbacks can skip UI work.
        this.context = null;
    }

    protected abstract void loadChartData();

    protected void setupTouchListener() {
        chart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the chart's parent from intercepting the gesture, so a scrolling container
                // does not take over horizontal drags. Returning false leaves the event
                // unconsumed, so the chart still handles it.
                chart.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Does nothing while chart is null. Text colours come from the held context, so this needs an
     * attached fragment.
     */
    protected void styleAxes() {
        if (chart != null) {
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(ContextCompat.getColor(context, R.color.inactive_icon));
            xAxis.setTextSize(10f);
            xAxis.setTypeface(FontCache.getBook(getContext()));
            // All three axes start at zero, so negative values are cut off.
            xAxis.setAxisMinimum(0f);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setTextSize(10f);
            rightAxis.setDrawLabels(true);
            rightAxis.setDrawGridLines(false);
            rightAxis.setTextColor(ContextCompat.getColor(context, R.color.map_chart_label));
            rightAxis.setAxisMinimum(0f);
            rightAxis.setGridColor(-16707300);
            rightAxis.setGridLineWidth(1.2f);
            rightAxis.setTypeface(FontCache.getBook(getContext()));
            rightAxis.setYOffset(-10f);

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setTextColor(ContextCompat.getColor(context, R.color.map_chart_label));
            leftAxis.setTextSize(10f);
            leftAxis.setDrawGridLines(true);
            leftAxis.setGridColor(-16707300);
            leftAxis.setGridLineWidth(1.2f);
            leftAxis.setTypeface(FontCache.getBook(getContext()));
            leftAxis.setAxisMinimum(0f);
            leftAxis.setYOffset(-10f);
        }
    }

    /**
     * Enables dragging and horizontal zoom while keeping vertical scaling locked. It hides the
     * description and legend and routes value selections to this fragment. chart must already be
     * set.
     */
    protected void setupChart() {
        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setPinchZoom(true);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(false);

        chart.setDescription("");
        chart.getLegend().setEnabled(false);

        chart.setOnChartValueSelectedListener(this);

        // Forces a redraw so the new settings take effect.
        chart.invalidate();
    }

    /**
     * True only while attached and added, which is when resources and views are safe to reach.
     */
    protected boolean isContextReady() {
        if (context != null && isAdded()) {
            return true;
        }
        return false;
    }
}
