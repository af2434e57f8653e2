/*
 * Carries one flag telling whether the network is connected, fixed at construction.
 */
package co.alreza.app.model.event;

public class NetWorkStatusUpdateEvent {
    private boolean connected;

    public NetWorkStatusUpdateEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
