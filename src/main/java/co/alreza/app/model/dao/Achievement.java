/*
 * A race result on the profile, with sync fields, stored through the achievement DAO under its
 * string id. save stamps updatedAt when the entity is dirty and then writes the whole row, and the
 * duration helpers split the finish time into hours and leftover minutes for display.
 */
package co.alreza.app.model.dao;

import android.text.TextUtils;

import co.alreza.app.common.VDDbHelper;

import java.util.Objects;

import org.joda.time.DateTime;

/**
 * A race result the user lists on the profile: a title, a date and the finish time in seconds.
 */
public class Achievement implements Cloneable {

    private String id;
    private String userId;
    private String title;
    private DateTime date;
    /**
     * Finish time in whole seconds; when null, both duration helpers return 0.
     */
    private Integer finishedTime;
    private Long updatedAt;
    private Boolean dirty;
    private Boolean deleted;

    public Achievement() {
    }

    public Achievement(String id, String userId, String title, DateTime date, Integer finishedTime, Long updatedAt, Boolean dirty, Boolean deleted) {
        this.id = id;
        this.userId = userId;
        this.title = title;
        this.date = date;
        this.finishedTime = finishedTime;
        this.updatedAt = updatedAt;
        this.dirty = dirty;
        this.deleted = deleted;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public Integer getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(Integer finishedTime) {
        this.finishedTime = finishedTime;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getDirty() {
        return dirty;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }


    /**
     * Whole hours, rounded down by int division: 5025 s gives 1.
     */
    public int getDurationHours() {
        return finishedTime == null ? 0 : finishedTime / 3600;
    }

    /**
     * Minutes left after the full hours, with seconds dropped: 5025 % 3600 = 1425, and 1425 / 60 =
     * 23.
     */
    public int getDurationMinutes() {
        return finishedTime == null ? 0 : finishedTime % 3600 / 60;
    }

    /**
     * True when other has the same title, date and finish time.
     */
    public boolean isDuplicateOf(Achievement other) {
        // Two null titles or two null dates count as equal, since both equality calls return true
        // for two nulls; id, user and sync fields are not compared.
        return other != null && TextUtils.equals(title, other.title) && Objects.equals(date, other.date)
                && Objects.equals(finishedTime, other.finishedTime);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields as they are, so the clone keeps the same id and a save of
        // it replaces the same row.
        return super.clone();
    }

    public void save() {
        // A null dirty flag counts as clean and leaves updatedAt as it is.
        if (dirty != null && dirty) {
            updatedAt = System.currentTimeMillis();
        }
        VDDbHelper.getAchievementDao().insertOrReplace(this);
    }
}
