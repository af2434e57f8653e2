/*
 * Draws a route's stops and teammates' live positions on a GoogleMap. showStops adds a start
 * marker, numbered intermediate markers and an end marker, and refreshIcons later redraws them for
 * the current display mode. Teammate updates arrive through the setTeammate methods, which keep
 * one marker per user id in teammateMarkers and the last reported state in teammateStates. That
 * state decides whether a position update animates, a status change is ignored, or the user counts
 * as finished after removeTeammateMarker. Marker icons are built by inflating a layout and
 * rendering it to a bitmap, and are rendered again once the avatar image arrives.
 */
package co.alreza.app.controller.trip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.enumtype.DisplayMode;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.socket.message.TeammateInfo;
import co.alreza.app.ui.custom.imageView.AvatarImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerController {
    private Context context;
    private GoogleMap map;

    /**
     * Route markers are kept so refreshIcons can redraw them; they stay null until showStops runs.
     */
    private Marker startMarker;
    private List<Marker> stopMarkers;
    private Marker endMarker;

    /**
     * One marker per teammate user id. An id is absent when the teammate has no marker yet or was
     * removed.
     */
    private Map<String, Marker> teammateMarkers;
    private Map<String, String> teammateStates; // user id -> ON_GOING, PAUSE, OFFLINE, ABORT or FINISHED


    public MarkerController(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;

        this.teammateMarkers = new HashMap<>();
        this.teammateStates = new HashMap<>();
    }

    public void showStops(Stops stops, boolean shouldChangeIcon) {
        // A route needs a start and an end, so fewer than two stops adds nothing.
        if (stops.size() < 2) {
            return;
        }

        Stop startStop = stops.get(0);
        int backgroundId = R.drawable.ic_start_24dp;
        int labelBackgroundId = R.drawable.bg_number_1;
        int endBackgroundId = R.drawable.ic_finish_24dp;
        int colorFilterId = ContextCompat.getColor(context, R.color.blue);
        // Night icons are used only when the caller asks for them and the stored mode is NIGHT;
        // the one-argument overload always draws day icons.
        if (shouldChangeIcon && Preferences.getDisplayMode() == DisplayMode.NIGHT) {
            backgroundId = R.drawable.ic_start_night_24dp;
            labelBackgroundId = R.drawable.bg_number_night_1;
            endBackgroundId = R.drawable.ic_finish_night_24dp;
            colorFilterId = ContextCompat.getColor(context, R.color.turquoise);
        }

        startMarker = map.addMarker(LocationUtils.markerForStop(startStop, backgroundId).anchor(0.5F, 0.5F));
        startMarker.setTag("TAG_STOPS_MARKER");

        stopMarkers = new ArrayList<>();
        // Intermediate stops are numbered by their index. Example: with four stops, index 0 is the
        // start, indices 1 and 2 get the labels "1" and "2", and index 3 is the end.
        for (int i = 1; i < stops.size() - 1; i++) {
            Stop stop = stops.get(i);

            @SuppressLint("InflateParams") View markerView = LayoutInflater.from(context).inflate(R.layout.marker_for_stop, null);
            TextView textView = (TextView) markerView.findViewById(R.id.text_view);

            textView.setBackgroundResource(labelBackgroundId);
            textView.setTextColor(colorFilterId);
            textView.setText(String.valueOf(i));

            Marker marker = map.addMarker(LocationUtils.markerForStopView(stop, markerView).anchor(0.5F, 0.5F));
            marker.setTag("TAG_STOPS_MARKER");

            stopMarkers.add(marker);
        }

        Stop endStop = stops.get(stops.size() - 1);
        // The end marker gets a different tag from the other route markers and no explicit anchor.
        endMarker = map.addMarker(LocationUtils.markerForStop(endStop, endBackgroundId));
        endMarker.setTag("TAG_STOPS_MARKER_END");
    }

    @SuppressLint("InflateParams")
    public void showStops(Stops stops) {
        showStops(stops, false);
    }

    private void updateTeammateMarker(TeammateInfo teammateInfo, boolean showInfoWindow) {
        if (!isValidTeammate(teammateInfo)) {
            return;
        }

        // Unknown users get a new marker. Known users keep their position and only get a freshly
        // rendered icon.
        if (teammateMarkers.get(teammateInfo.getUserId()) == null) {
            addTeammateMarker(teammateInfo);
        } else {
            View markerView = createMarkerView(teammateInfo);

            Marker marker = teammateMarkers.get(teammateInfo.getUserId());
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.viewToBitmap(markerView)));
        }

        // Checked again because addTeammateMarker adds nothing when the location is missing.
        if (showInfoWindow && teammateMarkers.get(teammateInfo.getUserId()) != null) {
            teammateMarkers.get(teammateInfo.getUserId()).showInfoWindow();
        }
    }

    private void addTeammateMarker(TeammateInfo teammateInfo) {
        // Without a location no marker is created, and the user stays absent from teammateMarkers.
        if (teammateInfo != null && teammateInfo.getLocation() != null) {
            LatLng latLng = new LatLng(teammateInfo.getLocation().getLat(), teammateInfo.getLocation().getLng());
            View markerView = createMarkerView(teammateInfo);

            Marker marker = map.addMarker(new MarkerOptions()
                    .flat(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(Utils.viewToBitmap(markerView)))
                    .anchor(0.5F, 0.5F)
                    .rotation(0.0F)
                    .position(latLng));

            teammateMarkers.put(teammateInfo.getUserId(), marker);

            marker.setTag("TAG_TEAMMATE_MARKER");
            // The snippet carries the user id, and the tag marks the marker as a teammate marker.
            marker.setSnippet(teammateInfo.getUserId());
        }
    }

    private View createMarkerView(final TeammateInfo teammateInfo) {
        @SuppressLint("InflateParams") final View markerView = LayoutInflater.from(context).inflate(R.layout.marker_for_teammate, null);
        TextView initialsTextView = (TextView) markerView.findViewById(R.id.initials);
        initialsTextView.setText(TripUtils.initials(teammateInfo.getFullName()));

        final AvatarImageView avatarImageView = (AvatarImageView) markerView.findViewById(R.id.avatar);

        final ImageView statusImageView = (ImageView) markerView.findViewById(R.id.status);
        // Badge priority is abort, then offline, then paused; a teammate in none of these states
        // shows no badge.
        if (teammateInfo.getRideStatus() == TeammateInfo.ABORT_MISSION) {
            statusImageView.setImageResource(R.drawable.ic_finish_28dp);
        } else if (teammateInfo.isOffline()) {
            statusImageView.setImageResource(R.drawable.ic_offline_28dp);
        } else if (teammateInfo.isPaused()) {
            statusImageView.setImageResource(R.drawable.ic_paused_28dp);
        } else {
            statusImageView.setVisibility(View.GONE);
        }

        // The avatar loads asynchronously, so the bitmap built from the returned view lacks it.
        // The listener renders the marker icon again once the image is ready.
        avatarImageView.loadAvatar(teammateInfo.getAvatarKey(), new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                avatarImageView.setImageDrawable(resource);

                // Only a marker already in teammateMarkers is updated. A view whose marker was
                // never added, or has been removed, is simply dropped.
                if (teammateMarkers.get(teammateInfo.getUserId()) != null) {
                    Marker marker = teammateMarkers.get(teammateInfo.getUserId());
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.viewToBitmap(markerView)));
                }

                // Returning true tells Glide the listener has set the image itself. Returning
                // false on failure leaves Glide's normal failure handling in place.
                return true;
            }
        });

        return markerView;
    }

    private boolean isValidTeammate(TeammateInfo teammateInfo) {
        // Rejects updates when there is no map, no info, or the info is about the current user.
        return map != null && teammateInfo != null && !teammateInfo.getUserId().equals(User.currentUser().userId);
    }

    /**
     * Unlike the other state setters, this does not consult isStateChangeAllowed, so it also runs
     * for a user already marked FINISHED.
     */
    public void setTeammateOngoing(TeammateInfo teammateInfo, boolean showInfoWindow) {
        if (!isValidTeammate(teammateInfo)) {
            return;
        }

        LatLng latLng = new LatLng(teammateInfo.getLocation().getLat(), teammateInfo.getLocation().getLng());
        if (teammateMarkers.get(teammateInfo.getUserId()) == null) {
            addTeammateMarker(teammateInfo);
        } else {
            Marker marker = teammateMarkers.get(teammateInfo.getUserId());

            // Move an already moving marker; otherwise redraw its icon for the new state
            if ("ON_GOING".equals(teammateStates.get(teammateInfo.getUserId()))) {
                animateMarker(marker, latLng);
            } else {
                // When the previous state is different, the icon is rebuilt from the current info
                // and the marker stays at its previous position.
                View markerView = createMarkerView(teammateInfo);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.viewToBitmap(markerView)));
            }

            if (showInfoWindow) {
                marker.showInfoWindow();
            }
        }

        // Recorded last, so the next ongoing update for this user animates.
        teammateStates.put(teammateInfo.getUserId(), "ON_GOING");
    }

    public void setTeammatePaused(TeammateInfo teammateInfo, boolean showInfoWindow) {
        // A repeat of the same state, or any state after FINISHED, is ignored, so no redraw
        // happens.
        if (isStateChangeAllowed("PAUSE", teammateInfo)) {
            updateTeammateMarker(teammateInfo, showInfoWindow);

            teammateStates.put(teammateInfo.getUserId(), "PAUSE");
        }
    }

    public void setTeammateOffline(TeammateInfo teammateInfo, boolean showInfoWindow) {
        if (isStateChangeAllowed("OFFLINE", teammateInfo)) {
            updateTeammateMarker(teammateInfo, showInfoWindow);

            teammateStates.put(teammateInfo.getUserId(), "OFFLINE");
        }
    }

    public void setTeammateAborted(TeammateInfo teammateInfo, boolean showInfoWindow) {
        if (isStateChangeAllowed("ABORT", teammateInfo)) {
            updateTeammateMarker(teammateInfo, showInfoWindow);

            teammateStates.put(teammateInfo.getUserId(), "ABORT");
        }
    }

    public void removeTeammateMarker(String userID) {
        if (teammateMarkers.get(userID) != null) {
            Marker marker = teammateMarkers.get(userID);
            marker.remove();

            teammateMarkers.remove(userID);
        }

        // FINISHED is set even when no marker existed, which blocks later pause, offline and abort
        // updates for that user.
        teammateStates.put(userID, "FINISHED");
    }

    public void showTeammateInfo(String userId) {
        if (teammateMarkers.get(userId) != null) {
            Marker marker = teammateMarkers.get(userId);
            marker.showInfoWindow();
        }
    }

    public void hideTeammateInfo(String userId) {
        if (teammateMarkers.get(userId) != null) {
            Marker marker = teammateMarkers.get(userId);
            marker.hideInfoWindow();
        }
    }

    /**
     * A user with no recorded state has a null currentState, which allows any change. Example:
     * PAUSE followed by PAUSE returns false the second time, while PAUSE followed by OFFLINE
     * returns true.
     */
    private boolean isStateChangeAllowed(String state, TeammateInfo teammateInfo) {
        String currentState = teammateStates.get(teammateInfo.getUserId());

        return !state.equals(currentState) && !"FINISHED".equals(currentState);
    }

    private void animateMarker(final Marker marker, final LatLng toPosition) {
        // The Handler posts to the looper of the calling thread, so every frame runs on that
        // thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        // The start position is taken from the marker and passed through the screen projection and
        // back.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1000;

        final Interpolator interpolator = new LinearInterpolator();

        if (startLatLng != null && toPosition != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // Progress is linear over 1000 ms and capped at 1. Example: at 250 ms elapsed,
                    // t = 0.25, which places the marker a quarter of the way along in both
                    // latitude and longitude.
                    float t = Math.min(1.0F, interpolator.getInterpolation((float) elapsed / duration));
                    double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));
                    marker.setRotation(0.0F);

                    // Once t reaches 1 the marker sits exactly on the target, and no further frame
                    // is posted.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
    }

    /**
     * Redraws every route marker for the stored display mode, numbering intermediate stops from 1
     * as showStops does.
     */
    public void refreshIcons() {
        if (Preferences.getDisplayMode() == DisplayMode.DAY) {
            if (startMarker != null) {
                startMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_24dp));
            }

            if (stopMarkers != null) {
                int i = 1;
                for (Marker marker : stopMarkers) {
                    // Day labels use the layout's own background and text colour.
                    @SuppressLint("InflateParams") View markerView = LayoutInflater.from(context).inflate(R.layout.marker_for_stop, null);
                    TextView textView = (TextView) markerView.findViewById(R.id.text_view);
                    textView.setText(String.valueOf(i));
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.viewToBitmap(markerView)));

                    i++;
                }
            }

            if (endMarker != null) {
                endMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_finish_24dp));
            }
        } else {
            if (startMarker != null) {
                startMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_night_24dp));
            }

            if (stopMarkers != null) {
                int i = 1;
                for (Marker marker : stopMarkers) {
                    @SuppressLint("InflateParams") View markerView = LayoutInflater.from(context).inflate(R.layout.marker_for_stop, null);
                    TextView textView = (TextView) markerView.findViewById(R.id.text_view);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.turquoise));
                    textView.setBackgroundResource(R.drawable.bg_number_night_1);
                    textView.setText(String.valueOf(i));
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.viewToBitmap(markerView)));

                    i++;
                }
            }

            if (endMarker != null) {
                endMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_finish_night_24dp));
            }
        }
    }
}
