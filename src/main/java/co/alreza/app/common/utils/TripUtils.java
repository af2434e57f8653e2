/*
 * Static helpers for trips: process-wide in-memory caches of routes and events keyed by id, local
 * database writes that mark routes and events bookmarked, deleted or hidden, and S3 cleanup of
 * route and event image keys. Most writes set a dirty flag, save the row, then start a SyncService
 * upload and post an EventBus notice so listeners refresh. Deleting or purging an event also
 * soft-deletes its route. Finish detection is shared: hasReachedFinish and buildTeammateInfos both
 * apply the thresholds in hasReachedFinishZone. The rest formats text for display: initials,
 * relative times, line breaks and highlighted spans.
 */
package co.alreza.app.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventDao;
import co.alreza.app.model.dao.EventSummary;
import co.alreza.app.model.dao.EventSummaryDao;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.dao.ParticipantDao;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.RouteDao;
import co.alreza.app.model.dao.SavedRoute;
import co.alreza.app.model.dao.SavedRouteDao;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.model.event.BookmarkUpdateEvent;
import co.alreza.app.model.event.EventDeletedEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.model.socket.message.TeammateInfo;
import co.alreza.app.ui.custom.textview.CustomTypeFaceSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class TripUtils {
    // Photos are located at
    // Routes: alreza-images/route/{route_id}/photos/{file_id}
    // Events: alreza-images/event/{event_id}/photos/{file_id}

    private static Map<String, Route> routeCache = new HashMap<>();
    /**
     * Both caches are plain static HashMaps shared by every caller; entries are added or replaced
     * by id, and only flushCachedRoute ever removes one.
     */
    private static Map<String, Event> eventCache = new HashMap<>();

    public static Event getCachedEvent(String eventId) {
        return eventCache.get(eventId);
    }

    public static void cacheEvent(Event event) {
        eventCache.put(event.getId(), event);
    }

    public static Route getCachedRoute(String routeId) {
        return routeCache.get(routeId);
    }

    public static void cacheRoute(Route route) {
        routeCache.put(route.getId(), route);
    }

    /**
     * Persists a cached route only when the database has no row for that id, then drops it from
     * the cache; if a row already exists, the cached entry stays untouched.
     */
    private static void flushCachedRoute(String id) {
        Route route = loadRoute(id);

        if (route == null && routeCache.containsKey(id)) {
            routeCache.get(id).save();
            routeCache.remove(id);
        }
    }

    public static Event loadEvent(String id) {
        return VDDbHelper.getEventDao().load(id);
    }

    public static Route loadRoute(String id) {
        return VDDbHelper.getRouteDao().load(id);
    }

    /**
     * A null or empty id is ignored. An existing SavedRoute row is reused, so bookmarking twice
     * leaves one row; dirty=true leaves the change for sync to upload, and the route itself is
     * written to the database if it so far lives only in the cache.
     */
    public static void bookmarkRoute(String id) {
        if (TextUtils.isEmpty(id)) {
            return ;
        }

        SavedRoute savedRoute = VDDbHelper.getSavedRouteDao().load(id);

        if (savedRoute == null) {
            savedRoute = new SavedRoute(id);
        }

        savedRoute.setDirty(true);
        savedRoute.setSaved(true);
        savedRoute.save();

        flushCachedRoute(id);
        EventBus.getDefault().post(new BookmarkUpdateEvent(id));
    }

    /**
     * The row is kept with saved=false rather than deleted, so isRouteSaved and countSavedRoutes,
     * which filter on saved=true, stop counting it while the dirty flag still carries the change.
     * With no row there is nothing to undo, and no notice is posted.
     */
    public static void unbookmarkRoute(String id) {
        if (TextUtils.isEmpty(id)) {
            return ;
        }

        SavedRoute savedRoute = VDDbHelper.getSavedRouteDao().load(id);

        if (savedRoute == null) {
            return ;
        }

        savedRoute.setSaved(false);
        savedRoute.setDirty(true);
        savedRoute.save();

        EventBus.getDefault().post(new BookmarkUpdateEvent(id));
    }

    /**
     * A route is orphaned when its creatorId is null.
     */
    public static int countOrphanRoutes() {
        return (int) VDDbHelper.getRouteDao().queryBuilder()
                .where(RouteDao.Properties.creatorId.isNull())
                .count();
    }

    /**
     * With at least one orphan, one orphan row is given to the current user and a route upload
     * starts; otherwise only a general change upload starts.
     */
    public static void claimOrphanRoute() {
        int orphanedRoutes = countOrphanRoutes();

        if (orphanedRoutes > 0) {
            Route route = VDDbHelper.getRouteDao().queryBuilder()
                            .where(RouteDao.Properties.creatorId.isNull())
                            .unique();
            route.setCreator(User.currentUser());
            route.setCreatorId(User.currentUser().userId);
            route.save();
            SyncService.startUploadRoutes();
        } else {
            SyncService.startUploadChanges();
        }

    }

    /**
     * Soft delete: a null deleted flag counts as not deleted, and an already-deleted event is
     * skipped, so repeat calls start no second upload and post no second notice. The event's
     * route, if any, is soft-deleted as well.
     */
    public static void deleteEvent(String eventId) {
        Event event = VDDbHelper.getEventDao().queryBuilder()
                .where(EventDao.Properties.Id.eq(eventId))
                .unique();

        if (event != null && (event.getDeleted() == null || event.getDeleted() == false)) {
            event.setDeleted(true);
            event.setDirty(true);
            event.save();
            SyncService.startUploadEvents();
            if (!TextUtils.isEmpty(event.getRouteId())) {
                deleteRoute(event.getRouteId());
            }
            EventBus.getDefault().post(new EventDeletedEvent(eventId));
        }
    }

    /**
     * Unlike deleteEvent, the EventDeletedEvent is posted even when no event with this id exists
     * locally.
     */
    public static void hideEvent(String eventId) {
        Event event = VDDbHelper.getEventDao().load(eventId);
        if (event != null) {
            event.setIsHidden(true);
            event.setDirty(true);
            event.save();
            SyncService.startHideEvents();
        }

        EventBus.getDefault().post(new EventDeletedEvent(eventId));
    }

    /**
     * Hard delete: participant rows go in one transaction, then the event row by key. No event
     * upload starts and no notice is posted, though the linked route is still soft-deleted and
     * uploaded.
     */
    public static void purgeEvent(String eventId) {
        Event event = VDDbHelper.getEventDao().queryBuilder()
                .where(EventDao.Properties.Id.eq(eventId))
                .unique();

        if (event != null) {
            List<Participant> participants = VDDbHelper.getParticipantDao().queryBuilder()
                    .where(ParticipantDao.Properties.EventId.eq(event.getId()))
                    .list();
            VDDbHelper.getParticipantDao().deleteInTx(participants);
            VDDbHelper.getEventDao().deleteByKey(eventId);
            if (!TextUtils.isEmpty(event.getRouteId())) {
                deleteRoute(event.getRouteId());
            }
        }
    }

    /**
     * A route that exists only in the cache has no row here, so this does nothing for it.
     */
    public static void deleteRoute(String routeId) {
        Route route = loadRoute(routeId);

        if (route != null) {
            route.setDeleted(true);
            route.setDirty(true);
            route.save();
            SyncService.startUploadRoutes();
        }
    }

    /**
     * Example: route id r1 gives "route/r1/snapshot/".
     */
    public static String snapshotPath(String routeId) {
        return "route/" + routeId + "/snapshot/";
    }

    public static String photosPath(String type, String id) {
        // type can be either route or event
        return type + "/" + id + "/photos/";
    }

    /**
     * imgUrl must not be null. Any value containing "trip-default" is returned unchanged; others
     * are prefixed, so ("event", "e7", "a.jpg") gives "event/e7/photos/a.jpg".
     */
    public static String resolvePhotoUrl(String tripType, String tripId, String imgUrl) {
        if (imgUrl.contains("trip-default")) {
            return imgUrl;
        }
        return photosPath(tripType, tripId) + imgUrl;
    }
    
    /**
     * Makes two deleteKeysWithPrefix calls on the "alreza-images" bucket: one for the snapshot
     * prefix, passing the key of the current snapshot, and one for the photos prefix, passing the
     * resolved keys of the photos the route still lists.
     */
    public static void uploadRouteImages(final Route route) {
        Server.s3Server.deleteKeysWithPrefix("alreza-images", snapshotPath(route.getId()), new ArrayList<String>() {
            {
                // Double-brace initialisation: an anonymous ArrayList subclass whose initialiser
                // adds the single key snapshotPath plus snapshotId.
                add(snapshotPath(route.getId()) + route.getSnapshotId());
            }
        });
        
        List<String> uploadPhotoPaths = new ArrayList<>();

        if (route.getPhotos() != null) {
            // Each photo entry is cast to String; an entry of any other type throws
            // ClassCastException.
            for (Object photo: route.getPhotos()) {
                uploadPhotoPaths.add(resolvePhotoUrl("route", route.getId(), (String) photo));
            }
        }

        Server.s3Server.deleteKeysWithPrefix("alreza-images", photosPath("route", route.getId()), uploadPhotoPaths);
    }

    /**
     * Same photos step as uploadRouteImages, with the "event" prefix; events have no snapshot.
     */
    public static void uploadEventImages(final Event event) {
        List<String> uploadPhotoPaths = new ArrayList<>();

        if (event.getPhotos() != null) {
            for (Object photo: event.getPhotos()) {
                uploadPhotoPaths.add(resolvePhotoUrl("event", event.getId(), (String) photo));
            }
        }

        Server.s3Server.deleteKeysWithPrefix("alreza-images", photosPath("event", event.getId()), uploadPhotoPaths);
    }

    /**
     * Japanese text yields its first character. Otherwise a space not at the end yields the
     * upper-cased first letters of the first two words ("john smith" gives "JS"); else the first
     * two characters as written ("anna" gives "an", "Bob " gives "Bo"); a one-character name comes
     * back whole.
     */
    public static String initials(String name) {
        int spaceIndex = name.indexOf(" ");
        if (Utils.containsJapaneseText(name)) {
            return name.substring(0, 1);
        }

        if (spaceIndex != -1 && spaceIndex != name.length() - 1) {
            return String.valueOf(name.charAt(0)).toUpperCase() +
                    String.valueOf(name.charAt(spaceIndex + 1)).toUpperCase();
        } else if (name.length() >= 2) {
            return name.substring(0, 2);
        }
        return name;
    }

    /**
     * False when the event is not stored locally or has no start time.
     */
    public static boolean hasStartedTwoHoursAgo(String tripId) {
        Event event = loadEvent(tripId);
        return event != null && event.getStartDateTime() != null &&
                event.getStartDateTime().isBefore(DateTime.now().minusHours(2));
    }

    /**
     * Only the first space is replaced, with the platform line separator: "New York City" becomes
     * "New", a break, then "York City". A space at index 0, or no space, leaves the text
     * unchanged.
     */
    public static String breakLineAtSpace(String place) {
        int spaceIndex = place.indexOf(" ");
        if (spaceIndex > 0) {
            return place.substring(0, spaceIndex) + System.getProperty("line.separator") + place.substring(spaceIndex + 1);
        }
        return place;
    }

    /**
     * Non-positive timestamps give null. Buckets: under 1 minute "just now", under 1 hour whole
     * minutes, under 24 hours whole hours, under 48 hours "yesterday", else whole days; 90 minutes
     * gives 1 hour, 50 hours gives 2 days. A future timestamp gives a negative diff and so "just
     * now".
     */
    public static String timeAgo(long timestamp) {
        long diff = System.currentTimeMillis() - timestamp;
        if (timestamp <= 0) {
            return null;
        }

        if (diff < 60 * 1000) {
            return VDApplication.getInstance().getString(R.string.just_now);
        } else if (diff < 60 * 60 * 1000) {
            return VDApplication.getInstance().getString(R.string.minutes_ago_fmt, String.valueOf(diff / (60 * 1000)));
        } else if (diff < 24 * 60 * 60 * 1000) {
            return VDApplication.getInstance().getString(R.string.hours_ago_fmt, String.valueOf(diff / (60 * 60 * 1000)));
        } else if (diff < 2 * 24 * 60 * 60 * 1000) {
            return VDApplication.getInstance().getString(R.string.yesterday);
        } else {
            return VDApplication.getInstance().getString(R.string.days_ago_fmt, String.valueOf(diff / (24 * 60 * 60 * 1000)));
        }
    }

    public static void openEventViewer(Activity finalActivity, String tripEditorId) {
        openEventViewer(finalActivity, tripEditorId, false);
    }

    /**
     * The transition is overridden right after startActivity so that it applies to this launch.
     */
    public static void openEventViewer(Activity finalActivity, String tripEditorId, boolean showComment) {
        Intent intent = new Intent(finalActivity, EventViewerActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", tripEditorId);
        intent.putExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE", "event");
        intent.putExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", showComment);
        finalActivity.startActivity(intent);
        finalActivity.overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    /**
     * False without a summary for the current user on this event, or when the event has no route;
     * otherwise the route's full distance is compared with the user's progress.
     */
    public static boolean hasReachedFinish(String eventId) {
        EventSummary summary = VDDbHelper.getEventSummaryDao().queryBuilder()
                .where(EventSummaryDao.Properties.eventIdProperty.eq(eventId),
                        EventSummaryDao.Properties.userIdProperty.eq(User.currentUser().userId))
                .unique();
        if (summary == null) {
            return false;
        } else if (TripUtils.loadEvent(eventId).getRoute() == null) {
            return false;
        } else {
            double routeDistance = TripUtils.loadEvent(eventId).getRoute().getDistance();
            return hasReachedFinishZone(routeDistance,
                    summary.getDistanceOnPath(),
                    summary.getDistanceAfterFirstPointOnPath());
        }
    }

    /**
     * The participant list is reset before copying, and the copy lets the host be inserted at
     * index 0 as Joined without changing the event's own list. An unknown event gives an empty
     * list.
     */
    public static List<Participant> getEventParticipants(String eventId) {
        Event event = loadEvent(eventId);
        if (event != null) {
            event.resetParticipants();
            List<Participant> participants = new ArrayList<>(event.getParticipants());
            Participant host = Participant.hostToParticipant(eventId, event.getHost());
            // Set host as someone who has joined.
            host.setState(ParticipantState.Joined.name());
            participants.add(0, host);
            return participants;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * textToHighlight must occur in text: indexOf returns -1 otherwise and the span range would be
     * invalid. Only the first occurrence gets the book typeface.
     */
    public static SpannableString highlightText(String text, String textToHighlight) {
        int startIndex = text.indexOf(textToHighlight);
        Typeface book = FontCache.getBook(VDApplication.getInstance());

        SpannableString span = new SpannableString(text);
        span.setSpan(new CustomTypeFaceSpan("", book),
                startIndex, startIndex + textToHighlight.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Values within ±20 pass through unchanged; larger magnitudes keep their last digit and move
     * to 10–19 or -19 to -10, so 37 gives 17 and -45 gives -15 (Java's % keeps the sign).
     */
    public static int normalizeOffset(int offset) {
        if (Math.abs(offset) > 20) {
            if (offset > 0) {
                return (offset % 10) + 10;
            } else {
                return (offset % 10) - 10;
            }
        }
        return offset;
    }

    public static boolean isRouteSaved(String routeId) {
        return !TextUtils.isEmpty(routeId) &&
                VDDbHelper.getSavedRouteDao().queryBuilder()
                        .where(SavedRouteDao.Properties.routeId.eq(routeId),
                                SavedRouteDao.Properties.saved.eq(true))
                        .unique() != null;
    }

    public static int countSavedRoutes() {
        return (int) VDDbHelper.getSavedRouteDao().queryBuilder()
                .where(SavedRouteDao.Properties.saved.eq(true))
                .count();
    }

    /**
     * Summaries whose user has no local SimpleUser row are skipped. Distance to finish starts as
     * route distance minus distance on path, and a null distance after the first point counts as
     * 0.0. Users past the finish thresholds get distance 0 and COMPLETED; every other user gets
     * ABORT_MISSION.
     */
    public static List<TeammateInfo> buildTeammateInfos(List<EventSummary> eventSummaries, String eventId) {
        // Generate UI model for event summaries
        List<TeammateInfo> teammateInfos = new ArrayList<>();
        Event event = TripUtils.loadEvent(eventId);
        if (event == null || event.getRoute() == null) {
            return teammateInfos;
        }
        double routeDistance = event.getRoute().getDistance();

        for (EventSummary summary: eventSummaries) {
            SimpleUser simpleUser = VDDbHelper.getSimpleUserDao().load(summary.getUserId());
            if (simpleUser != null) {
                TeammateInfo teammateInfo = new TeammateInfo(simpleUser,
                        routeDistance - summary.getDistanceOnPath());
                teammateInfo.setTimeAfterFirstPointOnPath(summary.getTimeAfterFirstPointOnPath());
                teammateInfo.setDistanceOnPath(summary.getDistanceOnPath());
                teammateInfo.setArrivedTime(summary.getArrivedTime());
                teammateInfo.setDistanceAfterFirstPointOnPath(
                        summary.getDistanceAfterFirstPointOnPath() == null ? 0.0 :
                                summary.getDistanceAfterFirstPointOnPath());

                if (hasReachedFinishZone(routeDistance, summary.getDistanceOnPath(),
                        summary.getDistanceAfterFirstPointOnPath() == null ? 0.0 :
                                summary.getDistanceAfterFirstPointOnPath())) {
                    // has reached finish zone. Mark as finished
                    teammateInfo.setDistanceToFinishZone(0.0);
                    teammateInfo.setRideStatus(TeammateInfo.COMPLETED);
                } else {
                    teammateInfo.setRideStatus(TeammateInfo.ABORT_MISSION);
                }
                teammateInfos.add(teammateInfo);
            }
        }
        return teammateInfos;
    }

    /**
     * Deleted participants are skipped and the first match on the current user decides: Declined
     * gives false, any other state true. The host is always listed as Joined, so a host is joined.
     */
    public static boolean isUserJoined(String eventId) {
        for (Participant participant: getEventParticipants(eventId)) {
            if (participant.getDeleted() != null && participant.getDeleted()) {
                continue;
            }

            if (participant.getUser().getUserId().equals(User.currentUser().userId)) {
                return !ParticipantState.Declined.name().equals(participant.getState());
            }
        }
        return false;
    }

    /**
     * Both checks must pass. For a 10 km route, 6.5 km on path with 8 km after the first point
     * returns true; with 7 km after the first point it returns false, since 7.5 km is needed. A
     * zero-length route accepts any non-negative distances.
     */
    public static boolean hasReachedFinishZone(double routeDistance,
                                               double distanceOnPath,
                                               double distanceAfterFirstPointOnPath) {
        return distanceOnPath >= 0.6 * routeDistance &&
                distanceAfterFirstPointOnPath >= routeDistance * 0.75;
    }
}
