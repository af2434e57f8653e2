/*
 * Builds a request to mute or unmute one channel. The flag goes into Content's nullable Boolean
 * field next to the channel id.
 */
package co.alreza.app.model.socket.command;

import co.alreza.app.model.socket.message.Content;
import co.alreza.app.model.socket.message.SocketCommand;

public class MuteCommand extends SocketCommand {

    public MuteCommand(String channelId, boolean mute) {
        messageType = "MuteCommand";
        content = new Content(channelId);
        content.channelId = channelId;
        content.mute = mute;
    }
}
