package co.alreza.app.model.socket.message;

import co.alreza.app.model.jsonmodel.response.Elevation.Location;

/**
 * What one rider broadcasts to the event channel during a group ride: position, speed,
 * kilometres left to the finish zone, and whether the rider went offline. Speed and distance are
 * null when a message leaves them out.
 */
public class RideInfo {

    private String userId;

    private Location location;

    private Double speed;

    private Double distanceToFinishZone;

    private boolean offline;

    public RideInfo() {
    }

    /**
     * Copies only the broadcast fields, so a subclass instance becomes a plain RideInfo.
     */
    public RideInfo(RideInfo rideInfo) {
        userId = rideInfo.userId;
        location = rideInfo.location;
        speed = rideInfo.speed;
        distanceToFinishZone = rideInfo.distanceToFinishZone;
        offline = rideInfo.offline;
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
