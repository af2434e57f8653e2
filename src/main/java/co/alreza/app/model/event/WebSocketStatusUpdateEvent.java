/*
 * Carries one flag telling whether the web socket is connected, fixed at construction.
 */
package co.alreza.app.model.event;

public class WebSocketStatusUpdateEvent {
    private boolean connected;

    public WebSocketStatusUpdateEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
