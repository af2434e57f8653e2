/*
 * Holds a row inflated from R.layout.item_highlight_event whose one bound view is a nested
 * RecyclerView, event_list, showing a list of events inside the row.
 */
package co.alreza.app.model.container;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.alreza.app.R;

public class HighlightEventViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView eventList;

    public HighlightEventViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_highlight_event, parent, false));
        eventList = (RecyclerView) itemView.findViewById(R.id.event_list);
    }
}
