/*
 * Represents a chat message that MessageDao stores under a string id. The two-argument constructor
 * builds a new outgoing message with a random UUID id, the current user as sender and the current
 * time as createdAt. Messages sort by createdAt and count as equal when their ids match. save
 * stamps updatedAt on dirty messages and then writes them with insertOrReplace.
 */
package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.jsonmodel.User;

import java.util.UUID;

/**
 * A chat message; its conversationId is the other user's id.
 */
public class Message implements Comparable<Message> {

    /**
     * Primary key; the MESSAGE table declares it NOT NULL, so a message must have one before it is
     * saved.
     */
    private String id;
    private String conversationId;
    private String senderId;
    private String content;
    private Long createdAt;
    private Long updatedAt;
    private Boolean dirty;
    private Boolean deleted;

    public Message() {
    }

    public Message(String id, String conversationId, String senderId, String content, Long createdAt, Long updatedAt, Boolean dirty, Boolean deleted) {
        this.id = id;
        this.conversationId = conversationId;
        this.senderId = senderId;
        this.content = content;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.dirty = dirty;
        this.deleted = deleted;
    }

    /**
     * A new message of the current user, created now.
     */
    public Message(String conversationId, String content) {
        this.id = UUID.randomUUID().toString();
        this.conversationId = conversationId;
        // Reads User.currentUser(), so a current user must exist when a new message is built;
        // updatedAt, dirty and deleted stay null.
        this.senderId = User.currentUser().userId;
        this.content = content;
        this.createdAt = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
     * The sender, loaded from senderId.
     */
    public SimpleUser getUser() {
        // Loads the sender's SimpleUser by primary key, or returns null when no such row is
        // stored.
        return VDDbHelper.getSimpleUserDao().load(senderId);
    }

    /**
     * Older messages first.
     */
    @Override
    public int compareTo(Message other) {
        // Both messages need a non-null createdAt. Example: comparing 1000 with 2000 gives a
        // negative value, so the first message sorts first.
        return createdAt.compareTo(other.createdAt);
    }

    /**
     * The same message is the same id, whatever its content.
     */
    @Override
    public boolean equals(Object o) {
        // Content and timestamps are not compared, and a null id makes the result false.
        return o instanceof Message && id != null && id.equals(((Message) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, so equal messages share a hash; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    public void save() {
        // Only a message whose dirty flag is true gets a new updatedAt; a null or false flag keeps
        // the current value.
        if (dirty != null && dirty) {
            updatedAt = System.currentTimeMillis();
        }
        // insertOrReplace overwrites any row with the same id, so saving one message twice still
        // leaves one row.
        VDDbHelper.getMessageDao().insertOrReplace(this);
    }
}
