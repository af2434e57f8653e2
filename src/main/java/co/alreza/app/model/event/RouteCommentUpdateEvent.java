package co.alreza.app.model.event;

import co.alreza.app.model.dao.RouteComment;

import java.util.List;

/**
 * This event is to inform that there are new route comments.
 */

public class RouteCommentUpdateEvent {
    private List<RouteComment> comments;

    public List<RouteComment> getComments() {
        return comments;
    }

    /**
     * The route comment list is stored as passed, so later changes to it show through.
     */
    public RouteCommentUpdateEvent(List<RouteComment> comments) {
        this.comments = comments;
    }
}
