/*
 * Body of a channel broadcast, with each field marked @Expose. ChannelBroadcastHandler merges
 * rideInfo and rideInfos into one list.
 */
package co.alreza.app.model.socket.message;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Message {

    @Expose
    public RideInfo rideInfo;

    @Expose
    public List<String> comments = null;

    @Expose
    public List<RideInfo> rideInfos;
}
