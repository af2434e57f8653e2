/*
 * Adds a list of Message objects to the common response fields, readable only through its getter.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.dao.Message;

import java.util.List;

public class GetMessageResponse extends VDResponse {

    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }

}
