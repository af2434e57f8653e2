package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;

/**
 * A user's place in an event: invited, requested, joined or declined. The id is eventId + userId.
 */
public class Participant {

    private SimpleUser user;
    private String id;
    private String eventId;
    private String userId;
    private String state;
    private Boolean deleted;
    private Long updatedAt;

    public Participant() {
    }

    public Participant(String id, String eventId, String userId, String state, Boolean deleted, Long updatedAt) {
        this.id = id;
        this.eventId = eventId;
        this.userId = userId;
        this.state = state;
        this.deleted = deleted;
        this.updatedAt = updatedAt;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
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
        if (user == null) {
            user = VDDbHelper.getSimpleUserDao().load(userId);
        }
        return user;
    }

    /**
     * The host shown as a participant of the event.
     */
    public static Participant hostToParticipant(String eventId, SimpleUser host) {
        Participant participant = new Participant();
        participant.eventId = eventId;
        participant.userId = host.getUserId();
        participant.id = eventId + participant.userId;
        participant.user = host;
        return participant;
    }

    /**
     * The user, when set, is stored too and gives the userId.
     */
    public void save() {
        if (user != null) {
            userId = user.getUserId();
            user.save();
        }
        id = eventId + userId;
        VDDbHelper.getParticipantDao().insertOrReplace(this);
    }
}
