/*
 * Handles the launch screen's guest choice. It saves a new guest user, reopens the shared
 * WebSocket connection, then tells the view to open the dashboard.
 */
package co.alreza.app.ui.launch.presenter;

import android.support.annotation.NonNull;

import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.app.ui.launch.LaunchContract;
import co.alreza.app.ui.launch.LaunchInteractor;

public class LaunchPresenter implements LaunchContract.Presenter {

    private LaunchContract.View view;
    private LaunchInteractor interactor;

    public LaunchPresenter(@NonNull final LaunchContract.View view) {
        this.view = view;
        interactor = new LaunchInteractor();
    }

    @Override
    public void start() {
    }

    @Override
    public void startAsGuest() {
        interactor.createGuestUser();
        // The existing socket is closed before reconnecting, so the connection is reopened after
        // the guest user is saved.
        WebSocketManager.getWebSocketManager().closeSocket();
        WebSocketManager.getWebSocketManager().connectWebSocket();
        view.openDashboard();
    }
}
