/*
 * Shows an editable list of route stops in a RecyclerView, where each row is a swipeable layout
 * with delete and edit actions and a stop whose title is empty is drawn as a placeholder row.
 * onBindViewHolder records the placeholder's index in placeholderPosition, and the numbering of
 * later stops and onItemDismiss both depend on it. Swipe callbacks keep openedLayout pointing at
 * the row that is currently swiped open, and a tap on any row first closes that row before a stop
 * click is reported. onItemMove swaps stops during drag reordering and chooses between a full
 * refresh and targeted item updates; onStopsReordered and onStopClick are empty here and can be
 * overridden.
 */
package co.alreza.app.model.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.type.AppSeeEvents;

import com.appsee.Appsee;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.Collections;

public class RouteStopAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    /**
     * getItemViewType returns viewTypeEmpty for a stop with a blank title and viewTypeStop
     * otherwise; onBindViewHolder branches on these values.
     */
    private final int viewTypeEmpty = 0;
    private final int viewTypeStop = 1;
    /**
     * Starts as an empty Stops so getItemCount returns 0 before setStops is called.
     */
    private Stops stops = new Stops();
    private Context context;
    /**
     * -1 means no placeholder has been bound yet. The value is written while a placeholder row is
     * bound, so it reflects the last placeholder the RecyclerView actually bound, or a value given
     * through setPlaceholderPosition.
     */
    private int placeholderPosition = -1;
    /**
     * Rows are registered with this helper under their position as a string key, and
     * setOpenOnlyOne makes it keep at most one swipe layout open at a time.
     */
    private final ViewBinderHelper viewBinder = new ViewBinderHelper();

    /**
     * The row that is swiped open right now, or null. Its tag holds the position key that
     * closeOpenedLayout passes to viewBinder.
     */
    private SwipeRevealLayout openedLayout;

    public RouteStopAdapter(Context context) {
        this.context = context;
        viewBinder.setOpenOnlyOne(true);
    }

    public void setStops(Stops stops) {
        this.stops = stops;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: placeholder rows and stop rows share one holder, and the
        // differences are applied during binding.
        return new StopViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final StopViewHolder stopHolder = (StopViewHolder) holder;
        Stop stop = stops.get(position);

        // The position key must match the string later stored in openedLayout's tag, because
        // closeOpenedLayout closes the row through that key.
        viewBinder.bind(stopHolder.swipeLayout, String.valueOf(position));

        // The connector line above the first row and the one below the last row are hidden, so the
        // line joins only neighbouring stops.
        stopHolder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        stopHolder.bottomLine.setVisibility(position == stops.size() - 1 ? View.GONE : View.VISIBLE);

        // clicking on a stop closes the opened layout or reports the click
        stopHolder.contentView.setTag(position);
        // The listener reads the position from the tag set just above, so it reports the position
        // of the most recent bind for this view.
        stopHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a row is open only closes that row, so the user must tap again for
                // it to count as a stop click.
                if (openedLayout != null) {
                    closeOpenedLayout();
                } else {
                    int position = (int) v.getTag();
                    onStopClick(position);
                }
            }
        });

        if (getItemViewType(position) == viewTypeEmpty) {
            // Stop rows that were bound before this line ran computed their numbers with the
            // earlier placeholderPosition.
            placeholderPosition = position;

            stopHolder.actionContainer.setVisibility(View.GONE);
            stopHolder.editButton.setVisibility(View.GONE);
            stopHolder.deleteButton.setVisibility(View.GONE);
            stopHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.c_dark_grey));

            stopHolder.icon.setVisibility(View.VISIBLE);
            stopHolder.positionNumber.setVisibility(View.GONE);

            // A placeholder in the first slot takes the start icon, and anywhere else the waypoint
            // icon.
            stopHolder.icon.setImageResource(position == 0 ?
                    R.drawable.ic_rounded_route_start :
                    R.drawable.ic_rounded_route_waypoint);
            stopHolder.titleText.setText(context.getResources().getString(R.string.route_stop_place_holder));
        } else {
            stopHolder.actionContainer.setVisibility(View.VISIBLE);
            stopHolder.editButton.setVisibility(View.VISIBLE);
            stopHolder.deleteButton.setVisibility(View.VISIBLE);
            stopHolder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                @Override
                public void onOpened(SwipeRevealLayout view) {
                    // The tag is set to the bound position so that closeOpenedLayout can close
                    // this row through viewBinder.
                    openedLayout = view;
                    openedLayout.setTag(String.valueOf(position));
                }

                @Override
                public void onClosed(SwipeRevealLayout view) {
                    // The field is cleared only when the row that closed is the tracked one, so
                    // closing some other row does not lose track of the open row.
                    if (openedLayout == view) {
                        openedLayout = null;
                    }
                }

                @Override
                public void onSlide(SwipeRevealLayout view, float slideOffset) {

                }
            });

            stopHolder.deleteButton.setTag(position);
            stopHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    closeOpenedLayout();
                    // onItemDismiss here only moves placeholderPosition back by one and does not
                    // change stops or notify the RecyclerView.
                    onItemDismiss(position);
                }
            });

            stopHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.c_h3_dark));
            stopHolder.titleText.setText(stop.getTitle());

            // Stops after a placeholder that is not at index 0 are numbered one lower. For
            // example, with the placeholder at 2, the stop at 3 shows 2 and the stop at 1 shows 1.
            // With the placeholder at 0 the condition fails, so the stop at 2 shows 2.
            int adjustPosition = position > placeholderPosition &&
                    placeholderPosition > 0 ? position - 1 : position;

            // The first row is the route start and shows an icon in place of a number.
            if (position == 0) {
                stopHolder.icon.setImageResource(R.drawable.ic_rounded_route_start);
                stopHolder.icon.setVisibility(View.VISIBLE);
                stopHolder.positionNumber.setVisibility(View.GONE);
            } else {
                stopHolder.icon.setVisibility(View.GONE);
                stopHolder.positionNumber.setVisibility(View.VISIBLE);
                stopHolder.positionNumber.setText(String.valueOf(adjustPosition));
            }
        }
    }

    @Override
    public int getItemCount() {
        return stops.size();
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty is true for both null and "", so a stop with no title at all also
        // counts as a placeholder.
        return !TextUtils.isEmpty(stops.get(position).getTitle()) ?
                viewTypeStop : viewTypeEmpty;
    }

    public int getPlaceholderPosition() {
        return placeholderPosition;
    }

    public void setPlaceholderPosition(int placeholderPosition) {
        this.placeholderPosition = placeholderPosition;
    }

    @Override
    public void onItemDismiss(int position) {
        if (placeholderPosition == -1) return;
        // The index moves back by one whichever row was dismissed, and it stops at 0. For example,
        // 3 becomes 2 and 0 stays 0.
        placeholderPosition = placeholderPosition == 0 ? 0 : placeholderPosition - 1;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The entries are swapped in place, so the list passed to setStops is changed directly.
        Collections.swap(stops, fromPosition, toPosition);

        // The reorder hook runs only when both swapped entries are real stops, so moving the
        // placeholder does not call it.
        if (getItemViewType(toPosition) == viewTypeStop && getItemViewType(fromPosition) == viewTypeStop) onStopsReordered();

        // After the swap, toPosition holds the item that came from fromPosition. Both tests are
        // therefore true exactly when the placeholder moves into or out of index 0, which changes
        // the first row's icon and every row's number, so the whole list is redrawn.
        if (toPosition == 0 && getItemViewType(toPosition) == viewTypeEmpty ||
                fromPosition == 0 && getItemViewType(toPosition) == viewTypeEmpty) {
            notifyDataSetChanged();
        } else {
            // The move animates the swap, and rebinding both rows refreshes their icons, numbers,
            // connector lines and position tags.
            notifyItemMoved(fromPosition, toPosition);
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
        }
        // An Appsee event is recorded for every drag step that reaches this method.
        Appsee.addEvent(AppSeeEvents.stopSwitch);
    }

    public void closeOpenedLayout() {
        if (openedLayout != null) {
            // The row is closed through the helper using the key stored in its tag, and the
            // reference is then dropped.
            viewBinder.closeLayout((String) openedLayout.getTag());
            openedLayout = null;
        }
    }

    /**
     * The field initializers run after super() has inflated the row, so every view lookup finds
     * its view in the new itemView.
     */
    private class StopViewHolder extends RecyclerView.ViewHolder {

        SwipeRevealLayout swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
        View contentView = itemView.findViewById(R.id.item_stop_parent_layout);

        View deleteButton = itemView.findViewById(R.id.item_stop_edit_delete);

        TextView positionNumber = (TextView) itemView.findViewById(R.id.item_stop_position_number);
        ImageView icon = (ImageView) itemView.findViewById(R.id.item_stop_icon);
        View topLine = itemView.findViewById(R.id.item_stop_top_line);
        View bottomLine = itemView.findViewById(R.id.item_stop_bottom_line);

        TextView titleText = (TextView) itemView.findViewById(R.id.item_stop_title);
        View dragHandle = itemView.findViewById(R.id.item_stop_drag_handle);
        View editButton = itemView.findViewById(R.id.item_stop_edit_edit);
        View actionContainer = itemView.findViewById(R.id.item_stop_edit_action_container);

        public StopViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stop, parent, false));
        }
    }

    public void onStopsReordered() {
    }

    public void onStopClick(int position) {
    }
}
