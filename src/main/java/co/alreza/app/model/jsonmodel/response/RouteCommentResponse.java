/*
 * Adds a list of RouteComment objects to the common response fields, read only through
 * getComments.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.dao.RouteComment;

import java.util.List;

public class RouteCommentResponse extends VDResponse{

    private List<RouteComment> comments;

    public List<RouteComment> getComments() {
        return comments;
    }

}
