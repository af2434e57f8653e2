package co.alreza.app;

import java.util.Collections;

import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventComment;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.request.SignUpRequest;
import co.alreza.app.model.jsonmodel.response.SignUpResponse;
import co.alreza.app.model.server.Server;

/** Another rider's phone: an account on the backend replacement that acts through the app's own VDServer calls. */
public final class OtherRider {

    public final String userId;
    public final String token;

    public OtherRider(String name, String email) throws Exception {
        SignUpResponse r = Server.vdServer.signUp(new SignUpRequest(name, "secret1", email)).execute().body();
        userId = r.user.userId;
        token = r.token;
    }

    /** Hosts a ride and invites the given user, which gives that user an invitation notification. */
    public String hostAndInvite(String eventId, String name, String invitedUserId) throws Exception {
        Event event = new Event();
        event.setId(eventId);
        event.setName(name);
        event.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.createEvents(token, "en", Collections.singletonList(event)).execute();
        Server.vdServer.inviteToEvent(eventId, token, Collections.singletonList(invitedUserId)).execute();
        return eventId;
    }

    public void comment(String commentId, String eventId, String text) throws Exception {
        EventComment c = new EventComment();
        c.setId(commentId);
        c.setEventId(eventId);
        c.setContent(text);
        c.setCreatedAt(System.currentTimeMillis());
        c.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.postEventComments(token, Collections.singletonList(c)).execute();
    }

    public void createRoute(String routeId, String name) throws Exception {
        Route route = new Route();
        route.setId(routeId);
        route.setName(name);
        route.setUpdatedAt(System.currentTimeMillis());
        Server.vdServer.createRoutes(token, "en", Collections.singletonList(route)).execute();
    }

    public void deleteEvent(String eventId) throws Exception {
        Server.vdServer.deleteEvent(eventId, token).execute();
    }
}
