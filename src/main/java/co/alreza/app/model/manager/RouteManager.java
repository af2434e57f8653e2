/*
 * Matches incoming GPS fixes against a stored route and keeps three paths for listeners: points
 * recorded for the workout, the part of the route already passed, and the part still ahead. start
 * loads the route, densifies it to 20 m steps, reloads recorded points and restores progress and
 * distances saved in Preferences; matchLocation is then called once per fix. Each fix is classed
 * as on route, overshooting or off route, and short buffers keep a single stray fix from being
 * recorded or trimming the route. Accepted points get interpolated timestamps, the route is
 * trimmed from the front, and distance, progress and start time are written to Preferences so a
 * restart can resume.
 */
package co.alreza.app.model.manager;

import android.location.Location;

import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.PolyUtil;
import co.alreza.app.common.utils.SphericalUtil;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.LocationDataDao;
import co.alreza.app.model.dao.Route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RouteManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile RouteManager instance;

    private boolean finished;

    /**
     * Despite its name, after each matchLocation call this holds the previous raw fix, used as the
     * interpolation origin while nothing has been snapped yet.
     */
    private Location firstLocation;
    /**
     * Last accepted fix moved onto its matched route point; origin for estimateLocations and for
     * the plausible-distance check in estimateTimeAt.
     */
    private Location snappedLocation;
    /**
     * Route still ahead, trimmed from the front as the rider advances, so indices into it are
     * relative to the current start, not the full route.
     */
    private List<LatLng> routePoints;
    private List<LatLng> passedPoints;
    private List<LatLng> recordedPoints;
    /**
     * Off-route fixes held back until the third consecutive one releases them all.
     */
    private List<LatLng> pendingPoints;
    /**
     * Fixes that matched too far ahead to be plausible; released once more than two pile up or the
     * rider moves back.
     */
    private List<LatLng> offRoutePoints;

    private LatLng finishPoint;
    /**
     * Set once to 40% of the densified route's point count and not recomputed as routePoints
     * shrinks; matches at or past it count as off route.
     */
    private int maxIndex;
    /**
     * Matches at or below this index are discarded, so index 0 is ignored while it stays 0.
     */
    private int minIndex;

    /**
     * Sum of all trim offsets, i.e. the absolute index in the full densified route of routePoints'
     * first element; persisted for restoreProgress.
     */
    private int routeProgress;
    /**
     * Length added by addDistance; zero means nothing accepted yet, which isOnTrack treats as
     * accept-any.
     */
    private double totalDistance = 0.0;
    /**
     * -1 means unknown, in which case loadRoute fills it from the route's stored distance.
     */
    private double remainingDistance = -1;

    private long startTime = 0L;
    /**
     * Consecutive fixes with no usable route index; above 2, matchPoints records raw fixes.
     */
    private int outOfRouteCount = 0;

    private Set<RouteManagerListener> listeners = new HashSet<>();

    private RouteManager() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static RouteManager getInstance() {
        if (instance == null) {
            synchronized (RouteManager.class) {
                if (instance == null) {
                    instance = new RouteManager();
                }
            }
        }
        return instance;
    }

    public void addListener(RouteManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RouteManagerListener listener) {
        listeners.remove(listener);
    }

    public void notifyAllListeners() {
        notifyRecordedChanged();
        notifyRemainingChanged();
        notifyPassedChanged();
    }

    public boolean isReady() {
        return routePoints != null && recordedPoints != null;
    }

    /* Internal Logic */

    void reset() {
        // Clears the listener set too, so observers must register again after a reset.
        finished = false;
        snappedLocation = null;
        firstLocation = null;
        routePoints = null;
        passedPoints = null;
        recordedPoints = null;
        outOfRouteCount = 0;
        totalDistance = 0;
        maxIndex = 0;
        minIndex = 0;
        remainingDistance = -1;
        listeners.clear();
    }

    /**
     * Saved distances are read before loadRoute, which derives remainingDistance only when the
     * saved value is -1, and restoreProgress needs the routePoints loadRoute builds.
     */
    public void start(String routeId, String workoutId) {
        totalDistance = Preferences.getRouteManagerDistanceOnPath();
        remainingDistance = Preferences.getRouteManagerDistanceToFinishZone();
        loadRoute(routeId);
        loadRecordedPoints(workoutId);
        restoreProgress();
    }

    private void loadRoute(String routeId) {
        // Falls back to TripUtils when the route isn't in the local database, then saves it so
        // later starts find it locally.
        Route route = VDDbHelper.getRouteDao().load(routeId);
        if (route == null) {
            route = TripUtils.loadRoute(routeId);
            route.save();
        }
        routePoints = buildRoutePoints(route);
        // Example: a densified route of 101 points gives maxIndex 40.
        maxIndex = (int) (routePoints.size() * 0.4);
        passedPoints = new ArrayList<>();
        finishPoint = routePoints.get(routePoints.size() - 1);
        pendingPoints = new ArrayList<>();
        offRoutePoints = new ArrayList<>();
        if (remainingDistance == -1) {
            remainingDistance = route.getDistance() * 1000;
        }
    }

    /**
     * The loop bound is re-read after each insert and the new point becomes the next begin, so a
     * long segment is split repeatedly: a 50 m segment gets points at 20 m and 40 m, leaving a 10
     * m final step.
     */
    private List<LatLng> buildRoutePoints(Route route) {
        List<LatLng> points = PolyUtil.decode(route.getEncodedPath());
        for (int i = 0; i < points.size() - 1; i++) {
            LatLng begin = points.get(i);
            LatLng end = points.get(i + 1);
            if (SphericalUtil.computeDistanceBetween(begin, end) > 20) {
                LatLng newPoint = SphericalUtil.computeOffset(begin, 20, SphericalUtil.computeHeading(begin, end));
                points.add(i + 1, newPoint);
            }
        }
        return points;
    }

    /**
     * Rebuilds the recorded path from the workout's stored fixes in timestamp order, skipping rows
     * missing a latitude or longitude.
     */
    private void loadRecordedPoints(String workoutId) {
        recordedPoints = new ArrayList<>();
        List<LocationData> locationList =
                VDDbHelper.getLocationDataDao().queryBuilder()
                        .where(LocationDataDao.Properties.workoutId.eq(workoutId))
                        .orderAsc(LocationDataDao.Properties.timestamp)
                        .list();
        if (locationList != null && locationList.size() > 0) {
            for (LocationData locationData : locationList) {
                Double latitude = locationData.getLatitude();
                Double longitude = locationData.getLongitude();
                if (latitude != null && longitude != null) {
                    LatLng point = new LatLng(latitude, longitude);
                    recordedPoints.add(point);
                }
            }
        }
        notifyRecordedChanged();
    }

    /**
     * Index routeProgress ends up in both lists: with progress 5, passed holds points 0–5 and the
     * route ahead starts at old point 5; a negative saved value leaves the route whole.
     */
    private void restoreProgress() {
        // restore progress
        routeProgress = Preferences.getRouteManagerLastIndex();
        startTime = Preferences.getGroupRideOnPathStartTime();
        if (routeProgress > -1) {
            passedPoints = new ArrayList<>(routePoints.subList(0, routeProgress + 1));
            routePoints = new ArrayList<>(routePoints.subList(routeProgress, routePoints.size()));
            notifyRemainingChanged();
            notifyPassedChanged();
        }
    }

    /**
     * Returns the accepted points as timestamped Locations, or null when nothing was accepted: no
     * route, the fix went into a buffer, or it matched the first segment.
     */
    List<Location> matchLocation(Location location) {
        if (location == null) {
            return null;
        }

        if (routePoints == null) {
            return null;
        }

        if (firstLocation == null) {
            firstLocation = location;
        }

        LatLng point = LocationUtils.toLatLng(location);
        // Matched against the current, already trimmed routePoints with a 20 tolerance;
        // matchPoints treats any negative result as off route.
        int indexOnRoute = PolyUtil.indexOnPath(point, routePoints, true, 20);

        // matchPoints sees the raw index and may move minIndex, so the filter below uses the new
        // bound: a fix buffered as overshoot sets minIndex to its own index and is discarded here.
        List<LatLng> pointsWithOffset = matchPoints(point, indexOnRoute, location);

        // A -1 index makes snapping, trimming and progress skip this fix and makes updateDistance
        // add the straight gap to the route.
        if (indexOnRoute > maxIndex || indexOnRoute <= minIndex) {
            indexOnRoute = -1;
        }

        List<Location> locationList = null;
        if (pointsWithOffset != null && pointsWithOffset.size() > 0) {
            appendRecordedPoints(pointsWithOffset);
            locationList = estimateLocations(pointsWithOffset, location);
            // Snapping precedes trimming because indexOnRoute refers to routePoints before they
            // are cut; updateDistance then measures the trimmed route.
            snapToRoutePoint(location, indexOnRoute);
            trimPassedPoints(indexOnRoute);
            updateDistance(point, indexOnRoute);
            advanceProgress(indexOnRoute);
        }
        // Checked on every fix, including buffered ones, so arrival is caught even when no points
        // were recorded.
        if (!finished && isNearFinish(location)) {
            finish();
        }
        firstLocation = location;

        return locationList;
    }

    /**
     * Remaining distance is the length of the route ahead plus, when the fix wasn't accepted on
     * the route, the straight gap from the fix to the route's first point.
     */
    private void updateDistance(LatLng point, int indexOnRoute) {
        remainingDistance = SphericalUtil.computeLength(routePoints);
        if (indexOnRoute < 0 && routePoints.size() > 0) {
            remainingDistance += SphericalUtil.computeDistanceBetween(point, routePoints.get(0));
        }
        VDLog.logInfo("DistanceToFinishZone", String.valueOf(remainingDistance));
        Preferences.setRouteManagerDistanceToFinishZone(remainingDistance);
    }

    /**
     * Spreads the time between origin and current fix over cumulative distance at constant speed.
     * Example: origin at 0 ms, 10 m to the first point, 20 m more to the second, fix at 3000 ms:
     * acc is [10, 30], speed 0.01 m/ms, times 1000 and 3000 ms.
     */
    private List<Location> estimateLocations(List<LatLng> pointWithOffset, Location currentLocation) {
        List<Location> list = new ArrayList<>();
        double[] acc = new double[pointWithOffset.size()];
        Location previousLocation;
        if (snappedLocation == null) {
            previousLocation = firstLocation;
        } else {
            previousLocation = snappedLocation;
        }

        long newLocationTime = currentLocation.getTime();
        int index = 0;
        double totalDistance = 0;
        if (pointWithOffset.size() > 1) {
            acc[0] = Math.round(SphericalUtil.computeDistanceBetween(pointWithOffset.get(0), LocationUtils.toLatLng(previousLocation)));
            totalDistance += acc[0];
            int count = 0;
            LatLng last = pointWithOffset.get(0);
            // The first pass adds 0 for point 0 against itself, so acc[i] is the rounded distance
            // from the origin through point i.
            for (LatLng latLng : pointWithOffset) {
                double distance = Math.round(SphericalUtil.computeDistanceBetween(last, latLng));
                totalDistance += distance;
                acc[count] = totalDistance;
                count++;
                last = latLng;
            }
        } else {
            // With one point, speed is 0/0 = NaN and (long)(0/NaN) is 0, so the point keeps the
            // origin's time, which is the current fix's time.
            acc[0] = 0;
            previousLocation = currentLocation;
        }
        double speed = totalDistance / (newLocationTime - previousLocation.getTime());
        for (LatLng latLng : pointWithOffset) {
            Location location = new Location(previousLocation);
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            location.setTime(previousLocation.getTime() + (long) (acc[index] / speed));
            list.add(location);
            index++;
        }

        return list;
    }

    /**
     * A match strictly between 0 and maxIndex is checked with isOnTrack: plausible ones add the
     * route points up to the match, implausible ones are buffered as overshoot. Any other index is
     * off route and waits in pendingPoints. Returns null or an empty list when nothing should be
     * recorded yet.
     */
    private List<LatLng> matchPoints(LatLng point, int indexOnRoute, Location originalLocation) {
        List<LatLng> pointsWithOffScreen = null;
        // The first segment records nothing and leaves counters and buffers unchanged.
        if (indexOnRoute == 0) {
            return null;
        } else if (indexOnRoute > 0 && indexOnRoute < maxIndex) {
            pointsWithOffScreen = new ArrayList<>();
            List<LatLng> offScreenPoints = copyRouteUpTo(indexOnRoute);
            double offScreenDistance = SphericalUtil.computeLength(offScreenPoints);
            if (isOnTrack(indexOnRoute, originalLocation, offScreenDistance)) {
                // After more than two off-route fixes only the raw fix is recorded instead of
                // filling in route points.
                if (outOfRouteCount > 2) {
                    pointsWithOffScreen.add(point);
                } else {
                    // For the first recorded point only the matched route point is added; the
                    // early return adds no distance and clears no buffers.
                    if (recordedPoints.size() == 0) {
                        LatLng startPoint = routePoints.get(indexOnRoute);
                        pointsWithOffScreen.add(startPoint);
                        return pointsWithOffScreen;
                    }
                    addDistance(offScreenDistance);
                    pointsWithOffScreen.addAll(offScreenPoints);
                }
                minIndex = 0;
                clearPending();
            } else {
                if (indexOnRoute < minIndex) {
                    // user is going backwards, reset overshot
                    pointsWithOffScreen.addAll(offRoutePoints);
                    pointsWithOffScreen.add(point);
                    minIndex = indexOnRoute;
                } else if (offRoutePoints.size() > 2) {
                    // off route and it's out of bound for a short time, put it on screen
                    pointsWithOffScreen.addAll(offRoutePoints);
                    pointsWithOffScreen.add(point);
                    double distance = SphericalUtil.computeLength(pointsWithOffScreen);
                    addDistance(distance);
                    minIndex = 0;
                } else {
                    // off route but in bound, count overshot
                    offRoutePoints.add(point);
                    // Remembering the index discards this fix in matchLocation and rejects later
                    // matches at or below it until a branch resets minIndex to 0.
                    minIndex = indexOnRoute;
                }
                clearPending();
            }
        } else {
            // Off route means a negative index or one at or past maxIndex.
            outOfRouteCount++;
            if (outOfRouteCount > 2) {
                pointsWithOffScreen = new ArrayList<>();
                if (pendingPoints.size() > 0) {
                    pointsWithOffScreen.addAll(pendingPoints);
                    pendingPoints.clear();
                }
                pointsWithOffScreen.add(point);
                minIndex = 0;
            } else {
                pendingPoints.add(point);
            }
        }

        if (pointsWithOffScreen != null && pointsWithOffScreen.size() > 0) {
            clearOffRoute();
        }

        return pointsWithOffScreen;
    }

    private void clearPending() {
        outOfRouteCount = 0;
        pendingPoints.clear();
    }

    private void clearOffRoute() {
        offRoutePoints.clear();
    }

    private void appendRecordedPoints(List<LatLng> pointsWithOffScreen) {
        recordedPoints.addAll(pointsWithOffScreen);
        notifyRecordedChanged();
    }

    /**
     * Points before indexOnRoute move to passed and point indexOnRoute becomes the first route
     * point; 30 points trimmed at index 4 leave 26 ahead.
     */
    private void trimPassedPoints(int indexOnRoute) {
        if (indexOnRoute > 0 && routePoints.size() > 0) {
            ArrayList<LatLng> newRoutePoints = new ArrayList<>(routePoints.subList(indexOnRoute, routePoints.size()));
            ArrayList<LatLng> newPassedPoints = new ArrayList<>(routePoints.subList(0, indexOnRoute));

            this.routePoints = newRoutePoints;
            passedPoints.addAll(newPassedPoints);

            notifyPassedChanged();
            notifyRemainingChanged();
        }
    }

    /**
     * Arrival needs both fewer than 5 route points left and a fix within 20 m of the final point.
     */
    private boolean isNearFinish(Location location) {
        return routePoints.size() < 5 && SphericalUtil.computeDistanceBetween(LocationUtils.toLatLng(location), finishPoint) <= 20;
    }

    private void snapToRoutePoint(Location location, int indexOnRoute) {
        if (indexOnRoute > -1) {
            snappedLocation = new Location(location);
            LatLng point = routePoints.get(indexOnRoute);
            snappedLocation.setLatitude(point.latitude);
            snappedLocation.setLongitude(point.longitude);
        }
    }

    private void addDistance(double offScreenDistance) {
        totalDistance += offScreenDistance;
        Preferences.setRouteManagerDistanceOnPath(totalDistance);
    }

    /**
     * Adding the trim offset keeps routeProgress an index into the full densified route; the first
     * forward move also stamps and persists the start time.
     */
    private void advanceProgress(int indexOnRoute) {
        if (indexOnRoute > 0) {
            if (startTime == 0L) {
                startTime = System.currentTimeMillis();
                Preferences.setGroupRideOnPathStartTime(startTime);
            }
            routeProgress += indexOnRoute;
            Preferences.setRouteManagerLastIndex(routeProgress);
        }
    }

    private void finish() {
        routePoints.clear();
        remainingDistance = 0;
        finished = true;
    }

    boolean isFinished() {
        return finished;
    }

    double getTotalDistance() {
        return totalDistance;
    }

    double getRemainingDistance() {
        return remainingDistance;
    }

    /**
     * Counts from the first forward move along the route, or from the persisted start time after a
     * restart.
     */
    int getElapsedSeconds() {
        return startTime == 0 ? 0 : Utils.millisToSeconds(System.currentTimeMillis() - startTime);
    }

    /* Notifier */

    private void notifyRecordedChanged() {
        // Listeners get the live list, not a copy, so later in-place appends show up in it.
        for (RouteManagerListener listener : listeners) {
            listener.onRecordedPathChanged(recordedPoints);
        }
    }

    private void notifyRemainingChanged() {
        for (RouteManagerListener listener : listeners) {
            listener.onRemainingPathChanged(routePoints);
        }
    }

    private void notifyPassedChanged() {
        for (RouteManagerListener listener : listeners) {
            listener.onPassedPathChanged(passedPoints);
        }
    }

    /* Utils */

    private boolean isOnTrack(int indexOnRoute, Location location, double offScreenDistance) {
        // Before any distance is recorded every positive match passes; afterwards the covered
        // route length must not exceed estimateTimeAt's allowance.
        return totalDistance == 0
                ? indexOnRoute > 0
                : offScreenDistance <= estimateTimeAt(indexOnRoute, location);
    }

    private List<LatLng> copyRouteUpTo(int indexOnRoute) {
        return new ArrayList<>(routePoints.subList(0, indexOnRoute + 1));
    }

    // roughly 10km/h
    private static final double AVERAGE_SPEED = 0.002777778;

    /**
     * Returns a distance in metres: straight distance from the last snap to the matched point plus
     * what 10 km/h (10000 m / 3600000 ms) covers in the elapsed time. Example: 50 m and 10000 ms
     * give ceil(50 + 27.8) = 78 m. Without a snap it returns 0.
     */
    private double estimateTimeAt(int indexOnRoute, Location location) {
        if (snappedLocation == null) {
            return 0;
        }
        // m
        double closestDistance = SphericalUtil.computeDistanceBetween(LocationUtils.toLatLng(snappedLocation), routePoints.get(indexOnRoute));
        // ms
        double duration = location.getTime() - snappedLocation.getTime();
        // Zero elapsed time makes the product NaN, and offScreenDistance <= NaN is false, so the
        // match is treated as off track.
        double averageSpeed = closestDistance / duration;
        // m/ms
        double speed = averageSpeed + AVERAGE_SPEED;
        return Math.ceil(speed * duration);
    }

}
