package co.alreza.app.model.container;

import co.alreza.app.common.utils.Utils;

/**
 * Display values for one ride of a history group, formatted once when it is built.
 */
public class ItemData {
    private String id;
    private String name;
    private String totalDistance;
    private String tripCount;
    private String duration;

    public ItemData(String id, String name, Double distance, long startMillis, Integer durationSec) {
        this.id = id;
        this.name = name;
        // Distance in km, shown in km or miles as the unit setting says.
        this.totalDistance = Utils.formatDistanceTwoDecimals(distance);
        // A ride is one trip; its column shows when the ride started.
        this.tripCount = Utils.formatDate(startMillis, "MMM dd, HH:mm");
        this.duration = Utils.formatHms(durationSec);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public String getTripCount() {
        return tripCount;
    }

    public String getDuration() {
        return duration;
    }
}
