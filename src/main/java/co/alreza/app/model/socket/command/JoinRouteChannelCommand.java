/*
 * Builds a join request for a route channel whose updatedAfter is the route's stored channel sync
 * time.
 */
package co.alreza.app.model.socket.command;

import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.socket.message.Content;
import co.alreza.app.model.socket.message.SocketCommand;

public class JoinRouteChannelCommand extends SocketCommand {
    public JoinRouteChannelCommand(String channelId) {
        messageType = "JoinRouteChannelCommand";
        content = new Content(channelId);

        // A cutoff is always sent: it is 0 when the route or its sync time is missing.
        long channelSyncTime = 0;
        Route route = TripUtils.loadRoute(channelId);
        if (route != null && route.getChannelSyncTime() != null) {
            channelSyncTime = route.getChannelSyncTime();
        }
        content.updatedAfter = channelSyncTime;
    }
}
