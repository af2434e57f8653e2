/*
 * Adds a list of SimpleUser results to the common response fields. The setter replaces the list
 * reference rather than copying it.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.dao.SimpleUser;

import java.util.List;

public class GetSearchUserResponse extends VDResponse {

    private List<SimpleUser> users;

    public void setUsers(List<SimpleUser> users) {
        this.users = users;
    }

    public List<SimpleUser> getUsers() {
        return users;
    }
}
