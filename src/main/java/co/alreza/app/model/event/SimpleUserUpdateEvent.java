package co.alreza.app.model.event;

import co.alreza.app.model.dao.SimpleUser;

import java.util.List;

/**
 * This event is to notify the app that there are updates to users.
 */

public class SimpleUserUpdateEvent {
    public List<SimpleUser> users;
    /**
     * The user list is public and stored as passed, without a copy.
     */
    public SimpleUserUpdateEvent(List<SimpleUser> users) {
        this.users = users;
    }
}
