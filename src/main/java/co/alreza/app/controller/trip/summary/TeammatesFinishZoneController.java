/*
 * Shows one flat map marker at a fixed position whose icon is a rendered view showing how many
 * teammates are in the list passed to updateTeammates. The view is inflated once in the
 * constructor and reused. Each update rewrites its count and draws it again to a bitmap, because
 * the marker icon is a static image. A null or empty list removes the marker, and a later
 * non-empty list adds it again. showSnippet and hideInfo do nothing while no marker exists.
 */
package co.alreza.app.controller.trip.summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.socket.message.TeammateInfo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Controller for controlling googlemap teammate finish marker, which showing the number of teammates finished group ride
 */

public class TeammatesFinishZoneController {

    private LatLng position;
    private Context context;
    private GoogleMap map;

    private Marker marker;
    private TextView countText;
    private View markerView;

    public TeammatesFinishZoneController(Context context, GoogleMap map, LatLng position) {
        this.context = context;
        this.map = map;
        this.position = position;

        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the view is never attached to a window; it exists only to
        // be drawn into a bitmap.
        markerView = LayoutInflater.from(context).inflate(R.layout.teammates_finish_view, null);
        countText = (TextView) markerView.findViewById(R.id.text_teammate_finishzone);
    }

    public void updateTeammates(List<TeammateInfo> teammates) {
        if (teammates == null || teammates.size() == 0) {
            if (marker != null) {
                marker.remove();
                // Clearing the field makes hasMarker report false and lets the next non-empty list
                // add a new marker.
                marker = null;
            }
        } else {
            // The count must be set before the view is drawn below, since the icon captures the
            // text at that moment; three teammates give an icon reading 3.
            countText.setText(String.valueOf(teammates.size()));
            if (marker == null) {
                MarkerOptions options = new MarkerOptions()
                        .flat(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(Utils.viewToBitmap(markerView)))
                        .rotation(0)
                        .zIndex(255)
                        .position(position);
                marker = map.addMarker(options);
                marker.setTag("TAG_FINISHZONE_MARKER");
            } else {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.viewToBitmap(markerView)));
            }
        }
    }

    public void showSnippet(String snippet) {
        if (marker != null) {
            marker.setSnippet(snippet);
            marker.showInfoWindow();
        }
    }

    public void hideInfo() {
        if (marker != null) {
            marker.hideInfoWindow();
        }
    }

    public boolean hasMarker() {
        return marker != null;
    }

}
