/*
 * Records the server's syncAt for a route channel after a join. JoinRouteChannelCommand sends this
 * value as updatedAfter on the next join.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.dao.Route;

public class JoinRouteChannelResponseHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {

        Content content = VDApplication.gson.fromJson(messageText, Content.class);
        String channelId = content.channelId;
        long syncAt = content.syncAt;

        Route route = TripUtils.loadRoute(channelId);

        // Channel ids with no stored route are ignored.
        if (route != null) {
            route.setChannelSyncTime(syncAt);
            route.save();
        }
    }

    private class Content {
        String channelId;
        long syncAt;
    }
}
