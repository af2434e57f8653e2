/*
 * Holds one location fix of a workout as a plain entity that LocationDataDao writes to and reads
 * from the LOCATION_DATA table. Every field is a boxed type, so each can be null and is then
 * stored as SQL NULL. The fix belongs to its workout through workoutId. Through that id and its
 * own timestamp, it is tied to at most one ChartData sample.
 */
package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;

/**
 * One recorded location fix of a workout.
 */
public class LocationData {

    /**
     * Null until the row is inserted; LocationDataDao then sets it to the new row id.
     */
    private Long id;
    private Integer altitude;
    private Double latitude;
    private Double longitude;
    private Double speed;
    private Integer timeOffset;
    private Long timestamp;
    private Boolean paused;
    private String workoutId;

    public LocationData() {
    }

    /**
     * The argument order matches the column order that LocationDataDao.readEntity reads, from
     * index 0 (id) through 8 (workoutId).
     */
    public LocationData(Long id, Integer altitude, Double latitude, Double longitude, Double speed, Integer timeOffset, Long timestamp, Boolean paused, String workoutId) {
        this.id = id;
        this.altitude = altitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.timeOffset = timeOffset;
        this.timestamp = timestamp;
        this.paused = paused;
        this.workoutId = workoutId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAltitude() {
        return altitude;
    }

    public void setAltitude(Integer altitude) {
        this.altitude = altitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Integer getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(Integer timeOffset) {
        this.timeOffset = timeOffset;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getPaused() {
        return paused;
    }

    public void setPaused(Boolean paused) {
        this.paused = paused;
    }

    public String getWorkoutId() {
        return workoutId;
    }

    public void setWorkoutId(String workoutId) {
        this.workoutId = workoutId;
    }


    /**
     * The chart sample of the same workout whose locationTimestamp is this fix's timestamp, or null.
     */
    public ChartData getChartDataByTimestamp() {
        // Both conditions must match. limit(1) keeps unique() from failing when several samples
        // share the same workout and timestamp; in that case one of them is returned.
        return VDDbHelper.getChartDataDao().queryBuilder()
                .where(ChartDataDao.Properties.workoutId.eq(workoutId),
                        ChartDataDao.Properties.locationTimestamp.eq(timestamp)).limit(1).unique();
    }
}
