package co.alreza.app.model.event;

import co.alreza.app.model.dao.Participant;

import java.util.List;

/**
 * This event is to remind the app about a change in the participants of an event.
 */

public class ParticipantUpdateEvent {
    public String eventId;
    public List<Participant> participants;

    /**
     * eventId ties the participant list to one event; both fields are public and reassignable.
     */
    public ParticipantUpdateEvent(String eventId, List<Participant> participants) {
        this.eventId = eventId;
        this.participants = participants;
    }
}
