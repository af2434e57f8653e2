package co.alreza.app.model.event;

import co.alreza.app.model.dao.EventComment;

import java.util.List;

/**
 * This message is for the new comment info.
 */

public class EventCommentUpdateEvent {
    private List<EventComment> comments;

    public List<EventComment> getComments() {
        return comments;
    }

    /**
     * The comment list is stored as passed, so later changes to it show through.
     */
    public EventCommentUpdateEvent(List<EventComment> comments) {
        this.comments = comments;
    }
}
