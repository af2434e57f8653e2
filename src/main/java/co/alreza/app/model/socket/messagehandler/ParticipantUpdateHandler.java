/*
 * Parses a participants message, stamps each participant with the message's eventId and saves them
 * one by one, then posts one ParticipantUpdateEvent carrying that event id and the same list.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.event.ParticipantUpdateEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ParticipantUpdateHandler implements MessageHandler {

    private class Content {
        List<Participant> participants;
        String eventId;
    }

    @Override
    public void handleMessage(String message) {
        Content c = VDApplication.gson.fromJson(message, Content.class);
        List<Participant> participants = c.participants;
        String eventId = c.eventId;

        // There is no newer-than check here, so every participant in the list is saved.
        for (Participant p : participants) {
            p.setEventId(eventId);
            p.save();
        }

        EventBus.getDefault().post(new ParticipantUpdateEvent(eventId, participants));
    }
}
