/*
 * Records the server's syncAt for an event channel after a join. It loads the event by channel id
 * and stores syncAt as its channel sync time, which JoinEventChannelCommand uses on the next join.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.dao.Event;

public class JoinChannelResponseHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {

        Content content = VDApplication.gson.fromJson(messageText, Content.class);
        String channelId = content.channelId;
        long syncAt = content.syncAt;

        Event event = TripUtils.loadEvent(channelId);

        // update event channel syncTime
        if (event != null) {
            event.setChannelSyncTime(syncAt);
            event.save();
        }
    }

    private class Content {
        String channelId;
        long syncAt;
    }
}
