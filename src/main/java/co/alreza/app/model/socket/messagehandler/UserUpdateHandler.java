/*
 * Saves a user profile from a socket message and posts a UserProfileUpdateEvent, but only while a
 * current user exists and the incoming profile is newer.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.model.event.UserProfileUpdateEvent;
import co.alreza.app.model.jsonmodel.User;

import org.greenrobot.eventbus.EventBus;

public class UserUpdateHandler implements MessageHandler {
    private class Content {
        User user;
    }

    @Override
    public void handleMessage(String message) {
        Content c = VDApplication.gson.fromJson(message, Content.class);
        User user = c.user;

        if (user == null) return;

        User current = User.currentUser();
        if (current == null) return;
        // The profile is saved when the current user has no updatedAt; otherwise the incoming
        // updatedAt must be present and strictly greater.
        if (current.updatedAt == null || (user.updatedAt != null && user.updatedAt > current.updatedAt)) {
            user.save();
            EventBus.getDefault().post(new UserProfileUpdateEvent());
        }
    }
}
