package co.alreza.app.model.socket.message;

import co.alreza.app.model.jsonmodel.response.Elevation.Location;

import com.google.gson.annotations.Expose;

/**
 * One rider's live state in a group ride, as broadcast on the event channel. Speed is in km/h and
 * the distance to the finish zone in km; unset values stay null and are left out of the JSON.
 */
public class RideInfo {

    @Expose
    private String userId;

    @Expose
    private Location location;

    @Expose
    private Double speed;

    @Expose
    private Double distanceToFinishZone;

    @Expose
    private boolean offline;

    public RideInfo() {
    }

    /**
     * Copies the shared fields only; the location object itself is shared with the source.
     */
    public RideInfo(RideInfo rideInfo) {
        this.userId = rideInfo.userId;
        this.location = rideInfo.location;
        this.speed = rideInfo.speed;
        this.distanceToFinishZone = rideInfo.distanceToFinishZone;
        this.offline = rideInfo.offline;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public Double getDistanceToFinishZone() {
        return distanceToFinishZone;
    }

    public void setDistanceToFinishZone(double distanceToFinishZone) {
        this.distanceToFinishZone = distanceToFinishZone;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }
}
