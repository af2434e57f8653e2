/*
 * Turns an incoming channel broadcast into one RideInfoUpdateEvent for that channel. It stores
 * nothing; the event goes only to subscribers.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.model.event.RideInfoUpdateEvent;
import co.alreza.app.model.socket.message.Message;
import co.alreza.app.model.socket.message.RideInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelBroadcastHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {

        Content content = VDApplication.gson.fromJson(messageText, Content.class);
        String channelId = content.channelId;
        // Expects the broadcast to carry a message object; only its two ride fields may be absent.
        RideInfo rideInfo = content.message.rideInfo;
        List<RideInfo> rideInfos = content.message.rideInfos;

        List<RideInfo> rideInfoList = new ArrayList<RideInfo>();

        if (rideInfo != null) {
            rideInfoList.add(rideInfo);
        }

        if (rideInfos != null) {
            rideInfoList.addAll(rideInfos);
        }

        // Example: rideInfo A with rideInfos [B, C] posts [A, B, C]. When both are absent, nothing
        // is posted.
        if (rideInfoList.size() > 0) {
            EventBus.getDefault().post(new RideInfoUpdateEvent(channelId, rideInfoList));
        }
    }

    private class Content {
        String channelId;
        Message message;
    }
}
