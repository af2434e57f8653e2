/*
 * Holds one CONVERSATION row and reads and writes through VDDbHelper's DAO accessors. getMessage
 * resolves messageId through MessageDao. save stamps updatedAt before insertOrReplace when the
 * object is marked dirty. readTime, deletedAt and hidden are stored as given, and nothing here
 * interprets them.
 */
package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;

/**
 * The conversation with one other user, whose id it carries, pointing at its latest message.
 */
public class Conversation {

    private String id;
    private String messageId;
    private Long readTime;
    private Long deletedAt;
    private Boolean hidden;
    private Long updatedAt;
    private Boolean dirty;

    public Conversation() {
    }

    public Conversation(String id, String messageId, Long readTime, Long deletedAt, Boolean hidden, Long updatedAt, Boolean dirty) {
        this.id = id;
        this.messageId = messageId;
        this.readTime = readTime;
        this.deletedAt = deletedAt;
        this.hidden = hidden;
        this.updatedAt = updatedAt;
        this.dirty = dirty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Long getReadTime() {
        return readTime;
    }

    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }

    public Long getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Long deletedAt) {
        this.deletedAt = deletedAt;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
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


    /**
     * The latest message, loaded from messageId.
     */
    public Message getMessage() {
        // MessageDao.load looks the message up by primary key and returns null when no row has
        // that id.
        return VDDbHelper.getMessageDao().load(messageId);
    }

    public void save() {
        // Only dirty == true sets updatedAt to the current time in milliseconds; with null or
        // false, updatedAt keeps whatever value the object already holds.
        if (dirty != null && dirty) {
            updatedAt = System.currentTimeMillis();
        }
        // Replaces any row with the same id, so every column is rewritten from this object, null
        // fields included.
        VDDbHelper.getConversationDao().insertOrReplace(this);
    }
}
