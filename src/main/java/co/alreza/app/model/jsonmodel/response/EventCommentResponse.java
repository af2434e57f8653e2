/*
 * Extends the common response fields with a list of EventComment objects, which getComments
 * exposes read-only.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.dao.EventComment;

import java.util.List;

public class EventCommentResponse extends VDResponse{

    private List<EventComment> comments;

    public List<EventComment> getComments() {
        return comments;
    }

}
