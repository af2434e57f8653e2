/*
 * Saves every simple user in a socket message without any timestamp comparison, then posts a
 * SimpleUserUpdateEvent with the full received list.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.event.SimpleUserUpdateEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SimpleUserUpdateHandler implements MessageHandler {
    private class Content {
        List<SimpleUser> simpleUsers;
    }

    @Override
    public void handleMessage(String message) {
        Content c = VDApplication.gson.fromJson(message, Content.class);
        List<SimpleUser> simpleUsers = c.simpleUsers;
        // Only a missing list returns early; an empty list still posts an event carrying no users.
        if (simpleUsers == null) {
            return;
        }

        for (SimpleUser u : simpleUsers) {
            u.save();
        }

        EventBus.getDefault().post(new SimpleUserUpdateEvent(simpleUsers));
    }
}
