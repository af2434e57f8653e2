/*
 * Base for channel references: it holds the channel id and lets each subclass build the join
 * command for its kind of channel.
 */
package co.alreza.app.model.socket.channel;

import co.alreza.app.model.socket.message.SocketCommand;

/**
 * 对某个频道的引用
 */
public abstract class TargetChannel {

    String channelId;

    public String getChannelId() {

        return channelId;
    }

    /**
     * The constructor is package-private, so only classes in this package can create subclasses.
     */
    TargetChannel(String channelId) {
        this.channelId = channelId;
    }

    public abstract SocketCommand createCommand();
}
