/*
 * Carries a list of updated Message records; the constructor keeps the given list reference rather
 * than a copy.
 */
package co.alreza.app.model.event;

import co.alreza.app.model.dao.Message;

import java.util.List;

/**
 * This message is to update the messages.
 */

public class MessageUpdateEvent {
    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }

    public MessageUpdateEvent(List<Message> messages) {
        this.messages = messages;
    }
}
