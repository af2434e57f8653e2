/*
 * Builds an outgoing broadcast for one channel. The constructor sets the type tag and an empty
 * Message, so setRideInfo can write into content.message without a null check.
 */
package co.alreza.app.model.socket.command;

import co.alreza.app.model.socket.message.Content;
import co.alreza.app.model.socket.message.Message;
import co.alreza.app.model.socket.message.RideInfo;
import co.alreza.app.model.socket.message.SocketCommand;

public class BroadcastCommand extends SocketCommand {

    public BroadcastCommand(String channelId) {
        messageType = "BroadcastCommand";
        content = new Content(channelId);
        content.message = new Message();
    }

    public void setRideInfo(RideInfo rideInfo) {
        content.message.rideInfo = rideInfo;
    }
}
