/*
 * Answers a leave-channel response without acting on it: nothing is parsed, stored or posted.
 */
package co.alreza.app.model.socket.messagehandler;

public class LeaveChannelResponseHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {
        // Do nothing
    }
}
