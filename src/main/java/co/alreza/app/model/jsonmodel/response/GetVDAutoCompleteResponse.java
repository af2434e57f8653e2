package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.User;

import java.util.List;

/**
 * Users, routes and events whose names match the typed keyword; each list is null when its key is
 * absent.
 */
public class GetVDAutoCompleteResponse extends VDResponse {

    private List<User> user;
    private List<Route> route;
    private List<Event> event;

    public List<User> getUser() {
        return user;
    }

    public List<Route> getRoute() {
        return route;
    }

    public List<Event> getEvent() {
        return event;
    }
}
