/*
 * Receives the recorded, remaining and passed route paths whenever RouteManager changes them.
 */
package co.alreza.app.model.manager;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface RouteManagerListener {

    void onRecordedPathChanged(List<LatLng> latLngList);
    void onRemainingPathChanged(List<LatLng> latLngList);
    void onPassedPathChanged(List<LatLng> latLngList);

}
