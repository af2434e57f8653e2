package co.alreza.app.model.event;

/**
 * This message is used to notify the app that the saved route is all downloaded.
 */

public class SavedRouteDownloadedEvent {
    private int routeId;

    /**
     * The route id is an int here, unlike the String id of RouteUpdateEvent.
     */
    public SavedRouteDownloadedEvent(int routeId) {
        this.routeId = routeId;
    }

    public int getRouteId() {
        return routeId;
    }
}
