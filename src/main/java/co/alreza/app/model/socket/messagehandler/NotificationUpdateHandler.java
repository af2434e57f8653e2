/*
 * Saves every notification in the message without comparing it to a stored copy. It then posts one
 * NotificationUpdateEvent that carries no data. An absent or empty list returns before saving or
 * posting.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.model.dao.Notification;
import co.alreza.app.model.event.NotificationUpdateEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotificationUpdateHandler implements MessageHandler{

    @Override
    public void handleMessage(String messageText) {

        Content content = VDApplication.gson.fromJson(messageText, Content.class);

        List<Notification> notifications = content.notifications;
        if (notifications == null || notifications.size() == 0) {
            return;
        }

        for (Notification notification : notifications) {
            notification.save();
        }

        EventBus.getDefault().post(new NotificationUpdateEvent());
    }

    private class Content {
        List<Notification> notifications;
    }
}
