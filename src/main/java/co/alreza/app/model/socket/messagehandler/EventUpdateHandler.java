/*
 * Applies event updates from the socket. It saves each event whose updatedAt is newer than the
 * stored copy, posts one EventUpdateEvent with the changed ids, and logs the time taken.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.event.EventUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EventUpdateHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {

        // The start time is taken before parsing, so the logged duration includes JSON parsing and
        // every database access.
        long start = System.currentTimeMillis();

        Content content = VDApplication.gson.fromJson(messageText, Content.class);

        List<Event> events = content.events;
        List<String> changedEventIds = new ArrayList<String>();

        if (events == null || events.size() == 0) {
            // This early return also skips the timing log.
            return;
        }

        for (Event newEvent : events) {

            Event oldEvent = TripUtils.loadEvent(newEvent.getId());

            // A missing stored event counts as 0. Example: stored 500 with incoming 500 is
            // skipped, and incoming 501 is saved.
            long updatedAt = oldEvent == null ? 0 : oldEvent.getUpdatedAt();

            if (newEvent.getUpdatedAt() > updatedAt) {
                // it's an update
                newEvent.save();
                changedEventIds.add(newEvent.getId());
            }
        }

        if (changedEventIds.size() > 0) {
            EventBus.getDefault().post(new EventUpdateEvent(changedEventIds));
        }

        long end = System.currentTimeMillis();
        VDLog.logInfo("MessageHandler", "EventUpdateHandler " + (end - start));
    }

    private class Content {
        List<Event> events;
    }
}
