/*
 * Provides a custom map info window that shows the marker's title and snippet. One view is
 * inflated in the constructor and refilled for each marker.
 */
package co.alreza.app.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.alreza.app.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class StopInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final View infoView;

    public StopInfoWindowAdapter(Context context) {
        // The view is inflated without a parent and then reused for every marker that opens an
        // info window.
        infoView = LayoutInflater.from(context).inflate(R.layout.item_stop_info_window, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        TextView titleView = (TextView) infoView.findViewById(R.id.item_stop_title);
        titleView.setText(marker.getTitle());

        TextView distance = (TextView) infoView.findViewById(R.id.discover_trip_subtitle);
        distance.setText(marker.getSnippet());
        return infoView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // This is never reached, because getInfoWindow never returns null and the map only asks
        // for contents when it does.
        return null;
    }
}
