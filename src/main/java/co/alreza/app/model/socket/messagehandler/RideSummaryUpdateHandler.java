/*
 * Merges ride summaries for one event from a socket message into the local store, keeping only
 * entries newer than what is saved. It then posts a single GroupRideSummariesUpdateEvent with just
 * the changed entries and logs the elapsed time.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.EventSummary;
import co.alreza.app.model.event.GroupRideSummariesUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RideSummaryUpdateHandler implements MessageHandler {
    private class Content {
        String eventId;
        List<EventSummary> rideSummaries;
    }

    @Override
    public void handleMessage(String message) {
        long startTime = System.currentTimeMillis();

        Content c = VDApplication.gson.fromJson(message, Content.class);
        List<EventSummary> rideSummaries = c.rideSummaries;

        // An empty or absent list returns before any database work, event or timing log.
        if (rideSummaries == null || rideSummaries.size() == 0) return;

        String eventId = c.eventId;

        List<EventSummary> changedRideSummaries = new ArrayList<>();
        for (EventSummary es : rideSummaries) {
            // Stored summaries are keyed by the event id joined to the user id, so eventId "e1"
            // and userId "u7" look up "e1u7".
            EventSummary oldEs = VDDbHelper.getEventSummaryDao().load(eventId + es.getUserId());
            // Equal timestamps count as stale: an incoming updatedAt of 100 against a stored 100
            // is skipped, while 101 is saved.
            if (oldEs != null && es.getUpdatedAt() <= oldEs.getUpdatedAt()) {
                continue;
            }
            es.setEventId(eventId);
            es.save();
            changedRideSummaries.add(es);
        }

        if (changedRideSummaries.size() > 0) {
            EventBus.getDefault().post(new GroupRideSummariesUpdateEvent(eventId, changedRideSummaries));
        }

        VDLog.logInfo("MessageHandler", "RideSummaryUpdateHandler " + (System.currentTimeMillis() - startTime));
    }
}
