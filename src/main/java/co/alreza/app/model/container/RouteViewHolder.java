/*
 * Holds the views of one route row inflated from R.layout.item_route. The constructor finds them
 * once, so binding code uses the public fields. The row combines a SwipeRevealLayout and a
 * thumbnail with text fields, start and end markers and a route line view.
 */
package co.alreza.app.model.container;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.ui.custom.imageView.SquareImageView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

public class RouteViewHolder extends RecyclerView.ViewHolder {

    public SwipeRevealLayout swipeLayout;
    public View content;
    public SquareImageView thumbnail;
    public TextView title;
    public TextView detail;
    public TextView time;
    public TextView distance;
    public TextView duration;
    public ImageView icon;
    public View routeLine;
    public View endMarker;
    public View startMarker;
    public ImageView arrowIcon;
    public View divider;

    public RouteViewHolder (ViewGroup parent) {
        // attachToRoot is false, so the parent's layout params apply while RecyclerView attaches
        // the view; a cast that does not match the layout throws ClassCastException.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_route, parent, false));

        swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
        content = itemView.findViewById(R.id.content_view);
        thumbnail = (SquareImageView) itemView.findViewById(R.id.thumbnail);
        title = (TextView) itemView.findViewById(R.id.title);
        detail = (TextView) itemView.findViewById(R.id.dist);
        // time, distance and duration are bound to relative_time, distance and event_time
        // respectively.
        time = (TextView) itemView.findViewById(R.id.relative_time);
        distance = (TextView) itemView.findViewById(R.id.distance);
        duration = (TextView) itemView.findViewById(R.id.event_time);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        routeLine = itemView.findViewById(R.id.route_line);
        // endMarker is found by the id end_maker.
        endMarker = itemView.findViewById(R.id.end_maker);
        startMarker = itemView.findViewById(R.id.start_marker);
        arrowIcon = (ImageView) itemView.findViewById(R.id.arrow);
        // divider is the view with id overlay.
        divider = itemView.findViewById(R.id.overlay);
    }
}
