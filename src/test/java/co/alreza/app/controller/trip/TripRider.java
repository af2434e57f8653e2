/*
 * Acts as another rider's device, or as the signed-in user's second device. It publishes trips and
 * related data to the backend replacement through the app's Server.vdServer calls, using its own
 * token. A rider is built either by creating an account with AppLaunch.account or from the
 * signed-in User once its token is set, and every method then sends with that token. publishRoute
 * and host build full Route and Event objects, while hostAndInvite and createRoute send objects
 * with only an id, a name and updatedAt.
 */
package co.alreza.app.controller.trip;

import co.alreza.app.AppLaunch;
import co.alreza.app.common.utils.PolyUtil;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventComment;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.daocustomtype.Coordinates;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.jsonmodel.Coordinate;
import co.alreza.app.model.jsonmodel.LatLngBound;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.SignUpResponse;
import co.alreza.app.model.server.Server;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Test side of the trip jobs: another rider's phone (or the user's own other device), publishing
 * routes, rides, invitations and comments on the backend replacement through the app's own VDServer calls.
 */
public final class TripRider {

    /**
     * Both fields are fixed at construction, and every call below authenticates with this token.
     */
    public final String userId;
    public final String token;

    public TripRider(String name, String email) throws Exception {
        // Every test account uses the same password.
        SignUpResponse r = AppLaunch.account(name, email, "secret1");
        userId = r.user.userId;
        token = r.token;
    }

    /** The signed-in user's own account, publishing as that user's other device would. */
    public TripRider(User user) throws Exception {
        // The signed-in user's token can be unset at first, so this waits for it instead of
        // keeping null.
        AppLaunch.waitUntil(() -> user.getToken() != null);
        userId = user.userId;
        token = user.getToken();
    }

    /** A route from the Eiffel Tower to the Louvre over a 30 m → 72 m → 40 m profile. */
    public Route publishRoute(String name) throws Exception {
        // The Eiffel Tower, a midpoint and the Louvre, in the same order as the heights.
        List<LatLng> path = Arrays.asList(new LatLng(48.85837, 2.29448), new LatLng(48.8595, 2.316), new LatLng(48.8606, 2.3376));
        double[] heights = {30, 72, 40};
        Route route = new Route();
        route.setId(UUID.randomUUID().toString());
        route.setName(name);
        route.setNote("Along the Seine");
        route.setEncodedPath(PolyUtil.encode(path));
        route.setOverviewEncodedPath(PolyUtil.encode(path));
        route.setDistance(3.16);
        route.setPlanMode("driving");
        Stops stops = new Stops();
        Coordinates elevation = new Coordinates();
        // Every point becomes an elevation coordinate with its altitude. Only the first and last
        // points also become stops, at distances 0 and 3.16.
        for (int i = 0; i < 3; i++) {
            Coordinate c = new Coordinate(path.get(i));
            c.setAlt(heights[i]);
            elevation.add(c);
            if (i != 1) {
                Stop stop = new Stop();
                stop.setName(i == 0 ? "Eiffel Tower" : "Louvre");
                stop.setAddress("Paris");
                stop.setCoordinate(path.get(i));
                stop.setDistance(i == 0 ? 0 : 3.16);
                stops.add(stop);
            }
        }
        route.setStops(stops);
        route.setStartPoint(stops.get(0));
        route.setElevationPoints(elevation);
        // 72 − 30 = 42 up to the midpoint, and 72 − 40 = 32 down to the Louvre.
        route.setTotalAscent(42);
        route.setTotalDescent(32);
        // The first corner has the larger latitude and longitude (the Louvre); the second has the
        // smaller ones (the Eiffel Tower).
        route.setLatLngBound(new LatLngBound(new Coordinate(new LatLng(48.8606, 2.3376)), new Coordinate(new LatLng(48.85837, 2.29448))));
        route.setSnapshotId("snap");
        route.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.createRoutes(token, "en", Collections.singletonList(route)).execute();
        return route;
    }

    /** A ride this rider hosts on the route, starting hoursAhead from now. */
    public Event host(String name, Route route, int hoursAhead) throws Exception {
        Event event = new Event();
        event.setId(UUID.randomUUID().toString());
        event.setName(name);
        event.setNote("Bring lights");
        event.setRouteId(route.getId());
        event.setRoute(route);
        // A negative hoursAhead puts the ride in the past.
        event.setStartDateTime(DateTime.now().plusHours(hoursAhead));
        event.setIsPrivate(false);
        // The event starts at the route's first stop, which is the Eiffel Tower for routes from
        // publishRoute.
        event.setStartPoint(route.getStartPoint());
        event.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.createEvents(token, "en", Collections.singletonList(event)).execute();
        return event;
    }

    public void join(String eventId) throws Exception {
        Server.vdServer.joinEvent(token, eventId).execute();
    }

    /** Hosts a ride and invites the given user, which gives that user an invitation notification. */
    public String hostAndInvite(String eventId, String name, String invitedUserId) throws Exception {
        // The event carries only an id, a name and updatedAt. It is created first, and then the
        // invitation to it is sent.
        Event event = new Event();
        event.setId(eventId);
        event.setName(name);
        event.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.createEvents(token, "en", Collections.singletonList(event)).execute();
        // inviteToEvent takes the event id before the token.
        Server.vdServer.inviteToEvent(eventId, token, Collections.singletonList(invitedUserId)).execute();
        return eventId;
    }

    public void comment(String commentId, String eventId, String text) throws Exception {
        // The created and updated times are both set to now.
        EventComment c = new EventComment();
        c.setId(commentId);
        c.setEventId(eventId);
        c.setContent(text);
        c.setCreatedAt(System.currentTimeMillis());
        c.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.postEventComments(token, Collections.singletonList(c)).execute();
    }

    public void createRoute(String routeId, String name) throws Exception {
        // A route with only an id, a name and updatedAt.
        Route route = new Route();
        route.setId(routeId);
        route.setName(name);
        route.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.createRoutes(token, "en", Collections.singletonList(route)).execute();
    }

    public void deleteEvent(String eventId) throws Exception {
        // deleteEvent takes the event id before the token, unlike joinEvent.
        Server.vdServer.deleteEvent(eventId, token).execute();
    }
}
