/*
 * Extends RideInfo with per-teammate display and progress data: avatar, name, distance away,
 * ranking, paused state, ride status and path progress. The constructor starts an entry from a
 * SimpleUser with zero progress, and the setters update it after that. Equality is by user id
 * alone, so list operations such as contains or indexOf find a teammate whatever its other values.
 * getRideInfo turns the entry back into a plain RideInfo.
 */
package co.alreza.app.model.socket.message;

import co.alreza.app.model.dao.SimpleUser;

public class TeammateInfo extends RideInfo {

    /**
     * Values stored in rideStatus; a new entry starts as ON_GOING.
     */
    public static final int COMPLETED = 0;
    public static final int ON_GOING = 1;
    public static final int ABORT_MISSION = 2;

    private String avatarKey;

    private String fullName;

    private double distanceAway;

    private int ranking;

    private boolean isPaused;

    private int rideStatus = ON_GOING;

    private long lastUpdateTime;

    private long arrivedTime;

    private double distanceAfterFirstPointOnPath;

    private int timeAfterFirstPointOnPath;

    private double distanceOnPath;

    private String avatarId;

    /**
     * distanceToFinishZone is the only progress value taken from the caller. Speed, path distance,
     * distance away and time after the first path point start at 0, and ranking starts at 1.
     */
    public TeammateInfo(SimpleUser user, double distanceToFinishZone) {
        avatarKey = user.getUserAvatarKey();
        avatarId = user.getAvatarId();
        fullName = user.getFullName();
        distanceAway = 0;
        ranking = 1;
        setUserId(user.getUserId());
        setDistanceOnPath(0);
        setDistanceToFinishZone(distanceToFinishZone);
        setSpeed(0);
        setTimeAfterFirstPointOnPath(0);
        distanceOnPath = 0;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public String getAvatarKey() {
        return avatarKey;
    }

    public void setAvatarKey(String avatarKey) {
        this.avatarKey = avatarKey;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public double getDistanceAway() {
        return distanceAway;
    }

    public void setDistanceAway(double distanceAway) {
        this.distanceAway = distanceAway;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    @Override
    public boolean equals(Object obj) {

        // Compares only user ids, so two entries for the same user with different progress are
        // equal. This entry's user id must be non-null, because equals is called on it.
        if (obj != null && obj instanceof TeammateInfo) {
            TeammateInfo teammateInfo = (TeammateInfo) obj;
            return getUserId().equals(teammateInfo.getUserId());
        }

        return false;
    }

    public RideInfo getRideInfo() {

        // Returns a new RideInfo built from this object through RideInfo's constructor, so
        // changing the result does not change this entry.
        RideInfo rideInfo = new RideInfo(this);
        return rideInfo;
    }

    public int getRideStatus() {
        return rideStatus;
    }

    public void setRideStatus(int rideStatus) {
        this.rideStatus = rideStatus;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getArrivedTime() {
        return arrivedTime;
    }

    public void setArrivedTime(long arrivedTime) {
        this.arrivedTime = arrivedTime;
    }

    public double getDistanceAfterFirstPointOnPath() {
        return distanceAfterFirstPointOnPath;
    }

    public void setDistanceAfterFirstPointOnPath(double distanceAfterFirstPointOnPath) {
        this.distanceAfterFirstPointOnPath = distanceAfterFirstPointOnPath;
    }

    public int getTimeAfterFirstPointOnPath() {
        return timeAfterFirstPointOnPath;
    }

    public void setTimeAfterFirstPointOnPath(int timeAfterFirstPointOnPath) {
        this.timeAfterFirstPointOnPath = timeAfterFirstPointOnPath;
    }

    public double getDistanceOnPath() {
        return distanceOnPath;
    }

    public void setDistanceOnPath(double distanceOnPath) {
        this.distanceOnPath = distanceOnPath;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }
}
