/*
 * Refers to a route channel by its id; createCommand builds a fresh JoinRouteChannelCommand, which
 * reads the stored route sync time when it is called.
 */
package co.alreza.app.model.socket.channel;

import co.alreza.app.model.socket.command.JoinRouteChannelCommand;
import co.alreza.app.model.socket.message.SocketCommand;

/**
 * 对route频道的引用
 */
public class RouteTargetChannel extends TargetChannel {

    public RouteTargetChannel(String channelId) {
        super(channelId);
    }

    @Override
    public SocketCommand createCommand() {
        return new JoinRouteChannelCommand(channelId);
    }
}
