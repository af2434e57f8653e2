/*
 * Contract for socket handlers: each one receives the raw JSON text of one incoming message and
 * parses it itself.
 */
package co.alreza.app.model.socket.messagehandler;

public interface MessageHandler {

    void handleMessage(String messageText);
}
