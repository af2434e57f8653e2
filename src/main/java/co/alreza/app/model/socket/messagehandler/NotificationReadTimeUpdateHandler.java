/*
 * Moves the stored notification read time forward when the server reports a later one.
 * NotificationUpdateEvent is posted only when the time actually advances.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.model.event.NotificationUpdateEvent;

import org.greenrobot.eventbus.EventBus;

public class NotificationReadTimeUpdateHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {

        Content content = VDApplication.gson.fromJson(messageText, Content.class);
        long timestamp = content.timestamp;

        // Equal or older times are ignored, so the value only grows. Example: stored 1000 with
        // incoming 900 changes nothing, and 1200 is stored and posted.
        if (timestamp > Preferences.getNotificationReadTime()) {
            Preferences.setNotificationReadTime(timestamp);
            EventBus.getDefault().post(new NotificationUpdateEvent());
        }
    }

    private class Content {
        long timestamp;
    }
}
