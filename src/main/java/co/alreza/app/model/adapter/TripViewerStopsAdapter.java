/*
 * Lists a trip's stops with distance, title, subtitle and marker icon, showing at most four rows
 * unless showAll is set. getItemCount applies that limit, and onBindViewHolder uses both the full
 * list size and the shown count to choose the icon and connector line of the last row.
 */
package co.alreza.app.model.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.jsonmodel.Stop;

public class TripViewerStopsAdapter extends RecyclerView.Adapter {

    /**
     * Only the flag is changed here; the RecyclerView shows the new row count after the adapter
     * next notifies it of a change.
     */
    private boolean showAll = false;
    private Stops stops;

    public TripViewerStopsAdapter(Stops stops) {
        this.stops = stops;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
    public int getItemCount() {
        // For example, 6 stops with showAll off give 4 rows, 3 stops give 3 rows, and with showAll
        // on all 6 are shown.
        return showAll ? stops.size() :
                stops.size() > 4 ? 4 : stops.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TripViewStopsViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TripViewStopsViewHolder stopHolder = (TripViewStopsViewHolder) holder;
        Stop stop = stops.get(position);

        stopHolder.distanceText.setText(Utils.formatDistanceTwoDecimals(stop.getDistance()));
        stopHolder.titleText.setText(stop.getTitle());

        // When the subtitle only repeats the title, the coordinate text is shown in its place.
        if (stop.getTitle().equals(stop.getSubtitle())) {
            stopHolder.subtitleText.setText(stop.getCoordinate().toString());
        } else {
            stopHolder.subtitleText.setText(stop.getSubtitle());
        }

        // The real last stop gets the end icon and no line below it.
        if (position == stops.size() - 1) {
            stopHolder.bottomLine.setVisibility(View.INVISIBLE);
            stopHolder.markerIcon.setImageResource(R.drawable.route_stop_end);
        } else if (position == getItemCount() - 1) {
            stopHolder.bottomLine.setVisibility(View.INVISIBLE);
            stopHolder.markerIcon.setImageResource(R.drawable.route_stop_waypoint);
        } else {
            stopHolder.bottomLine.setVisibility(View.VISIBLE);
            stopHolder.markerIcon.setImageResource(R.drawable.route_stop_waypoint);
        }

    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    /**
     * The views are looked up in field initializers, which run after super() has inflated
     * item_stop_trip_viewer.
     */
    private class TripViewStopsViewHolder extends RecyclerView.ViewHolder {
        TextView distanceText = (TextView) itemView.findViewById(R.id.item_trip_stop_distance);
        TextView titleText = (TextView) itemView.findViewById(R.id.item_trip_stop_title);
        TextView subtitleText = (TextView) itemView.findViewById(R.id.item_trip_stop_subtitle);
        TextView bottomLine = (TextView) itemView.findViewById(R.id.item_trip_stop_bottom_line);
        ImageView markerIcon = (ImageView) itemView.findViewById(R.id.item_trip_stop_icon);

        TripViewStopsViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop_trip_viewer, parent, false));
        }
    }
}
