/*
 * Carries the ride info list for one event id in public fields that any holder can read or
 * replace.
 */
package co.alreza.app.model.event;

import co.alreza.app.model.socket.message.RideInfo;

import java.util.List;

public class RideInfoUpdateEvent {
    public String eventId;
    public List<RideInfo> rideInfos;

    public RideInfoUpdateEvent(String eventId, List<RideInfo> rideInfos) {
        this.eventId = eventId;
        this.rideInfos = rideInfos;
    }
}
