/*
 * Builds one list-row model for trips from an event, a route or a group of highlight events. It
 * turns raw data into ready-to-show strings (title, subtitle, dates, distance, ascent, location)
 * and flags (past, flat, joined, deleted, dirty, starred). The event and route constructors read
 * the application's string resources through VDApplication. The event constructor also loads the
 * current user's participant record from the database, and the highlight constructor wraps one
 * child item per entry. The two factories set a caller-chosen date label after construction, and
 * equality compares item ids only.
 */
package co.alreza.app.model.container;

import android.text.TextUtils;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.model.jsonmodel.HighlightEvent;
import co.alreza.app.model.jsonmodel.User;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TripItem {

    /**
     * Used by equals, and for events also as the prefix of the participant record key.
     */
    private String itemId;

    private String title = "";

    private String subtitle = "";

    private String distance;

    private String thumbnail;

    private String ascent;

    private String shortDate;

    private boolean starred;

    private String type;

    private String overviewPath;

    private DateTime startTime;

    /**
     * True only when the route has no elevation points and both total ascent and total descent are
     * null or below 1 after truncation to int.
     */
    private boolean flat = false;

    private String location = "";

    /**
     * The event constructor derives this from the start time; the factories then overwrite it with
     * their own argument.
     */
    private String dateLabel;

    private String ownerId = "";

    private String routeId;

    private boolean selected;

    private boolean dirty;

    /**
     * Holds a ParticipantState name or the empty string for events; stays null for route,
     * highlight and id-only items.
     */
    private String participantState;

    private boolean joined;

    private boolean deleted;

    private boolean past;

    private String highlightType;

    /**
     * Non-null only for items built from a list of highlight events.
     */
    private List<TripItem> highlights;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The label given here replaces the one the event constructor computed, so passing null clears
     * it.
     */
    public static TripItem createFromEvent(Event event, String dateLabel) {
        TripItem item = new TripItem(event);
        item.setDateLabel(dateLabel);
        return item;
    }

    public static TripItem createFromRoute(Route route, String dateLabel) {
        TripItem item = new TripItem(route);
        item.setDateLabel(dateLabel);
        return item;
    }

    public TripItem(Event event) {
        itemId = event.getId();
        // A null or empty name falls back to the untitled resource string.
        title = TextUtils.isEmpty(event.getName()) ? VDApplication.getInstance().getString(R.string.untitled) : event.getName();
        subtitle = event.getHost() != null ? VDApplication.getInstance().getString(R.string.created_by_fmt,
                event.getHost().getFullName()) : VDApplication.getInstance().getString(R.string.unknown_creator);
        ownerId = event.getHost() != null ? event.getHost().getUserId() : "";
        thumbnail = event.getThumbnail();
        // With no start time both shortDate and startTime end up unset or placeholder, and the
        // past flag below is false.
        shortDate = event.getStartDateTime() == null ? VDApplication.getInstance().getString(R.string.date_placeholder) :
                (Utils.formatDate(event.getStartDateTime().getMillis(),
                    "MMM dd, HH:mm"));
        startTime = event.getStartDateTime();

        // events that started more than two hours ago count as past
        past = event.getStartDateTime() != null && event.getStartDateTime().isBefore(DateTime.now().minusHours(2));

        // Past events get the prefix plus only the year, upcoming ones month and year. For
        // example, an event that started three hours ago lies before now minus two hours and
        // counts as past, while one that started one hour ago does not. With no start time
        // dateLabel stays null.
        if (past) {
            dateLabel = VDApplication.getInstance().getString(R.string.past_prefix) + " " + Utils.formatDate(event.getStartDateTime()
                    .getMillis(), "yyyy");
        } else if (event.getStartDateTime() != null) {
            dateLabel = Utils.formatDate(event.getStartDateTime().getMillis(), "MMMM yyyy");
        }
        location = VDApplication.getInstance().getString(R.string.location_placeholder);
        // Route details are used only when the event has a route id and its route loads. Otherwise
        // the start point's title is used when present, and the location placeholder remains in
        // all other cases.
        if (!TextUtils.isEmpty(event.getRouteId())) {
            Route route = event.getRoute();
            if (route != null) {
                routeId = route.getId();
                // The trailing comma is part of the stored distance string.
                distance = String.format("%s,", Utils.formatDistanceWithSpacedUnit(route.getDistance().doubleValue()));
                if (route.getStops() != null && route.getStops().size() > 0) {
                    location = route.getStops().get(0).getTitle();
                }
                // Truncation matters here: an ascent of 0.6 gives intValue 0 and counts as no
                // climb, while 1.2 gives 1 and makes the route not flat.
                flat = route.getElevationPoints() == null && (route.getTotalAscent() == null || route
                        .getTotalAscent().intValue() < 1) && (route.getTotalDescent() == null || route
                        .getTotalDescent().intValue() < 1);
                // A null total ascent shows the dash placeholder; otherwise the formatted ascent
                // is followed by the current distance unit label.
                ascent = route.getTotalAscent() == null ? VDApplication.getInstance().getString(R.string.dash_placeholder) :
                        String.format("%s%s", Utils.formatDistance(route.getTotalAscent().intValue()), Utils.getDistanceUnitLabel());


                flat = route.getElevationPoints() == null && (route.getTotalAscent() == null || route
                        .getTotalAscent().intValue() < 1) && (route.getTotalDescent() == null || route
                        .getTotalDescent().intValue() < 1);
            }
        } else if (event.getStartPoint() != null) {
            location = event.getStartPoint().getTitle();
        }

        // When the participant list is null the state is empty and joined stays false.
        if (event.getParticipants() == null) {
            participantState = "";
        } else {
            // The record key is the event id concatenated with the current user's id; it is loaded
            // even when the past branch then ignores it.
            Participant participant = VDDbHelper.getParticipantDao()
                    .load(itemId + User.currentUser().userId);

            if (past) {
                participantState = "";
            } else {
                // The owner always counts as joined, whatever the record says. For other users, a
                // missing record or one whose deleted flag is null or true gives the empty state.
                if (ownerId.equals(User.currentSavedUser().getUserId())) {
                    participantState = ParticipantState.Joined.name();
                } else if (participant == null || participant.getDeleted() == null
                        || participant.getDeleted()) {
                    participantState = "";
                } else {
                    participantState = participant.getState();
                }
            }

            joined = participantState.equals(ParticipantState.Joined.name());
        }

        // Null deleted and dirty flags read as false.
        deleted = event.getDeleted() != null && event.getDeleted();


        dirty = event.getDirty() != null ? event.getDirty() : false;
        type= "event";
    }

    public TripItem(Route route) {
        itemId = route.getId();
        title = TextUtils.isEmpty(route.getName()) ? VDApplication.getInstance().getString(R.string.untitled) : route.getName();
        // Unlike the event subtitle, this prefix is a literal format string rather than a
        // resource.
        subtitle = String.format("by %s", route.getCreator() != null ? route.getCreator().fullName :
                VDApplication.getInstance().getString(R.string.unknown_creator));
        ownerId = route.getCreator() != null ? route.getCreator().userId : "";
        distance = String.format("%s,", Utils.formatDistanceWithSpacedUnit(route.getDistance().doubleValue()));
        // Read once at construction; setStarred is the only way to change it afterwards.
        starred = TripUtils.isRouteSaved(itemId);
        thumbnail = route.getThumbnail();
        // overviewPath is filled only when the thumbnail is null or empty, so it stays null
        // whenever a thumbnail exists.
        if (TextUtils.isEmpty(thumbnail)) {
            overviewPath = route.getOverviewEncodedPath();
        }

        location = VDApplication.getInstance().getString(R.string.location_placeholder);
        // Location priority is the first stop's title, then the start point's title, then the
        // placeholder.
        if (route.getStops() != null && route.getStops().size() > 0) {
            location = route.getStops().get(0).getTitle();
        } else if (route.getStartPoint() != null) {
            location = route.getStartPoint().getTitle();
        }

        flat = route.getElevationPoints() == null && (route.getTotalAscent() == null || route
                .getTotalAscent().intValue() < 1) && (route.getTotalDescent() == null || route
                .getTotalDescent().intValue() < 1);
        ascent = route.getTotalAscent() == null ? VDApplication.getInstance().getString(R.string.dash_placeholder) :
                String.format("%s%s", Utils.formatDistance(route.getTotalAscent().intValue()), Utils.getDistanceUnitLabel());


        dirty = route.getDirty() != null ? route.getDirty() : false;
        type = "route";
    }

    /**
     * Each entry becomes its own child item through the single-object constructor and is tagged
     * with its highlight type. The wrapper has no item id, so equals matches it only to itself.
     */
    public TripItem(List<HighlightEvent> events) {
        highlights = new ArrayList<>();
        for (HighlightEvent event : events) {
            TripItem item = new TripItem(event);
            item.highlightType = event.getHighlightType();
            highlights.add(item);
        }

        type = "highlight";
    }

    /**
     * Other fields keep their defaults: empty title, subtitle, location and ownerId, everything
     * else null or false. equals still matches any TripItem with the same id.
     */
    public TripItem(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }


    public String getTitle2() {
        return title;
    }

    public String getDistance() {
        return distance;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLocation() {
        return location;
    }

    public String getAscent() {
        return ascent;
    }

    public String getShortDate() {
        return shortDate;
    }

    public boolean isStarred() {
        return starred;
    }

    public String getType() {
        return type;
    }

    public String getOverviewPath() {
        return overviewPath;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public boolean isDirty() {
        return dirty;
    }

    public String getDateLabel() {
        return dateLabel;
    }

    public boolean isFlat() {
        return flat;
    }

    public String getParticipantState() {
        return participantState;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isPast() {
        return past;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public String getRouteId() {
        return routeId;
    }

    public List<TripItem> getHighlights() {
        return highlights;
    }

    public void setDateLabel(String dateLabel) {
        this.dateLabel = dateLabel;
    }

    public String getHighlightType() {
        return highlightType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof TripItem)) {
            return false;
        }

        // The type is not compared, so an event item and a route item with the same id are equal.
        return itemId == null ? o == this : itemId.equals(((TripItem) o).getItemId());
    }
}
