/*
 * Holds the views of one event row inflated from R.layout.item_event. It looks them up once, so
 * binding code can set them directly through the public fields. The layout must contain a
 * SwipeRevealLayout, a content view, an action view, text fields and several icon ImageViews.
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

public class EventViewHolder extends RecyclerView.ViewHolder {

    public SwipeRevealLayout swipeLayout;
    public View content;
    public SquareImageView thumbnail;
    public TextView title;
    public TextView subtitle;
    public TextView detail;
    public TextView time;
    public ImageView icon;
    public View actionView;
    public ImageView badge;
    public ImageView shareIcon;
    public ImageView editIcon;
    public ImageView favoriteIcon;
    public ImageView moreIcon;
    public ImageView flagIcon;
    public ImageView arrowIcon;
    public View overlay;

    public EventViewHolder(ViewGroup parent) {
        // Inflates with the parent's context and attachToRoot false, so the parent's layout params
        // apply while RecyclerView attaches the view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false));

        // Each cast must match the view type in the layout or construction fails with
        // ClassCastException; an id absent from the layout leaves its field null.
        swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
        content = itemView.findViewById(R.id.content_view);
        thumbnail = (SquareImageView) itemView.findViewById(R.id.thumbnail);
        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        // detail is bound to the view with id dist, and time to event_time.
        detail = (TextView) itemView.findViewById(R.id.dist);
        time = (TextView) itemView.findViewById(R.id.event_time);
        icon = (ImageView) itemView.findViewById(R.id.type_icon);
        actionView = itemView.findViewById(R.id.action_view);
        badge = (ImageView) itemView.findViewById(R.id.badge);
        shareIcon = (ImageView) itemView.findViewById(R.id.share);
        editIcon = (ImageView) itemView.findViewById(R.id.edit);
        favoriteIcon = (ImageView) itemView.findViewById(R.id.favorite);
        moreIcon = (ImageView) itemView.findViewById(R.id.more);
        flagIcon = (ImageView) itemView.findViewById(R.id.flag);
        arrowIcon = (ImageView) itemView.findViewById(R.id.arrow);
        overlay = itemView.findViewById(R.id.overlay);
    }
}
