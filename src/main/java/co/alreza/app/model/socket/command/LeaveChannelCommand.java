/*
 * Builds a request to leave one channel; it carries only the type tag and the channel id.
 */
package co.alreza.app.model.socket.command;

import co.alreza.app.model.socket.message.Content;
import co.alreza.app.model.socket.message.SocketCommand;

public class LeaveChannelCommand extends SocketCommand {

    public LeaveChannelCommand(String channelId) {
        messageType = "LeaveChannelCommand";
        content = new Content(channelId);
    }
}
