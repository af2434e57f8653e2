/*
 * Holds one CHART_DATA row and reaches the database through VDDbHelper's DAO accessors, both for
 * itself and for LocationData. save writes the sample through ChartDataDao.insertOrReplace.
 * getLocationDataByWorkoutIdAndTime queries LocationDataDao on workoutId and locationTimestamp
 * together. Every field is boxed and may be null.
 */
package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;

/**
 * One sample of a workout's chart: speed, cadence and heart rate at a distance and time offset,
 * tied to the location recorded at locationTimestamp.
 */
public class ChartData {

    /**
     * When this is null at insert time, ChartDataDao fills it in with the new row id.
     */
    private Long id;
    private Double speed;
    private Integer cadence;
    private Double heartRate;
    private Double distance;
    private Integer timeOffset;
    /**
     * Matched against LocationData.timestamp to find this sample's location.
     */
    private Long locationTimestamp;
    private String workoutId;

    public ChartData() {
    }

    public ChartData(Long id, Double speed, Integer cadence, Double heartRate, Double distance, Integer timeOffset, Long locationTimestamp, String workoutId) {
        this.id = id;
        this.speed = speed;
        this.cadence = cadence;
        this.heartRate = heartRate;
        this.distance = distance;
        this.timeOffset = timeOffset;
        this.locationTimestamp = locationTimestamp;
        this.workoutId = workoutId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Integer getCadence() {
        return cadence;
    }

    public void setCadence(Integer cadence) {
        this.cadence = cadence;
    }

    public Double getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Double heartRate) {
        this.heartRate = heartRate;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(Integer timeOffset) {
        this.timeOffset = timeOffset;
    }

    public Long getLocationTimestamp() {
        return locationTimestamp;
    }

    public void setLocationTimestamp(Long locationTimestamp) {
        this.locationTimestamp = locationTimestamp;
    }

    public String getWorkoutId() {
        return workoutId;
    }

    public void setWorkoutId(String workoutId) {
        this.workoutId = workoutId;
    }


    /**
     * The distance, or 0 when the sample has none.
     */
    public Double getNonNullDistance() {
        // The conditional unboxes distance to a double, so the result is 0.0 when distance is null
        // and otherwise the same value boxed again.
        return distance == null ? 0 : distance;
    }

    /**
     * The location of the same workout recorded at this sample's locationTimestamp, or null.
     */
    public LocationData getLocationDataByWorkoutIdAndTime() {
        // limit(1) keeps unique() to a single row even when several locations of the workout share
        // the timestamp; when none match, the result is null.
        return VDDbHelper.getLocationDataDao().queryBuilder()
                .where(LocationDataDao.Properties.workoutId.eq(workoutId),
                        LocationDataDao.Properties.timestamp.eq(locationTimestamp)).limit(1).unique();
    }

    public void save() {
        // insertOrReplace overwrites any row with the same id; with id null a new row is added,
        // and its id is written back into this object.
        VDDbHelper.getChartDataDao().insertOrReplace(this);
    }
}
