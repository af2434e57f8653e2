/*
 * Smooths GPS altitude into a steadier elevation figure and reports it through CallBack. After
 * startListening() registers it with VDLocationManager, each fix that has an altitude is processed
 * while not paused. It is averaged with the last published value and its slope is checked against
 * the anchor, the fix of the last publication. If the slope is gentle enough, it joins a window of
 * up to five samples whose mean is published and becomes the new reference.
 */
package co.alreza.app.model.elevation;

import android.location.Location;

import co.alreza.app.model.manager.VDLocationListener;
import co.alreza.app.model.manager.VDLocationManager;

import java.util.ArrayList;
import java.util.List;

public class ElevationOptimizer implements VDLocationListener {
    private CallBack callback;

    private Location anchorLocation;
    private Location currentLocation;
    private float lastAltitude = -999;
    private float distanceSinceAnchor;


    private List<Float> altitudeSamples = new ArrayList<>();
    private int maxSampleCount;

    private boolean paused = false;

    public ElevationOptimizer(CallBack callback) {
        this.callback = callback;
        initDefaults();
    }

    public void startListening() {
        VDLocationManager.getInstance().addListener(this);
    }

    public void stopListening() {
        VDLocationManager.getInstance().removeListener(this);
    }

    public void release() {

    }

    private void initDefaults() {
        maxSampleCount = 5;
    }

    public void reset() {
        // Restores the starting altitude reference and empties the sample window; the anchor
        // location is not cleared.
        lastAltitude = -999;
        altitudeSamples.clear();
        distanceSinceAnchor = 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored even while paused, so it is the current one when processing resumes.
        currentLocation = location;
        if (!this.paused) {
            processAltitude();
        }
    }

    private void processAltitude() {
        if (currentLocation.hasAltitude()) {
            if (anchorLocation == null) {
                anchorLocation = currentLocation;
                lastAltitude = (float) anchorLocation.getAltitude();
            }
            updateAltitude((float) currentLocation.getAltitude());
        }
    }

    private void updateAltitude(float altitude) {
        float distanceToAnchor = anchorLocation.distanceTo(currentLocation);
        // Halves the jump from the last published value: with 100 m last and a reading of 104 m,
        // the smoothed value is 102 m.
        float smoothAltitude = (altitude + lastAltitude) / 2;
        distanceSinceAnchor = distanceToAnchor;
        // The halved rise over the straight distance to the anchor: 2 m over 20 m gives 10%, which
        // is accepted, while 2 m over 10 m gives 20%, which is rejected.
        float slopePercent = Math.abs(smoothAltitude - lastAltitude) / distanceSinceAnchor * 100;
        // An implausibly steep slope is rejected like any slope of 15% or more; the anchor stays
        if (slopePercent > 40) {
            distanceSinceAnchor -= distanceToAnchor;
        }
        // Between 15% and 40% nothing is published either; the anchor stays, so the next fix is
        // judged over its full distance from the anchor.
        if (isSlopeAcceptable(slopePercent)) {
            if (altitudeSamples.size() < maxSampleCount) {
                altitudeSamples.add(smoothAltitude);
                publishAltitude(averageAltitude());
                distanceSinceAnchor = 0;
            } else {
                // With five samples already held, the newest is appended and the oldest dropped,
                // so the mean covers the last five accepted values.
                altitudeSamples.add(smoothAltitude);
                altitudeSamples.remove(0);
                publishAltitude(averageAltitude());
                distanceSinceAnchor = 0;
            }
        }
    }

    private float averageAltitude() {
        float average = 0;
        for (Float sample : altitudeSamples) {
            average += sample;
        }
        // Only called right after a sample is added, so the list is never empty here.
        return average / altitudeSamples.size();
    }

    private void publishAltitude(float avgAltitude) {
        lastAltitude = avgAltitude;
        // Moving the anchor to this fix means the next slope is measured from here.
        anchorLocation = currentLocation;
        // The int cast truncates toward zero, so an average of 101.9 m is reported as 101.
        callback.onAltitudeChanged((int) lastAltitude);
    }

    private boolean isSlopeAcceptable(double slope) {
        return slope < 15;
    }

    public static interface CallBack {
        void onAltitudeChanged(int altitude);

    }
}
