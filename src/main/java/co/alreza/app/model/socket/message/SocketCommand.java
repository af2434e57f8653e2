/*
 * Base for outgoing socket messages: a messageType tag naming the command, plus its Content
 * payload.
 */
package co.alreza.app.model.socket.message;

public class SocketCommand {

    public String messageType;

    public Content content;
}
