/*
 * Holds a server notification as an entity that NotificationDao stores in the NOTIFICATION table.
 * It carries title and body keys, bodyArgs for the body, a NotificationData payload, the sending
 * User, a creation time, and read and dirty flags. The DAO's converters store the list, payload
 * and sender as text. save writes the object with insertOrReplace, so a notification with an
 * existing id overwrites that row.
 */
package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.jsonmodel.NotificationData;
import co.alreza.app.model.jsonmodel.User;

import java.util.List;

/**
 * A notification from the server: a localized title and body (keys plus arguments), the event it
 * concerns and its sender.
 */
public class Notification {

    /**
     * A null id gets the SQLite row id on insert; a set id decides which row is replaced.
     */
    private Long id;
    private String titleKey;
    private String bodyKey;
    /**
     * Stored as one text column and replaced as a whole, not merged, on every save.
     */
    private List<String> bodyArgs;
    private NotificationData data;
    private User sender;
    private Long createdAt;
    private Boolean isRead;
    private Boolean dirty;

    public Notification() {
    }

    /**
     * The argument order follows the column order that NotificationDao.readEntity reads.
     */
    public Notification(Long id, String titleKey, String bodyKey, List<String> bodyArgs, NotificationData data, User sender, Long createdAt, Boolean isRead, Boolean dirty) {
        this.id = id;
        this.titleKey = titleKey;
        this.bodyKey = bodyKey;
        this.bodyArgs = bodyArgs;
        this.data = data;
        this.sender = sender;
        this.createdAt = createdAt;
        this.isRead = isRead;
        this.dirty = dirty;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public String getBodyKey() {
        return bodyKey;
    }

    public void setBodyKey(String bodyKey) {
        this.bodyKey = bodyKey;
    }

    public List<String> getBodyArgs() {
        return bodyArgs;
    }

    public void setBodyArgs(List<String> bodyArgs) {
        this.bodyArgs = bodyArgs;
    }

    public NotificationData getData() {
        return data;
    }

    public void setData(NotificationData data) {
        this.data = data;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Boolean getDirty() {
        return dirty;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }

    public void save() {
        // Writes through the shared DAO from VDDbHelper. The dirty flag and createdAt are stored
        // as given; nothing here changes them.
        VDDbHelper.getNotificationDao().insertOrReplace(this);
    }
}
