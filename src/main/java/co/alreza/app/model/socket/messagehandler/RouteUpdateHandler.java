/*
 * Applies route updates from a socket message. Each route newer than its stored version gets its
 * creator id filled in, is saved, and triggers its own RouteUpdateEvent. Routes that are stale or
 * have an equal timestamp are skipped, and the total handling time is logged.
 */
package co.alreza.app.model.socket.messagehandler;

import android.text.TextUtils;

import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.event.RouteUpdateEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RouteUpdateHandler implements MessageHandler {

    private class Content {
        List<Route> routes;
    }

    @Override
    public void handleMessage(String message) {

        long startTime = System.currentTimeMillis();

        Content c = VDApplication.gson.fromJson(message, Content.class);
        List<Route> routes = c.routes;

        if (routes == null || routes.size() == 0) return;

        for (Route socketRoute : routes) {
            // The stored route is fetched by id through TripUtils; a null result means the route
            // is new and is always saved.
            Route existingRoute = TripUtils.loadRoute(socketRoute.getId());
            if (existingRoute != null && socketRoute.getUpdatedAt() <= existingRoute.getUpdatedAt()) {
                continue;
            }

            // TextUtils.isEmpty covers both a null and an empty userId, so creatorId is only
            // overwritten with a non-empty value.
            if (socketRoute.getCreator() != null && !TextUtils.isEmpty(socketRoute.getCreator()
                    .userId)) {
                socketRoute.setCreatorId(socketRoute.getCreator().userId);
            }

            socketRoute.save();

            // notify subscribers of the updated route
            EventBus.getDefault().post(new RouteUpdateEvent(socketRoute.getId()));
        }

        long cost = System.currentTimeMillis() - startTime;
        VDLog.logInfo("MessageHandler", "RouteUpdateHandler " + cost);
    }
}
