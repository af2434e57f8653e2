package co.alreza.app.model.event;

/**
 * Messages to get the most up-to-date route info.
 */
public class RouteUpdateEvent {
    private String routeId;

    /**
     * The route id is a String here, unlike the int id of SavedRouteDownloadedEvent.
     */
    public RouteUpdateEvent(String id) {
        routeId = id;
    }

    public String getRouteId() {
        return routeId;
    }
}
