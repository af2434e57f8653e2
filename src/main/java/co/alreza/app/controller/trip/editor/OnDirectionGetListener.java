/*
 * Callbacks called from GetRouteDirectionTask's computeRoute: onDirectionReceived gets the updated
 * route, decoded path points and remaining stops; onDirectionFailed gets a non-OK response.
 */
package co.alreza.app.controller.trip.editor;

import co.alreza.app.model.dao.Route;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.response.direction.DirectionResponse;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface OnDirectionGetListener {
    void onDirectionReceived(Route route, List<LatLng> directionPoints,
           List<Stop> stops);

    void onDirectionFailed(DirectionResponse directionResponse);
}
