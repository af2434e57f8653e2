/*
 * Shows highlighted events as RecyclerView cards with a thumbnail, title, date, subtitle and
 * highlight type. onBindViewHolder loads each thumbnail through Glide from a presigned S3 URL and
 * attaches a debounced click handler. That handler calls openEventViewer with the item id, which
 * starts EventViewerActivity with a fade transition. The list is held by reference and never
 * changed here, and the one context serves both Glide and activity launching.
 */
package co.alreza.app.model.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.controller.trip.viewer.EventViewerActivity;
import co.alreza.app.model.container.TripItem;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.custom.glide.GlidePhotoCacheKey;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class HighlightEventAdapter extends RecyclerView.Adapter {
    private List<TripItem> items;
    private Context context;

    /**
     * The list is stored as given; the caller must notify the adapter after changing it.
     */
    public HighlightEventAdapter(Context context, List<TripItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new HighlightEventItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final TripItem item = items.get(i);
        final HighlightEventItemViewHolder viewHolder = (HighlightEventItemViewHolder) holder;

        // Clears any request still tied to this recycled image view, so a slow earlier load cannot
        // land on the new item.
        Glide.with(context).clear(viewHolder.photoView);

        // The thumbnail key becomes a presigned URL in the photo bucket; the placeholder shows
        // while loading and also when the load fails.
        String url = Server.s3Server.getPresignedUrl("photo-bucket", item.getThumbnail());
        GlidePhotoCacheKey glideUrl = new GlidePhotoCacheKey(url);
        Glide.with(context)
                .load(glideUrl)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.com_place_holder)
                        .error(R.drawable.com_place_holder))
                .into(viewHolder.photoView);

        viewHolder.nameView.setText(item.getTitle2());
        viewHolder.dateView.setText(item.getShortDate());
        viewHolder.distanceView.setText(item.getSubtitle());
        // distanceView and durationView receive the subtitle and highlight type, whatever their
        // ids suggest.
        viewHolder.durationView.setText(item.getHighlightType());

        viewHolder.itemView.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openEventViewer(item.getItemId());
            }
        });
    }

    private void openEventViewer(String tripId) {
        // The trip id travels under a fixed extra key. The cast below requires the adapter's
        // context to be an Activity.
        Intent intent = new Intent(context, EventViewerActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", tripId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.com_fade_left_in, R.anim.com_fade_left_out);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items move.
        return position;
    }

    private class HighlightEventItemViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        TextView nameView;
        TextView dateView;
        TextView distanceView;
        TextView durationView;

        HighlightEventItemViewHolder(ViewGroup parent) {
            super(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.highlight_event_item_layout, parent, false));

            photoView = itemView.findViewById(R.id.event_photo);
            nameView = itemView.findViewById(R.id.name_view);
            dateView = itemView.findViewById(R.id.date_view);
            distanceView = itemView.findViewById(R.id.distance_view);
            durationView = itemView.findViewById(R.id.duration_view);
        }

    }

}
