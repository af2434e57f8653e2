/*
 * Holds one recorded ride as a greenDAO entity with Gson-mapped fields, and keeps the per-year
 * Summary rows in step with it. newWorkout builds a fresh instance with zeroed counters and dirty
 * set, and the Plus1 and add methods accumulate stats during the ride. saveAndUpdateSummary then
 * adjusts the Summary row for the end time's year before save writes the row. Location and chart
 * child rows are loaded lazily through the attached DaoSession; deleteWorkoutAndRelatedData
 * removes them together with the workout and then posts a WorkoutUpdateEvent. delete, update,
 * refresh and the lazy lists need __setDaoSession to have attached a session first, whereas save
 * and the summary logic go through VDDbHelper.
 */
package co.alreza.app.model.dao;

import android.text.TextUtils;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.event.WorkoutUpdateEvent;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.DaoException;
import org.joda.time.DateTime;

public class Workout {
    private Integer aerobicCount;
    private Integer anaerobicCount;
    private Integer enduranceCount;
    private Integer thresholdCount;
    private Integer warmUpCount;
    private Double averageCadence;
    private Double averageHeartRate;
    private Double averageSpeed;
    private String bikeModel;
    private Integer calories;
    private Boolean chartDataSynced;
    /**
     * Gson reads and writes this field under the JSON key startTimestamp instead of the field
     * name; endDateTime below is mapped to endTimestamp the same way.
     */
    @SerializedName("startTimestamp")
    private DateTime startDateTime;
    /**
     * endDateTime picks both the summary year in updateSummary and the time-of-day default name in
     * getBasicName.
     */
    @SerializedName("endTimestamp")
    private DateTime endDateTime;
    /**
     * Read unboxed in saveAndUpdateSummary when dirty is false: a deleted copy of a workout that
     * is stored locally as not deleted makes the summary subtract it.
     */
    private Boolean deleted;
    /**
     * When true, save stamps updatedAt and saveAndUpdateSummary adds this workout to the summary
     * without looking up the local table; newWorkout starts it true.
     */
    private Boolean dirty;
    private Double distance;
    private Integer duration;
    private String id;
    private Boolean locationSynced;
    private Integer maxCadence;
    private Integer maxElevation;
    private Double maxHeartRate;
    private Double maxSpeed;
    private Integer minElevation;
    private String name;
    private String note;
    private String rideType;
    private Boolean saved;
    private Double temperatureMax;
    private Double temperatureMin;
    private Integer totalAscent;
    private Integer totalDescent;
    private Double totalCadenceRevolution;
    private Integer totalCadenceCount;
    private Double totalHeartRate;
    private String eventId;
    /**
     * Epoch milliseconds from System.currentTimeMillis, set by save only while dirty is true.
     */
    private Long updatedAt;
    private Boolean locationUploaded;
    private Boolean chartDataUploaded;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient WorkoutDao myDao;

    /**
     * Cached result of the first getLocationDataList call; null means not loaded yet or reset.
     */
    private List<LocationData> locationDataList;

    /**
     * Cached result of the first getChartDataList call; null means not loaded yet or reset.
     */
    private List<ChartData> chartDataList;

    /**
     * Leaves every field null, so the Plus1 and add methods would throw NullPointerException on
     * unboxing; newWorkout gives a ride that can accumulate stats.
     */
    public Workout() {
    }


    /**
     * Sets only the key; every stat stays null.
     */
    public Workout(String id) {
        this.id = id;
    }

    /**
     * Assigns every persisted field in declaration order with no defaults applied; the lazy child
     * lists and the session references stay unset.
     */
    public Workout(Integer aerobicCount, Integer anaerobicCount, Integer enduranceCount, Integer thresholdCount, Integer warmUpCount, Double averageCadence, Double averageHeartRate, Double averageSpeed, String bikeModel, Integer calories, Boolean chartDataSynced, DateTime startDateTime, DateTime endDateTime, Boolean deleted, Boolean dirty, Double distance, Integer duration, String id, Boolean locationSynced, Integer maxCadence, Integer maxElevation, Double maxHeartRate, Double maxSpeed, Integer minElevation, String name, String note, String rideType, Boolean saved, Double temperatureMax, Double temperatureMin, Integer totalAscent, Integer totalDescent, Double totalCadenceRevolution, Integer totalCadenceCount, Double totalHeartRate, String eventId, Long updatedAt, Boolean locationUploaded, Boolean chartDataUploaded) {
        this.aerobicCount = aerobicCount;
        this.anaerobicCount = anaerobicCount;
        this.enduranceCount = enduranceCount;
        this.thresholdCount = thresholdCount;
        this.warmUpCount = warmUpCount;
        this.averageCadence = averageCadence;
        this.averageHeartRate = averageHeartRate;
        this.averageSpeed = averageSpeed;
        this.bikeModel = bikeModel;
        this.calories = calories;
        this.chartDataSynced = chartDataSynced;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.deleted = deleted;
        this.dirty = dirty;
        this.distance = distance;
        this.duration = duration;
        this.id = id;
        this.locationSynced = locationSynced;
        this.maxCadence = maxCadence;
        this.maxElevation = maxElevation;
        this.maxHeartRate = maxHeartRate;
        this.maxSpeed = maxSpeed;
        this.minElevation = minElevation;
        this.name = name;
        this.note = note;
        this.rideType = rideType;
        this.saved = saved;
        this.temperatureMax = temperatureMax;
        this.temperatureMin = temperatureMin;
        this.totalAscent = totalAscent;
        this.totalDescent = totalDescent;
        this.totalCadenceRevolution = totalCadenceRevolution;
        this.totalCadenceCount = totalCadenceCount;
        this.totalHeartRate = totalHeartRate;
        this.eventId = eventId;
        this.updatedAt = updatedAt;
        this.locationUploaded = locationUploaded;
        this.chartDataUploaded = chartDataUploaded;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, so __throwIfDetached makes delete,
        // update, refresh and the lazy lists throw DaoException.
        myDao = daoSession != null ? daoSession.getWorkoutDao() : null;
    }

    public Integer getAerobicCount() {
        return aerobicCount;
    }

    public void setAerobicCount(Integer aerobicCount) {
        this.aerobicCount = aerobicCount;
    }

    public Integer getAnaerobicCount() {
        return anaerobicCount;
    }

    public void setAnaerobicCount(Integer anaerobicCount) {
        this.anaerobicCount = anaerobicCount;
    }

    public Integer getEnduranceCount() {
        return enduranceCount;
    }

    public void setEnduranceCount(Integer enduranceCount) {
        this.enduranceCount = enduranceCount;
    }

    public Integer getThresholdCount() {
        return thresholdCount;
    }

    public void setThresholdCount(Integer thresholdCount) {
        this.thresholdCount = thresholdCount;
    }

    public Integer getWarmUpCount() {
        return warmUpCount;
    }

    public void setWarmUpCount(Integer warmUpCount) {
        this.warmUpCount = warmUpCount;
    }

    public Double getAverageCadence() {
        return averageCadence;
    }

    public void setAverageCadence(Double averageCadence) {
        this.averageCadence = averageCadence;
    }

    public Double getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(Double averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public Double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(Double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getBikeModel() {
        return bikeModel;
    }

    public void setBikeModel(String bikeModel) {
        this.bikeModel = bikeModel;
    }

    public Integer getCalories() {
        return calories;
    }

    public void setCalories(Integer calories) {
        this.calories = calories;
    }

    public Boolean getChartDataSynced() {
        return chartDataSynced;
    }

    public void setChartDataSynced(Boolean chartDataSynced) {
        this.chartDataSynced = chartDataSynced;
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(DateTime startDateTime) {
        this.startDateTime = startDateTime;
    }

    public DateTime getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(DateTime endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getDirty() {
        return dirty;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getLocationSynced() {
        return locationSynced;
    }

    public void setLocationSynced(Boolean locationSynced) {
        this.locationSynced = locationSynced;
    }

    public Integer getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(Integer maxCadence) {
        this.maxCadence = maxCadence;
    }

    public Integer getMaxElevation() {
        return maxElevation;
    }

    public void setMaxElevation(Integer maxElevation) {
        this.maxElevation = maxElevation;
    }

    public Double getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(Double maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Integer getMinElevation() {
        return minElevation;
    }

    public void setMinElevation(Integer minElevation) {
        this.minElevation = minElevation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRideType() {
        return rideType;
    }

    public void setRideType(String rideType) {
        this.rideType = rideType;
    }

    public Boolean getSaved() {
        return saved;
    }

    public void setSaved(Boolean saved) {
        this.saved = saved;
    }

    public Double getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(Double temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public Double getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(Double temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public Integer getTotalAscent() {
        return totalAscent;
    }

    public void setTotalAscent(Integer totalAscent) {
        this.totalAscent = totalAscent;
    }

    public Integer getTotalDescent() {
        return totalDescent;
    }

    public void setTotalDescent(Integer totalDescent) {
        this.totalDescent = totalDescent;
    }

    public Double getTotalCadenceRevolution() {
        return totalCadenceRevolution;
    }

    public void setTotalCadenceRevolution(Double totalCadenceRevolution) {
        this.totalCadenceRevolution = totalCadenceRevolution;
    }

    public Integer getTotalCadenceCount() {
        return totalCadenceCount;
    }

    public void setTotalCadenceCount(Integer totalCadenceCount) {
        this.totalCadenceCount = totalCadenceCount;
    }

    public Double getTotalHeartRate() {
        return totalHeartRate;
    }

    public void setTotalHeartRate(Double totalHeartRate) {
        this.totalHeartRate = totalHeartRate;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getLocationUploaded() {
        return locationUploaded;
    }

    public void setLocationUploaded(Boolean locationUploaded) {
        this.locationUploaded = locationUploaded;
    }

    public Boolean getChartDataUploaded() {
        return chartDataUploaded;
    }

    public void setChartDataUploaded(Boolean chartDataUploaded) {
        this.chartDataUploaded = chartDataUploaded;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<LocationData> getLocationDataList() {
        // The query runs outside the lock and the lock re-checks null. If two threads load at
        // once, only the first result is stored and both callers return that same list instance.
        if (locationDataList == null) {
            // Checks myDao, but daoSession is assigned together with it in __setDaoSession, so the
            // next line can rely on it.
            __throwIfDetached();
            LocationDataDao targetDao = daoSession.getLocationDataDao();
            // The loaded list is a snapshot: rows added to the table later are not seen until
            // resetLocationDataList clears the cache.
            List<LocationData> locationDataListNew = targetDao._queryWorkout_LocationDataList(id);
            synchronized (this) {
                if (locationDataList == null) {
                    locationDataList = locationDataListNew;
                }
            }
        }
        return locationDataList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetLocationDataList() {
        // Uses the same monitor as the store in getLocationDataList; the next get call re-runs the
        // query.
        locationDataList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ChartData> getChartDataList() {
        if (chartDataList == null) {
            __throwIfDetached();
            ChartDataDao targetDao = daoSession.getChartDataDao();
            // Same lazy, lock-checked load as getLocationDataList, for ChartData rows linked to
            // this id.
            List<ChartData> chartDataListNew = targetDao._queryWorkout_ChartDataList(id);
            synchronized (this) {
                if (chartDataList == null) {
                    chartDataList = chartDataListNew;
                }
            }
        }
        return chartDataList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetChartDataList() {
        // The next getChartDataList call re-runs the query.
        chartDataList = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Throws DaoException before touching the database if no session is attached.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao alone decides whether the entity is attached; it stays null until __setDaoSession
        // receives a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * Each of the five zone counters increments its boxed Integer; a null count throws
     * NullPointerException, while newWorkout starts them all at 0.
     */
    public void aerobicCountPlus1() {
        aerobicCount++;
    }

    public void anaerobicCountPlus1() {
        anaerobicCount++;
    }

    public void enduranceCountPlus1() {
        enduranceCount++;
    }

    public void thresholdCountPlus1() {
        thresholdCount++;
    }

    public void warmUpCountPlus1() {
        warmUpCount++;
    }

    /**
     * Adds num to the running duration, e.g. 120 followed by addDuration(30) gives 150; duration
     * must be non-null, as newWorkout sets it.
     */
    public void addDuration(int num) {
        duration += num;
    }

    /**
     * Running cadence sum, e.g. calls with 90.0 and 85.0 leave 175.0; the sample count is kept
     * apart in totalCadenceCount.
     */
    public void addTotalCadenceRevolution(double num) {
        totalCadenceRevolution += num;
    }

    /**
     * Incremented separately from addTotalCadenceRevolution, so the caller decides when a sample
     * counts.
     */
    public void addTotalCadenceCount() {
        totalCadenceCount++;
    }

    /**
     * Running heart-rate sum, e.g. 120.0 then 130.0 gives 250.0; totalHeartRate must be non-null.
     */
    public void addTotalHeartRate(double num) {
        totalHeartRate += num;
    }

    /**
     * Removes the child rows first with bulk DELETE statements that match workoutId, then the
     * workout itself through its attached DAO. executeDeleteWithoutDetachingEntities runs the SQL
     * directly, so LocationData or ChartData objects already held in the session's identity scope
     * stay cached. The lazy lists on this instance are not reset either.
     */
    public void deleteWorkoutAndRelatedData() {
        // delete location data
        VDDbHelper.getLocationDataDao().queryBuilder()
                .where(LocationDataDao.Properties.workoutId.eq(this.id))
                .buildDelete().executeDeleteWithoutDetachingEntities();

        // delete chart data
        VDDbHelper.getChartDataDao().queryBuilder()
                .where(ChartDataDao.Properties.workoutId.eq(this.id))
                .buildDelete().executeDeleteWithoutDetachingEntities();

        // delete workout
        this.delete();

        // Posted after the delete, so subscribers that re-read the database no longer find this
        // workout; the event is built without arguments.
        EventBus.getDefault().post(new WorkoutUpdateEvent());
    }

    /**
     * Marks the workout saved, changes the year summary when needed, and only then writes the row,
     * so the local lookup still sees the previously stored copy. A dirty workout is added
     * outright. Otherwise it is added if no local row exists and it is not deleted, and subtracted
     * if the local row is not deleted but this copy is. In every other case the summary is left
     * alone, so re-saving an unchanged stored workout does not count it twice.
     */
    public void saveAndUpdateSummary() {
        this.setSaved(true);

        if (this.dirty) {
            updateSummary(false);
        } else {
            Workout localWorkout = null;
            try {
                // Any query failure is printed and treated as no local row. This includes unique()
                // finding more than one row for the id.
                localWorkout = (Workout) VDDbHelper.getWorkoutDao().queryBuilder()
                        .where(WorkoutDao.Properties.Id.eq(id)).unique();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (localWorkout == null && !this.deleted) {
                updateSummary(false);
            } else if (localWorkout != null && !localWorkout.deleted && this.deleted) {
                // this.deleted is true on this branch, so true is passed and this workout's stats
                // are removed.
                updateSummary(this.deleted);
            }
        }

        // Runs on every branch, after any summary change.
        this.save();
    }

    /**
     * Finds the Summary row for the year of endDateTime and adds or subtracts this workout's
     * distance, duration, calories and, when present, totalAscent, moving the workout count by
     * one. Subtraction drops the whole row once the count would reach zero. A count of 1 gives 1 -
     * 1 = 0, so the row is deleted. A count of 3 with distance 100.0, minus a workout with
     * distance 12.5, becomes count 2 and distance 87.5.
     */
    private void updateSummary(boolean delete) {
        int workoutYear = this.endDateTime.getYear();
        Summary summary = (Summary) VDDbHelper.getSummaryDao().queryBuilder()
                .where(SummaryDao.Properties.year.eq(workoutYear))
                .unique();

        if (delete) {
            if (summary.getWorkoutCount() - 1 <= 0) {
                VDDbHelper.getSummaryDao().delete(summary);
            } else {
                summary.setDistance(summary.getDistance() - this.distance);
                summary.setDuration(summary.getDuration() - this.duration);
                summary.setCalories(summary.getCalories() - this.calories);
                summary.setWorkoutCount(summary.getWorkoutCount() - 1);
                // totalAscent is the only stat checked for null; distance, duration and calories
                // are unboxed directly.
                if (totalAscent != null ) {
                    summary.setTotalAscent(summary.getTotalAscent() - this.totalAscent);
                }
                VDDbHelper.getSummaryDao().insertOrReplace(summary);
            }
        } else {
            // No row exists for this year yet, so start from a new Summary built with the year,
            // zero values and a null first argument.
            if (summary == null)
                summary = new Summary(null, workoutYear, 0, 0, (double) 0, 0, 0);

            summary.setDistance(summary.getDistance() + this.distance);
            summary.setDuration(summary.getDuration() + this.duration);
            summary.setCalories(summary.getCalories() + this.calories);
            summary.setWorkoutCount(summary.getWorkoutCount() + 1);
            if (totalAscent != null) {
                summary.setTotalAscent(summary.getTotalAscent() + this.totalAscent);
            }

            // insertOrReplace covers both a freshly built row and an existing one.
            VDDbHelper.getSummaryDao().insertOrReplace(summary);
        }
    }

    public void save() {
        // dirty is a Boolean that can be null, hence the explicit check; only a dirty workout gets
        // a fresh updatedAt.
        if (dirty != null && dirty) {
            updatedAt = System.currentTimeMillis();
        }
        // insertOrReplace both inserts a new row and overwrites a stored one with the same key.
        VDDbHelper.getWorkoutDao().insertOrReplace(this);
    }

    public String getNameReturnDefaultIfNameEqualsNull() {
        // TextUtils.isEmpty treats null and the empty string alike, so both fall back to a
        // time-of-day name.
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return getBasicName();
        }
    }

    private String getBasicName() {
        String basicName;
        // Hours 0–11 pick the morning string, 12–17 the afternoon string and 18–23 the evening
        // string. For example, an end time of 17:30 has hour 17 and gets the afternoon name. The
        // end time is used, not the start.
        int hour = endDateTime.getHourOfDay();

        if (hour < 12) {
            basicName = VDApplication.getInstance().getResources().getString(R.string.wo_basic_name_morning_ride);
        } else if (hour < 18) {
            basicName = VDApplication.getInstance().getResources().getString(R.string.wo_basic_name_afternoon_ride);
        } else {
            basicName = VDApplication.getInstance().getResources().getString(R.string.wo_basic_name_evening_ride);
        }

        return basicName;
    }

    public static Workout newWorkout() {
        Workout workout = new Workout();
        // A random UUID string becomes the id, which links the child rows and keys the local
        // lookup in saveAndUpdateSummary.
        workout.setId(UUID.randomUUID().toString());
        // Start and end are both set to the current time, each from its own DateTime.now call.
        workout.setStartDateTime(DateTime.now());
        workout.setEndDateTime(DateTime.now());
        // Counters and totals start at 0 so the Plus1 and add methods can unbox them.
        workout.setDuration(0);
        workout.setDistance(0.0);
        workout.setWarmUpCount(0);
        workout.setAerobicCount(0);
        workout.setAnaerobicCount(0);
        workout.setEnduranceCount(0);
        workout.setThresholdCount(0);
        workout.setTotalCadenceCount(0);
        workout.setTotalCadenceRevolution(0.0);
        workout.setTotalHeartRate(0.0);
        workout.setTotalAscent(0);
        workout.setTotalDescent(0);
        workout.setAverageSpeed(0.0);
        workout.setAverageCadence(0.0);
        // dirty true makes save stamp updatedAt and sends saveAndUpdateSummary straight to adding
        // this workout to its year's summary.
        workout.setDirty(true);
        workout.setSaved(false);
        workout.setDeleted(false);
        workout.setChartDataSynced(true);
        workout.setLocationSynced(true);
        workout.setCalories(0);
        // name is left null, so getNameReturnDefaultIfNameEqualsNull supplies a time-of-day name.
        workout.setNote("");
        workout.setBikeModel("");
        workout.setRideType("basic");
        workout.setLocationUploaded(false);
        workout.setChartDataUploaded(false);
        return workout;
    }

    @Override
    public String toString() {
        // Multi-line debug text of most fields; totalCadenceCount, eventId, updatedAt and the two
        // upload flags are not printed.
        return "Workout:{ workoutId: " + id
                + "\naerobicCount: " + aerobicCount
                + "\nanaerobicCount: " + anaerobicCount
                + "\nenduranceCount: " + enduranceCount
                + "\nthresholdCount: " + thresholdCount
                + "\nwarmUpCount: " + warmUpCount
                + "\naverageCadence: " +  averageCadence
                + "\naverageHeartRate: " + averageHeartRate
                + "\naverageSpeed: " + averageSpeed
                + "\nbikeModel: " + bikeModel
                + "\ncalories: " + calories
                + "\nchartDataSynced: " + chartDataSynced
                + "\nstartDateTime: " + startDateTime
                + "\nendDateTime: " + endDateTime
                + "\ndeleted: " + deleted
                + "\ndirty: " + dirty
                + "\ndistance: " + distance
                + "\nduration: " + duration
                + "\nlocationSynced: " + locationSynced
                + "\nmaxCadence: " + maxCadence
                + "\nmaxElevation: " + maxElevation
                + "\nmaxHeartRate: " + maxHeartRate
                + "\nmaxSpeed: " + maxSpeed
                + "\nminElevation: " + minElevation
                + "\nname: " + name
                + "\nnote: " + note
                + "\nrideType: " + rideType
                + "\nsaved: " + saved
                + "\ntemperatureMax: " + temperatureMax
                + "\ntemperatureMin: " + temperatureMin
                + "\ntotalAscent: " + totalAscent
                + "\ntotalDescent: " + totalDescent
                + "\ntotalCadenceRevolution: " + totalCadenceRevolution
                + "\ntotalHeartRate: " + totalHeartRate
                + "\n }";
    }
}
