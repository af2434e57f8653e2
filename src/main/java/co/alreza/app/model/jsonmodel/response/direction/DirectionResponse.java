package co.alreza.app.model.jsonmodel.response.direction;

import java.util.List;

/**
 * Directions reply. status is "OK" when routes holds a result; otherwise available_travel_modes
 * may list the modes that would have one.
 */
public class DirectionResponse {

    private String status;
    private List<String> available_travel_modes;
    private List<RouteBean> routes;

    public String getStatus() {
        return status;
    }

    public List<String> getAvailable_travel_modes() {
        return available_travel_modes;
    }

    public List<RouteBean> getRoutes() {
        return routes;
    }

    public static class RouteBean {

        private List<Leg> legs;
        private OverviewPolylineBean overview_polyline;

        public List<Leg> getLegs() {
            return legs;
        }

        public OverviewPolylineBean getOverview_polyline() {
            return overview_polyline;
        }
    }

    /**
     * The whole route as one encoded polyline, smoothed for display.
     */
    public static class OverviewPolylineBean {

        private String points;

        public String getPoints() {
            return points;
        }
    }
}
