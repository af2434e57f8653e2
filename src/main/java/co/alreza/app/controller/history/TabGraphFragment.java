/*
 * Shows one stored workout: summary statistics at the top and a line chart with altitude, speed
 * and, when present, cadence and heart rate. onCreateView loads the workout row from the database,
 * fills the stat slots and prepares the chart. onActivityCreated starts a ChartDataPreparer, or
 * waits for a download-complete event when the chart data is not yet synced, and the preparer
 * calls back into onChartDataReady. That callback builds the data sets and the dataSetIndexes map.
 * The legend buttons, legend units and selection handling all read that map and the chart's
 * visibility flags, so they only work after it exists.
 */
package co.alreza.app.controller.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.FontCache;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.controller.base.BaseChartFragment;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.dao.WorkoutDao;
import co.alreza.app.model.event.WorkoutDownloadCompleteEvent;
import co.alreza.app.ui.custom.viewmodel.chart.ChartDataPreparer;
import co.alreza.app.ui.custom.viewmodel.chart.ChartDataType;
import co.alreza.app.ui.custom.viewmodel.chart.ChartResult;
import co.alreza.app.ui.custom.viewmodel.chart.VDLineChart;
import co.alreza.bluetooth.types.UnitType;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabGraphFragment extends BaseChartFragment {
    private View rootView2;

    private Workout workout;

    private TextView durationValue;
    private TextView distanceValue;
    private TextView ascentValue;
    private TextView averageSpeedValue;
    private TextView cadenceLabel;
    private TextView cadenceValue;
    private TextView heartRateLabel;
    private TextView heartRateValue;
    private TextView distanceUnit;
    private TextView speedUnit;
    private TextView legendUnits;

    private List<Entry> speedEntries;
    private List<Entry> altitudeEntries;
    private View chartContainer;
    private View altitudeButton;
    private TextView altitudeValue;
    private View speedButton;
    private TextView speedValue;
    private View cadenceButton;
    private TextView cadenceLegendValue;
    private View heartRateButton;
    private TextView heartRateLegendValue;
    private List<Entry> heartRateEntries;
    private List<Entry> cadenceEntries;

    /**
     * Placeholder text shown in any stat whose workout value is null, and in the temperature when
     * either bound is missing.
     */
    private String emptyValue = "--";

    private ChartDataPreparer dataPreparer;
    /**
     * Maps each series type to its position in the chart's LineData. Altitude is always 0 and
     * speed always 1; cadence and heart rate take the next free positions only if their data sets
     * exist. It is null until the first onChartDataReady.
     */
    private Map<ChartDataType,Integer> dataSetIndexes;
    /**
     * The last result handed to onChartDataReady. The create methods read their entry lists from
     * it, and onValueSelected uses its max speed.
     */
    private ChartResult chartResult;

    /**
     * The page index and workout id travel in the fragment arguments under "pageIdx" and
     * "workoutId", so they survive the fragment being recreated.
     */
    public static TabGraphFragment newInstance(int page, String workoutId) {
        TabGraphFragment tabGraph = new TabGraphFragment();
        Bundle args = new Bundle();
        args.putInt("pageIdx", page);
        args.putString("workoutId", workoutId);
        tabGraph.setArguments(args);
        return tabGraph;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The workout is fetched synchronously by id with unique(), and it must be present: every
        // later stat binding dereferences it.
        rootView2 = inflater.inflate(R.layout.tab_graph_fragment_view, container, false);
        workout = VDDbHelper.getWorkoutDao().queryBuilder().where(
                WorkoutDao.Properties.Id.eq(workoutId)
        ).unique();
        // findViews assigns chart, so it has to run before styleAxes and setupChart touch the
        // chart.
        findViews();
        bindWorkoutStats();
        setupTouchListener();

        styleAxes();

        setupChart();

        return rootView2;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so download events reach this
        // fragment only while it exists.
        EventBus.getDefault().register(this);
        dataPreparer = new ChartDataPreparer(this);
        // Chart data is loaded now only when the workout's synced flag is true. A null or false
        // flag leaves the chart empty until onWorkoutDownloadComplete sees a synced workout.
        if(workout.getChartDataSynced() != null && workout.getChartDataSynced()) {
            dataPreparer.load(workoutId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dataPreparer != null) {
            // Cancelling stops a pending load from calling onChartDataReady on a destroyed
            // fragment.
            dataPreparer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void styleAxes() {
        super.styleAxes();
        chart.getXAxis();
    }

    @Override
    public void onChartDataReady(ChartResult chartResult) {
        // A result that arrives after the context is gone, or a null result, is dropped without
        // touching the chart.
        if(this.isContextReady() == false || chartResult == null) {
            return;
        }

        this.chartResult = chartResult;

        LineDataSet altitudeDataSet = createAltitudeDataSet();
        LineDataSet speedDataSet = createSpeedDataSet();
        LineDataSet cadenceDataSet = createCadenceDataSet();
        LineDataSet heartRateDataSet = createHeartRateDataSet();

        dataSetIndexes = new HashMap<>();

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(altitudeDataSet);
        dataSetIndexes.put(ChartDataType.ALTITUDE, 0);
        dataSets.add(speedDataSet);
        dataSetIndexes.put(ChartDataType.SPEED, 1);
        // Optional sets take the next free index. For example, with no cadence but with heart rate
        // present, heart rate gets index 2. With both present, cadence gets 2 and heart rate gets
        // 3.
        int i = 2;
        if(cadenceDataSet != null) {
            dataSets.add(cadenceDataSet);
            dataSetIndexes.put(ChartDataType.CADENCE, i++);
        }
        if(heartRateDataSet != null) {
            dataSets.add(heartRateDataSet);
            dataSetIndexes.put(ChartDataType.HEART_RATE, i++);
        }

        LineData data = new LineData(dataSets);

        // The right axis carries only cadence and heart rate, so its labels are hidden when
        // neither set exists.
        if(heartRateDataSet == null && cadenceDataSet == null) {
            chart.getAxisRight().setDrawLabels(false);
        }

        chart.setData(data);
        chart.setNoDataText("");
        chart.notifyDataSetChanged();
        chart.invalidate();
        chart.animateX(2000);
        // These three calls need dataSetIndexes and the new chart data to be in place, because
        // updateLegendUnits and the selection callback read both. Running them before setData
        // would fail.
        updateDistanceUnit();
        setupLegendButtons();
        loadChartData();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The entry's data object is an int index. The same index reads every series list, so all
        // series lists must be aligned position by position.
        int i = (int) e.getData();

        // Only visible data sets get their legend value updated. The others keep their
        // last text.
        for (Map.Entry<ChartDataType, Integer> entry : dataSetIndexes.entrySet()) {
            if(chart.getLineData().getDataSetByIndex(entry.getValue()) != null && chart.getLineData().getDataSetByIndex(entry.getValue()).isVisible()) {
                switch(entry.getKey()) {
                    case ALTITUDE: {
                            // The altitude shown is the entry's y divided by the result's max
                            // speed. For example, y 60 with max speed 2 shows 30.
                            double altitude = altitudeEntries.get(i).getY()/chartResult.getMaxSpeed();
                            altitudeValue.setText(Utils.formatWholeNumber(altitude));
                        } break;
                    case SPEED: {
                            double kph = speedEntries.get(i).getY();
                            speedValue.setText(Utils.formatOneDecimal(kph));
                        } break;
                    case  CADENCE: {
                            cadenceLegendValue.setText(String.valueOf(((int) cadenceEntries.get(i).getY())));
                        } break;
                    case  HEART_RATE: {
                            heartRateLegendValue.setText(String.valueOf(((int) heartRateEntries.get(i).getY())));
                        } break;
                }
            }
        }

    }

    @Override
    public void onNothingSelected() {}

    @Override
    public void onChartDataError() {}

    /**
     * Selects the middle speed point after a short delay, so the chart has been laid out before
     * the highlight happens.
     */
    @Override
    protected void loadChartData() {
        // highlight the middle of the ride once the chart has been laid out
        chart.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For ten speed entries idx is 5. The list must be non-empty, otherwise get(0)
                // throws.
                int idx = speedEntries.size()/2;
                Entry e = speedEntries.get(idx);
                // Passing true makes the chart fire onValueSelected, which fills the legend values
                // for the highlighted point. The highlight targets data set 0, which is altitude,
                // at the x of the middle speed entry.
                chart.highlightValue(e.getX(), 0, true);
                chart.invalidate();
            }
        }, 300);
    }

    private void findViews() {
        chartContainer = rootView2.findViewById(R.id.chart_container);
        chart = (VDLineChart) rootView2.findViewById(R.id.chart);

        durationValue = (TextView) rootView2.findViewById(R.id.duration_value);
        distanceValue = (TextView) rootView2.findViewById(R.id.distance_value);
        ascentValue = (TextView) rootView2.findViewById(R.id.ascent_value);
        averageSpeedValue = (TextView) rootView2.findViewById(R.id.speed_value);
        cadenceLabel = (TextView) rootView2.findViewById(R.id.cadence_label);
        cadenceValue = (TextView) rootView2.findViewById(R.id.cadence_value);
        heartRateLabel = (TextView) rootView2.findViewById(R.id.heart_label);
        heartRateValue = (TextView) rootView2.findViewById(R.id.heart_value);

        distanceUnit = (TextView) rootView2.findViewById(R.id.distance_unit);
        speedUnit = (TextView) rootView2.findViewById(R.id.speed_unit);
        legendUnits = (TextView) rootView2.findViewById(R.id.legend_units);
    }

    /**
     * The stats area has two flexible slots, the cadence slot and the heart-rate slot. A value of
     * null or 0 counts as absent. With cadence and heart rate: cadence, heart rate. Cadence only:
     * cadence, calories. Heart rate only: heart rate, calories. Neither: calories, then
     * temperature in the heart-rate slot.
     */
    private void bindWorkoutStats() {
        // duration
        String duration = workout.getDuration() == null ? emptyValue : Utils.formatDuration(workout.getDuration(), "%01d:%02d:%02d");
        durationValue.setText(duration);
        // distance
        String distance = workout.getDistance() == null ? emptyValue : Utils.formatDistanceTwoDecimals(workout.getDistance());
        distanceValue.setText(Utils.applySizeAndTypefaceSpan(distance, 12, Utils.getDistanceUnitShort(), FontCache.getMedium(getContext())));
        // ascent
        String ascent = workout.getTotalAscent() == null ? emptyValue : Utils.formatDistance(workout.getTotalAscent());
        ascentValue.setText(Utils.applySizeAndTypefaceSpan(ascent, 12, Utils.getDistanceUnitLabel(), FontCache.getMedium(getContext())));
        // average speed
        String avgSpeed = workout.getAverageSpeed() == null ? emptyValue : Utils.formatNonNegativeValue(workout.getAverageSpeed());
        averageSpeedValue.setText(Utils.applySizeAndTypefaceSpan(avgSpeed, 12, Utils.getSpeedUnitLabel(), FontCache.getMedium(getContext())));
        // cadence
        if(workout.getAverageCadence() != null && workout.getAverageCadence() != 0) {
            cadenceLabel.setText(R.string.cadence_caps);
            cadenceValue.setText(Utils.applySizeAndTypefaceSpan(Utils.formatWholeNumber(workout.getAverageCadence()), 12, getString(R.string.cadence_per_minute), FontCache.getMedium(getContext())));

            if (workout.getAverageHeartRate() != null && workout.getAverageHeartRate() != 0) {
                showHeartRateStat(heartRateLabel, heartRateValue);
            } else {
                showCalories(heartRateLabel, heartRateValue);
            }
        } else {
            if(workout.getAverageHeartRate() != null && workout.getAverageHeartRate() != 0) {
                showHeartRateStat(cadenceLabel, cadenceValue);
                showCalories(heartRateLabel, heartRateValue);
            } else {
                showCalories(cadenceLabel, cadenceValue);
                showTemperature(workout);
            }
        }
    }

    /**
     * Always writes into the heart-rate slot. bindWorkoutStats calls it only when neither cadence
     * nor heart rate is available.
     */
    private void showTemperature(Workout workout) {

        String formattedTemp = emptyValue;
        String tempUnitString;
        // The temperature scale follows the imperial or metric unit preference: Fahrenheit for
        // imperial, Celsius otherwise.
        boolean isFarenheit = Preferences.getUnitForAltRegion() == UnitType.IMPERIAL;;

        Double tMin = workout.getTemperatureMin();
        Double tMax = workout.getTemperatureMax();

        if(tMin != null && tMax != null) {

            // The shown temperature is the midpoint of min and max. For example, min 10 and max 20
            // give 15.0 °C, or 59.0 in Fahrenheit after conversion.
            double temp = (tMin + tMax) / 2;

            if(isFarenheit) {
                temp = Utils.celsiusToFahrenheit((float) temp);
            }

            formattedTemp = Utils.formatOneDecimal(temp);
        }


        tempUnitString = isFarenheit ? getString(R.string.temperature_f) : getString(R.string.temperature_c);
        heartRateLabel.setText(R.string.temperature);
        heartRateValue.setText(formattedTemp);
        heartRateValue.setText(Utils.applySizeAndTypefaceSpan(formattedTemp, 12, tempUnitString, FontCache.getMedium(getContext())));
    }

    /**
     * Speed is plotted on the left axis with a white highlight line. Its entry list is kept in
     * speedEntries for selection and for the initial highlight.
     */
    private LineDataSet createSpeedDataSet() {
        speedEntries = chartResult.getDataSets().get(ChartDataType.SPEED);
        LineDataSet speedDataSet = new LineDataSet(speedEntries, "Speed");
        speedDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        speedDataSet.setCircleColor(ContextCompat.getColor(context, R.color.alreza_grey));
        speedDataSet.setColor(0xff00df63);
        speedDataSet.setDrawFilled(false);
        speedDataSet.setDrawHorizontalHighlightIndicator(false);
        speedDataSet.setHighLightColor(ContextCompat.getColor(getContext(), R.color.alreza_text_white));
        speedDataSet.setDrawCircles(false);
        speedDataSet.setDrawValues(false);
        speedDataSet.setMode(LineDataSet.Mode.LINEAR);
        return speedDataSet;
    }

    /**
     * Altitude is drawn as a fully opaque filled area on the left axis, added first so the other
     * lines are drawn above it.
     */
    private LineDataSet createAltitudeDataSet() {
        altitudeEntries = chartResult.getDataSets().get(ChartDataType.ALTITUDE);
        LineDataSet altitudeDataSet = new LineDataSet(altitudeEntries, "Altitude");
        altitudeDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        altitudeDataSet.setColor(0xff01111c);
        altitudeDataSet.setFillColor(0xff01111c);
        altitudeDataSet.setFillAlpha(255);
        altitudeDataSet.setLineWidth(1f);
        altitudeDataSet.setDrawFilled(true);
        altitudeDataSet.setDrawCircles(false);
        altitudeDataSet.setDrawValues(false);
        altitudeDataSet.setDrawHorizontalHighlightIndicator(false);
        altitudeDataSet.setMode(LineDataSet.Mode.LINEAR);
        return altitudeDataSet;
    }

    /**
     * Returns null when the result has no cadence entry list. The caller then leaves cadence out
     * of the data sets and index map. An empty but non-null list still produces a data set.
     */
    private LineDataSet createCadenceDataSet() {
        cadenceEntries = chartResult.getDataSets().get(ChartDataType.CADENCE);
        if(cadenceEntries == null) {
            return null;
        }
        LineDataSet cadenceDataSet = new LineDataSet(cadenceEntries, "Cadence");
        cadenceDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        cadenceDataSet.setColor(0xffffd100);
        cadenceDataSet.setDrawFilled(false);
        cadenceDataSet.setDrawCircles(false);
        cadenceDataSet.setDrawValues(false);
        cadenceDataSet.setDrawHorizontalHighlightIndicator(false);
        cadenceDataSet.setMode(LineDataSet.Mode.LINEAR);
        return cadenceDataSet;
    }

    /**
     * Same contract as the cadence builder: null when heart-rate entries are missing, otherwise a
     * line on the right axis.
     */
    private LineDataSet createHeartRateDataSet() {
        heartRateEntries = chartResult.getDataSets().get(ChartDataType.HEART_RATE);
        if(heartRateEntries == null) {
            return null;
        }
        LineDataSet heartRateDataSet = new LineDataSet(heartRateEntries, "HeartRate");
        heartRateDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        heartRateDataSet.setColor(0xffff5a00);
        heartRateDataSet.setDrawFilled(false);
        heartRateDataSet.setDrawCircles(false);
        heartRateDataSet.setDrawValues(false);
        heartRateDataSet.setDrawHorizontalHighlightIndicator(false);
        heartRateDataSet.setMode(LineDataSet.Mode.LINEAR);
        return heartRateDataSet;
    }

    /**
     * Runs on every onChartDataReady, rebinding the legend views and listeners each time.
     */
    private void setupLegendButtons() {
        altitudeButton = rootView2.findViewById(R.id.elevation_button);
        altitudeValue = (TextView) rootView2.findViewById(R.id.elevation_value);

        speedButton = rootView2.findViewById(R.id.speed_button);
        speedValue = (TextView) rootView2.findViewById(R.id.speed_value_legend);

        cadenceButton = rootView2.findViewById(R.id.cadence_button);
        cadenceLegendValue = (TextView) rootView2.findViewById(R.id.cadence_legend_value);

        heartRateButton = rootView2.findViewById(R.id.heart_button);
        heartRateLegendValue = (TextView) rootView2.findViewById(R.id.heart_rate_legend_value);

        // Each button carries its series type as a tag, so one shared click listener can tell
        // which series to toggle.
        altitudeButton.setTag(ChartDataType.ALTITUDE);
        speedButton.setTag(ChartDataType.SPEED);
        cadenceButton.setTag(ChartDataType.CADENCE);
        heartRateButton.setTag(ChartDataType.HEART_RATE);


        // Cadence and heart-rate buttons show only when their lists hold entries. A gone button
        // cannot be clicked, so its missing index is never looked up.
        if(cadenceEntries != null && cadenceEntries.size() != 0) {
            cadenceButton.setVisibility(View.VISIBLE);
        } else {
            cadenceButton.setVisibility(View.GONE);
        }

        if(heartRateEntries != null && heartRateEntries.size() != 0) {
            heartRateButton.setVisibility(View.VISIBLE);
        } else {
            heartRateButton.setVisibility(View.GONE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartDataType type = (ChartDataType) v.getTag();
                Integer index = dataSetIndexes.get(type);
                // The click toggles the series: hideSeries when its data set is visible,
                // showSeries otherwise.
                if(chart.getLineData().getDataSetByIndex(index).isVisible()) {
                    hideSeries(type);
                } else {
                    showSeries(type);
                }
            }
        };

        altitudeButton.setOnClickListener(listener);
        speedButton.setOnClickListener(listener);
        heartRateButton.setOnClickListener(listener);
        cadenceButton.setOnClickListener(listener);
    }

    /**
     * Marks the button as active (rounded background, white text), adjusts the axes that belong to
     * the series, then makes the data set visible and refreshes the unit labels. Altitude changes
     * only its button, because it has no axis of its own here.
     */
    private void showSeries(ChartDataType type) {
        switch (type) {
            case SPEED: {
                speedButton.setBackgroundResource(R.drawable.default_rounded_button);
                speedValue.setTextColor(ContextCompat.getColor(getContext(), R.color.alreza_text_white));
                // Speed keeps the left and right axis grid-line flags opposite. hideSeries reverses
                // both of them.
                chart.getAxisLeft().setDrawLabels(true);
                chart.getAxisLeft().setDrawGridLines(true);
                chart.getAxisRight().setDrawGridLines(false);
            } break;
            case ALTITUDE: {
                altitudeButton.setBackgroundResource(R.drawable.default_rounded_button);
                altitudeValue.setTextColor(ContextCompat.getColor(getContext(), R.color.alreza_text_white));
            } break;
            case  CADENCE: {
                cadenceButton.setBackgroundResource(R.drawable.default_rounded_button);
                cadenceLegendValue.setTextColor(ContextCompat.getColor(getContext(), R.color.alreza_text_white));
                // Showing either right-axis series turns its labels back on, even if the other
                // right-axis series is hidden.
                chart.getAxisRight().setDrawLabels(true);
                // The right axis gets grid lines only when the left axis has none, which is the
                // state hideSeries leaves after hiding speed.
                if(!chart.getAxisLeft().isDrawGridLinesEnabled()) {
                    chart.getAxisRight().setDrawGridLines(true);
                }
            } break;
            case  HEART_RATE: {
                heartRateButton.setBackgroundResource(R.drawable.default_rounded_button);
                heartRateLegendValue.setTextColor(ContextCompat.getColor(getContext(), R.color.alreza_text_white));
                chart.getAxisRight().setDrawLabels(true);
                if(!chart.getAxisLeft().isDrawGridLinesEnabled()) {
                    chart.getAxisRight().setDrawGridLines(true);
                }
            }
        }
        // The type must have an index. Only buttons for existing sets are visible, so a click
        // never reaches here for a missing set.
        int i = dataSetIndexes.get(type);
        chart.getLineData().getDataSetByIndex(i).setVisible(true);
        updateLegendUnits();
        chart.invalidate();
    }

    /**
     * Counterpart of showSeries: the button gets a transparent background and grey text, the axes
     * are adjusted, and the data set is made invisible. The visibility flag is changed after the
     * checks on the other series, so those checks see the other set's current state.
     */
    private void hideSeries(ChartDataType type) {
        switch (type) {
            case SPEED: {
                speedButton.setBackgroundResource(android.R.color.transparent);
                speedValue.setTextColor(ContextCompat.getColor(getContext(), R.color.alreza_text_grey));
                // Hiding speed clears the left axis labels and moves the grid lines to the right
                // axis. That is the state the cadence and heart-rate show branches test for.
                chart.getAxisLeft().setDrawLabels(false);
                chart.getAxisLeft().setDrawGridLines(false);
                chart.getAxisRight().setDrawGridLines(true);
            } break;
            case ALTITUDE: {
                altitudeButton.setBackgroundResource(android.R.color.transparent);
                altitudeValue.setTextColor(ContextCompat.getColor(getContext(), R.color.alreza_text_grey));
            } break;
            case  CADENCE: {
                cadenceButton.setBackgroundResource(android.R.color.transparent);
                cadenceLegendValue.setTextColor(ContextCompat.getColor(getContext(), R.color.alreza_text_grey));
                // The right axis is switched off only when heart rate exists and is hidden.
                // With no heart rate set, the right axis is left as it is.
                if(dataSetIndexes.get(ChartDataType.HEART_RATE) != null && !chart.getLineData().getDataSetByIndex(dataSetIndexes.get(ChartDataType.HEART_RATE)).isVisible()) {
                    chart.getAxisRight().setDrawLabels(false);
                    chart.getAxisRight().setDrawGridLines(false);
                }
            } break;
            case  HEART_RATE: {
                heartRateButton.setBackgroundResource(android.R.color.transparent);
                heartRateLegendValue.setTextColor(ContextCompat.getColor(getContext(), R.color.alreza_text_grey));
                // This mirrors the cadence case: the right axis goes off only when cadence exists
                // and is hidden.
                if(dataSetIndexes.get(ChartDataType.CADENCE) != null && !chart.getLineData().getDataSetByIndex(dataSetIndexes.get(ChartDataType.CADENCE)).isVisible()) {
                    chart.getAxisRight().setDrawLabels(false);
                    chart.getAxisRight().setDrawGridLines(false);
                }
            }
        }
        // Unit labels are recomputed after the visibility change, so they match what is now drawn.
        int i = dataSetIndexes.get(type);
        chart.getLineData().getDataSetByIndex(i).setVisible(false);
        updateLegendUnits();
        chart.invalidate();
    }

    /**
     * Takes the target label and value views, so the calories stat can fill whichever slot
     * bindWorkoutStats picks. Calories are formatted as a grouped integer, or shown as emptyValue
     * when null.
     */
    private void showCalories(TextView label, TextView value) {
        label.setText(R.string.calories);
        value.setText(Utils.applySizeAndTypefaceSpan(workout.getCalories() == null ? emptyValue : Utils.formatGroupedInteger(workout.getCalories()), 12, getString(R.string.calories_unit), FontCache.getMedium(getContext())));
    }

    /**
     * Reads the average heart rate without a null check. Callers only use it after confirming the
     * value is non-null and non-zero.
     */
    private void showHeartRateStat(TextView label, TextView value) {
        label.setText(getString(R.string.heart_rate_caps));
        value.setText(Utils.applySizeAndTypefaceSpan(Utils.formatWholeNumber(workout.getAverageHeartRate()), 12, getString(R.string.heart_rate_bpm), FontCache.getMedium(getContext())));
    }

    /**
     * Called once from onChartDataReady, after dataSetIndexes is built, because updateLegendUnits
     * depends on it.
     */
    private void updateDistanceUnit() {
        distanceUnit.setText(Utils.getDistanceUnitShort());
        updateLegendUnits();
    }

    /**
     * Rebuilds both unit labels from the current visibility of each data set, so it can run after
     * any toggle.
     */
    private void updateLegendUnits() {
        String unitToShow = "";

        // The speed unit is shown only while the speed data set is visible. Otherwise the label
        // is cleared.
        if(dataSetIndexes.get(ChartDataType.SPEED) != null && chart.getLineData().getDataSetByIndex(dataSetIndexes.get(ChartDataType.SPEED)).isVisible()) {
            unitToShow = Utils.getSpeedUnitLabel();
        }
        speedUnit.setText(unitToShow);

        // The right-axis label lists cadence and heart-rate units, one per line. With both visible
        // it reads the cadence unit, a line break, then bpm. With only heart rate visible there is
        // no leading line break.
        unitToShow = "";

        if(dataSetIndexes.get(ChartDataType.CADENCE) != null && chart.getLineData().getDataSetByIndex(dataSetIndexes.get(ChartDataType.CADENCE)).isVisible()) {
            unitToShow +=  getString(R.string.cadence_per_minute);
        }

        if (dataSetIndexes.get(ChartDataType.HEART_RATE) != null && chart.getLineData().getDataSetByIndex(dataSetIndexes.get(ChartDataType.HEART_RATE)).isVisible()) {

            if(!TextUtils.isEmpty(unitToShow)) {
                unitToShow += System.getProperty("line.separator");
            }

            unitToShow += getString(R.string.heart_rate_bpm);
        }

        legendUnits.setText(unitToShow);
    }

    // EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkoutDownloadComplete(WorkoutDownloadCompleteEvent event) {
        if (event.isSuccess()) {
            // The workout row is read again because the download may have updated the synced flag.
            // Only the chart is reloaded; the stats bound in onCreateView are not refreshed.
            workout = VDDbHelper.getWorkoutDao().queryBuilder().where(
                    WorkoutDao.Properties.Id.eq(workoutId)
            ).unique();
            if(workout.getChartDataSynced() != null && workout.getChartDataSynced()) {
                dataPreparer.load(workoutId);
            }
        }
    }

}
