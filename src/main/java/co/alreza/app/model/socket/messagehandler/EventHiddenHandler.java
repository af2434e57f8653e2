/*
 * Hides each event listed in a hidden-events message by passing its id to TripUtils.hideEvent, in
 * list order. An absent or empty list does nothing, and this handler posts no event.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.TripUtils;

import java.util.List;

public class EventHiddenHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {
        Content content = VDApplication.gson.fromJson(messageText, Content.class);
        List<String> hiddenEventIds = content.hiddenEventIds;

        if (hiddenEventIds == null || hiddenEventIds.size() == 0) {
            return;
        }

        for (String eventId : hiddenEventIds) {
            TripUtils.hideEvent(eventId);
        }
    }

    private class Content {
        List<String> hiddenEventIds;
    }

}
