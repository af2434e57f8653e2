/*
 * Holds one comment on an event together with its sync flags and millisecond timestamps.
 * EventCommentDao rebuilds it through the eight-argument constructor or the setters, and stores it
 * through the getters. The two-argument constructor creates a fresh comment for the saved current
 * user. getUser loads the writer lazily from the SimpleUser DAO. save stores the writer first and
 * then the comment with insertOrReplace, so a stored row with the same id is overwritten.
 */
package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.jsonmodel.User;

import java.util.UUID;

/**
 * A comment on an event, written by user.
 */
public class EventComment {

    /**
     * The cached writer is not one of the DAO's columns, so it is null after a database read until
     * getUser loads it.
     */
    private SimpleUser user;
    private String id;
    private String eventId;
    private String userId;
    private String content;
    private Boolean dirty;
    private Boolean deleted;
    private Long createdAt;
    private Long updatedAt;

    public EventComment() {
    }

    public EventComment(String id, String eventId, String userId, String content, Boolean dirty, Boolean deleted, Long createdAt, Long updatedAt) {
        this.id = id;
        this.eventId = eventId;
        this.userId = userId;
        this.content = content;
        this.dirty = dirty;
        this.deleted = deleted;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * A new comment of the current user, created now.
     */
    public EventComment(String eventId, String content) {
        // A random UUID gives a non-null key, so insertOrReplace in save adds a new row instead of
        // replacing an existing one.
        this.id = UUID.randomUUID().toString();
        this.eventId = eventId;
        this.user = User.currentSavedUser();
        // userId is taken from user here and again in save, so the column follows the cached
        // writer.
        this.userId = user.getUserId();
        this.content = content;
        this.createdAt = System.currentTimeMillis();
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }


    /**
     * The user, or the stored SimpleUser of userId when none is set.
     */
    public SimpleUser getUser() {
        // The loaded user is kept, so later calls skip the query; a null result is not kept and is
        // looked up again on the next call.
        if (user == null) {
            user = VDDbHelper.getSimpleUserDao().load(userId);
        }
        return user;
    }

    public void save() {
        // This runs before the insert, so the stored userId matches the writer, and the writer's
        // own row is written as well.
        if (user != null) {
            userId = user.getUserId();
            user.save();
        }
        // updatedAt moves only when dirty is TRUE; a null or false flag keeps the previous stamp.
        if (dirty != null && dirty) {
            updatedAt = System.currentTimeMillis();
        }
        VDDbHelper.getEventCommentDao().insertOrReplace(this);
    }
}
