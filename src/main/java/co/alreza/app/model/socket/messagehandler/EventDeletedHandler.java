/*
 * Handles an event deletion by flagging rows rather than removing them. It marks the stored event
 * deleted, and also marks the route it links to, then posts EventDeletedEvent with the id.
 */
package co.alreza.app.model.socket.messagehandler;

import android.text.TextUtils;

import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventDao;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.RouteDao;
import co.alreza.app.model.event.EventDeletedEvent;

import org.greenrobot.eventbus.EventBus;

public class EventDeletedHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {
        Content content = VDApplication.gson.fromJson(messageText, Content.class);

        String eventId = content.eventId;
        // Looks the event up by id with unique(), which yields null when no row matches.
        Event event = VDDbHelper.getEventDao().queryBuilder().where(EventDao.Properties.Id.eq(eventId)).unique();

        if (event != null) {
            event.setDeleted(true);
            event.save();
        }

        // The route is found only through the event's route id, so an event that is not stored
        // locally leaves routes untouched.
        if (event != null && !TextUtils.isEmpty(event.getRouteId())) {
            Route route = VDDbHelper.getRouteDao().queryBuilder().where(RouteDao.Properties.id.eq(event.getRouteId())).unique();
            if (route != null) {
                route.setDeleted(true);
                route.save();
            }
        }

        // Posted even when no local event matched, so listeners receive every deletion message.
        EventBus.getDefault().post(new EventDeletedEvent(eventId));
    }

    private class Content {
        String eventId;
    }
}
