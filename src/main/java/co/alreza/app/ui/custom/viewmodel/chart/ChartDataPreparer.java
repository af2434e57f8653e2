/*
 * Loads one workout's stored chart rows on an AsyncTask and turns them into chart entries for
 * speed, altitude, cadence and heart rate, keyed by ChartDataType. load starts the task, which
 * reads the rows ordered by time, computes maxima into the preparer's fields, thins the rows to
 * about 120 points and fills the preparer's entry lists. onPostExecute then hands a ChartResult,
 * or an error, to the callback. The task reaches the preparer only through a weak reference, so
 * results are dropped once the preparer is gone. Altitude values are rescaled so they fit
 * alongside speed on one chart.
 */
package co.alreza.app.ui.custom.viewmodel.chart;

import android.os.AsyncTask;

import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.dao.ChartData;
import co.alreza.app.model.dao.ChartDataDao;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.LocationDataDao;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.dao.WorkoutDao;
import co.alreza.bluetooth.types.UnitType;

import com.github.mikephil.charting.data.Entry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartDataPreparer {
    /**
     * The task from the latest load call; cancel acts on it.
     */
    private PrepareChartTask task;
    /**
     * These entry lists are filled by the task and placed straight into the ChartResult map, so
     * the result shares them with the preparer.
     */
    private List<Entry> speedEntries = new ArrayList<>();
    private List<Entry> altitudeEntries = new ArrayList<>();
    private List<Entry> cadenceEntries = new ArrayList<>();
    private List<Entry> heartRateEntries = new ArrayList<>();
    /**
     * Largest values found by computeMaxima; maxSpeed and maxAltitude feed the altitude scale
     * factor.
     */
    private double maxSpeed = 0.0;
    private double maxCadence = 0.0;
    private double maxHeartRate = 0.0;
    private Integer maxAltitude = 0;
    private OnChartDataReadyCallback callback;

    public ChartDataPreparer(OnChartDataReadyCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call builds a new task because an AsyncTask instance can run only once.
     */
    public void load(String workoutId) {
        task = new PrepareChartTask(this);
        task.execute(workoutId);
    }

    public void cancel() {
        // Passing true asks to interrupt the background thread; once cancelled, onPostExecute is
        // not called, so the callback receives nothing.
        task.cancel(true);
    }

    /**
     * Scans the chart rows for the largest speed, cadence and heart rate, then queries the
     * workout's location rows for the largest altitude, all on the task's background thread. Null
     * readings are skipped, and cadence is compared and stored by its integer part.
     */
    private void computeMaxima(List<ChartData> chartDataList, String workoutId) {
        if (chartDataList != null && chartDataList.size() > 0) {
            for (int i = 0; i < chartDataList.size(); i++) {
                ChartData chartData = chartDataList.get(i);
                if (chartData.getSpeed() != null && chartData.getSpeed() > maxSpeed) {
                    maxSpeed = chartData.getSpeed();
                }
                if (chartData.getCadence() != null && chartData.getCadence().intValue() > maxCadence) {
                    maxCadence = chartData.getCadence().intValue();
                }
                if (chartData.getHeartRate() != null && chartData.getHeartRate() > maxHeartRate) {
                    maxHeartRate = chartData.getHeartRate();
                }

            }
        }

        // The altitude maximum comes from every location row of the workout, not only the rows
        // matched to chart rows.
        List<LocationData> locationDataList = VDDbHelper.getLocationDataDao().queryBuilder()
                .where(LocationDataDao.Properties.workoutId.eq(workoutId)).list();

        if (locationDataList != null && locationDataList.size() > 0) {
            for (int i = 0; i < locationDataList.size(); i++) {
                LocationData locationData = locationDataList.get(i);
                if (locationData.getAltitude() != null && locationData.getAltitude() > maxAltitude) {
                    maxAltitude = locationData.getAltitude();
                }
            }
        }

    }

    /**
     * Static so it holds no hidden reference to the preparer; it goes through preparerRef instead.
     */
    private static class PrepareChartTask extends AsyncTask<Object, Void, ChartResult> {
        WeakReference<ChartDataPreparer> preparerRef;

        PrepareChartTask(ChartDataPreparer preparer) {
            this.preparerRef = new WeakReference<>(preparer);
        }

        @Override
        protected ChartResult doInBackground(Object... contextObject) {

            // A null result makes onPostExecute report an error if the preparer still exists.
            if (preparerRef == null || preparerRef.get() == null)
                return null;

            String workoutId = (String) contextObject[0];
            List<ChartData> chartDataList = VDDbHelper.getChartDataDao().queryBuilder()
                    .where(ChartDataDao.Properties.workoutId.eq(workoutId))
                    .orderAsc(ChartDataDao.Properties.locationTimestamp)
                    .list();
            // A workout without chart rows ends here with no result, so the callback gets
            // onChartDataError.
            if (chartDataList == null || chartDataList.size() == 0)
                return null;

            // May be null; the elevation check and the cadence and heart rate checks all test for
            // that.
            Workout workout = VDDbHelper.getWorkoutDao().queryBuilder()
                    .where(WorkoutDao.Properties.Id.eq(workoutId)).unique();
            preparerRef.get().computeMaxima(chartDataList, workoutId);


            // scaleMax multiplies every altitude so that the highest altitude lands at a fixed
            // share of the padded top speed: 80% when the workout's elevation span exceeds 150,
            // 30% otherwise. Metric example: a max speed of 40 becomes 44 after the 10% pad; with
            // a max altitude of 200 and a span over 150, scaleMax = 44 * 0.8 / 200 = 0.176, so 200
            // plots at 35.2. With a max speed of 0 it stays 1 and altitudes are unscaled.
            float scaleMax = 1;
            if (preparerRef.get().maxSpeed != 0) {
                float maxspeed = (float) preparerRef.get().maxSpeed * 1.1f;
                float altitudeMax = (float) preparerRef.get().maxAltitude;
                if (Preferences.getUnitForRegion() == UnitType.IMPERIAL) {
                    maxspeed = (float) Utils.kmToMiles(maxspeed);
                    altitudeMax = Utils.metersToFeet(altitudeMax);
                }

                // A zero altitude maximum is replaced by 1 to avoid dividing by zero.
                scaleMax = altitudeMax == 0.0 ? 1 : altitudeMax;
                if (workout != null && workout.getMaxElevation() != null && workout.getMinElevation() != null && workout.getMaxElevation().intValue() - workout.getMinElevation().intValue() > 150.0F) {
                    scaleMax = (float) ((maxspeed * 0.8) / (scaleMax));
                } else {
                    scaleMax = (float) ((maxspeed * 0.3) / (scaleMax));
                }
            }

            // Thins long workouts to about 120 points. For 300 rows, step = ceil(2.5) = 3, which
            // keeps indices 0, 3, ..., 297 plus the last index, 299, for 101 entries.
            int step = 1;
            if (chartDataList.size() > 120)
                step = (int) Math.ceil(chartDataList.size() / 120.0F);

            // j numbers the kept points consecutively and is passed as each Entry's third
            // argument.
            int j = 0;
            for (int i = 0; i < chartDataList.size(); i++) {
                // keep every step-th point and the last one
                if (i % step != 0 && i != chartDataList.size() - 1)
                    continue;
                ChartData chartData = chartDataList.get(i);

                // x is the distance along the workout; all four series share it, so their points
                // line up.
                float x = chartData.getNonNullDistance().floatValue();
                float speed = chartData.getSpeed() == null ? 0f : chartData.getSpeed().floatValue();

                float altitude = 0f;
                // Altitude comes from the location row matched to this chart row; without one it
                // plots as 0.
                if (chartData.getLocationDataByWorkoutIdAndTime() != null &&
                        chartData.getLocationDataByWorkoutIdAndTime().getAltitude() != null) {
                    altitude = chartData.getLocationDataByWorkoutIdAndTime().getAltitude();
                }

                float cadence = chartData.getCadence() == null ? 0f : chartData.getCadence().intValue();
                float heartRate = chartData.getHeartRate() == null ? 0f : chartData.getHeartRate().floatValue();

                // scaleMax was computed from maxima converted the same way, so the scaled
                // altitudes and the speeds are in matching units.
                if (Preferences.getUnitForRegion() == UnitType.IMPERIAL) {
                    x = (float) Utils.kmToMiles(x);
                    speed = (float) Utils.kmToMiles(speed);
                    altitude = Utils.metersToFeet(altitude);
                }

                preparerRef.get().speedEntries.add(new Entry(x, speed, j));
                preparerRef.get().altitudeEntries.add(new Entry(x, altitude * scaleMax, j));
                preparerRef.get().cadenceEntries.add(new Entry(x, cadence, j));
                preparerRef.get().heartRateEntries.add(new Entry(x, heartRate, j));
                j++;
            }
            // Altitude and speed are always present; cadence and heart rate are added only when
            // the workout's averages are non-zero.
            Map<ChartDataType, List<Entry>> entries = new HashMap<>();
            entries.put(ChartDataType.ALTITUDE, preparerRef.get().altitudeEntries);
            entries.put(ChartDataType.SPEED, preparerRef.get().speedEntries);
            if (workout != null &&  workout.getAverageCadence() != null && workout.getAverageCadence() != 0.0) {
                entries.put(ChartDataType.CADENCE, preparerRef.get().cadenceEntries);
            }
            if (workout != null &&  workout.getAverageHeartRate() != null && workout.getAverageHeartRate() != 0.0) {
                entries.put(ChartDataType.HEART_RATE, preparerRef.get().heartRateEntries);
            }

            ChartResult result = new ChartResult(entries);
            // The field named maxSpeed carries the altitude scale factor; dividing a plotted
            // altitude by it gives the real altitude.
            result.setMaxSpeed(scaleMax);
            return result;
        }

        @Override
        protected void onPostExecute(ChartResult result) {
            super.onPostExecute(result);
            // Runs on the main thread. If the preparer has been collected, the result is dropped
            // and no callback fires.
            if (preparerRef.get() != null) {
                if (result != null)
                    preparerRef.get().callback.onChartDataReady(result);
                else
                    preparerRef.get().callback.onChartDataError();
            }
        }
    }
}
