/*
 * Refers to an event channel by its id; createCommand builds a fresh JoinEventChannelCommand,
 * which reads participants and the stored sync time when it is called.
 */
package co.alreza.app.model.socket.channel;

import co.alreza.app.model.socket.command.JoinEventChannelCommand;
import co.alreza.app.model.socket.message.SocketCommand;

/**
 * 对event频道的引用
 *
 */
public class EventTargetChannel extends TargetChannel {

    public EventTargetChannel(String channelId) {
        super(channelId);
    }

    @Override
    public SocketCommand createCommand() {
        return new JoinEventChannelCommand(channelId);
    }
}
