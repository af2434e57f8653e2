/*
 * Holds one rider's progress figures for an event, plus sync flags and an update stamp, and is
 * stored by EventSummaryDao. One constructor copies the progress figures from a TeammateInfo and
 * leaves eventId, id and the flags null. save then builds the id by joining eventId and userId
 * before calling insertOrReplace. As a result there is one row per event and user pair, and saving
 * again overwrites that row.
 */
package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.socket.message.TeammateInfo;

/**
 * A rider's result in an event's group ride. The id is eventId + userId.
 */
public class EventSummary {

    /**
     * save overwrites this field, so a value set through setId lasts only until the next save.
     */
    private String id;
    private String eventId;
    private String userId;
    private Double distanceOnPath;
    private Double distanceAfterFirstPointOnPath;
    /**
     * An Integer, and the DAO stores it in an INTEGER column.
     */
    private Integer timeAfterFirstPointOnPath;
    private Long arrivedTime;
    private Long updatedAt;
    private Boolean deleted;
    private Boolean dirty;

    public EventSummary() {
    }

    public EventSummary(String id, String eventId, String userId, Double distanceOnPath, Double distanceAfterFirstPointOnPath, Integer timeAfterFirstPointOnPath, Long arrivedTime, Long updatedAt, Boolean deleted, Boolean dirty) {
        this.id = id;
        this.eventId = eventId;
        this.userId = userId;
        this.distanceOnPath = distanceOnPath;
        this.distanceAfterFirstPointOnPath = distanceAfterFirstPointOnPath;
        this.timeAfterFirstPointOnPath = timeAfterFirstPointOnPath;
        this.arrivedTime = arrivedTime;
        this.updatedAt = updatedAt;
        this.deleted = deleted;
        this.dirty = dirty;
    }

    /**
     * The teammate's progress along the event's path; the event id is set by the caller.
     */
    public EventSummary(TeammateInfo teammateInfo) {
        // eventId is not set here, and it must be set before save. Java string concatenation turns
        // a null into "null", so with eventId null and userId "u1" the id becomes "nullu1".
        userId = teammateInfo.getUserId();
        distanceOnPath = teammateInfo.getDistanceOnPath();
        distanceAfterFirstPointOnPath = teammateInfo.getDistanceAfterFirstPointOnPath();
        timeAfterFirstPointOnPath = teammateInfo.getTimeAfterFirstPointOnPath();
        arrivedTime = teammateInfo.getArrivedTime();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Double getDistanceOnPath() {
        return distanceOnPath;
    }

    public void setDistanceOnPath(Double distanceOnPath) {
        this.distanceOnPath = distanceOnPath;
    }

    public Double getDistanceAfterFirstPointOnPath() {
        return distanceAfterFirstPointOnPath;
    }

    public void setDistanceAfterFirstPointOnPath(Double distanceAfterFirstPointOnPath) {
        this.distanceAfterFirstPointOnPath = distanceAfterFirstPointOnPath;
    }

    public Integer getTimeAfterFirstPointOnPath() {
        return timeAfterFirstPointOnPath;
    }

    public void setTimeAfterFirstPointOnPath(Integer timeAfterFirstPointOnPath) {
        this.timeAfterFirstPointOnPath = timeAfterFirstPointOnPath;
    }

    public Long getArrivedTime() {
        return arrivedTime;
    }

    public void setArrivedTime(Long arrivedTime) {
        this.arrivedTime = arrivedTime;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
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

    public void save() {
        // The key joins the two ids with no separator; for example, eventId "e7" and userId "u3"
        // give the id "e7u3".
        id = eventId + userId;
        // updatedAt is refreshed only when dirty is TRUE; a null or false flag keeps the stored
        // stamp.
        if (dirty != null && dirty) {
            updatedAt = System.currentTimeMillis();
        }
        // Any existing row with the same derived id is replaced in full, including any column
        // whose field here is null.
        VDDbHelper.getEventSummaryDao().insertOrReplace(this);
    }
}
