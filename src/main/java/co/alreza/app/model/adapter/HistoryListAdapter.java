/*
 * Backs an ExpandableListView of trip history. Group rows show a name, distance and item count,
 * and child rows are swipeable rows whose revealed actions are edit and delete. Swipe state is
 * kept per item id by a ViewBinderHelper allowed one open row, and openedLayout remembers the open
 * row so that a tap first closes it instead of opening the item. Clicks end in the onItemClick,
 * onItemEdit and onItemDelete hooks, which are empty here and are meant to be overridden.
 * setGroups needs a notify call from the caller, while setAutoOpenFirst notifies by itself and
 * makes the first child slide open briefly as a hint.
 */
package co.alreza.app.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.model.container.GroupData;
import co.alreza.app.model.container.ItemData;
import co.alreza.app.model.container.ViewHolder;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends BaseExpandableListAdapter {
    private List<GroupData> groups = new ArrayList<>();
    private Context context;
    private boolean autoOpenFirst = false;
    /**
     * The swipe row that last reported onOpened and has not closed since; null when no row is
     * recorded as open.
     */
    private SwipeRevealLayout openedLayout;
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    public HistoryListAdapter(Context context) {
        this.context = context;
        // Opening one row closes any other open row.
        binderHelper.setOpenOnlyOne(true);
    }

    public void setGroups(List<GroupData> groups) {
        // Does not notify; the caller must call notifyDataSetChanged for the list to redraw.
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        GroupData group = groups.get(groupPosition);
        return group.getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        GroupData group = groups.get(groupPosition);
        return group.getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are positions and hasStableIds returns false, so the list does not
        // rely on them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ViewHolder groupViewHolder;
        // On first use the group views are inflated and stored in a holder kept in the view's tag;
        // recycled views reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_list_group_view, null);
            groupViewHolder = new ViewHolder();
            groupViewHolder.putView(convertView.findViewById(R.id.trip_name));
            groupViewHolder.putView(convertView.findViewById(R.id.distance));
            groupViewHolder.putView(convertView.findViewById(R.id.item_count));
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (ViewHolder) convertView.getTag();
        }

        GroupData group = groups.get(groupPosition);
        ((TextView) groupViewHolder.getView(R.id.trip_name)).setText(group.getName());
        ((TextView) groupViewHolder.getView(R.id.distance)).setText(group.getFormattedDistance());
        ((TextView) groupViewHolder.getView(R.id.item_count)).setText(String.valueOf(group.getItemCount()));
        groupViewHolder.getView(R.id.trip_name).setSelected(true);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_list_item_view, null);
            childHolder = new ViewHolder();
            childHolder.putView(convertView.findViewById(R.id.swipe_reveal));
            childHolder.putView(convertView.findViewById(R.id.row_container));
            childHolder.putView(convertView.findViewById(R.id.check_layout));
            childHolder.putView(convertView.findViewById(R.id.delete_layout));
            childHolder.putView(convertView.findViewById(R.id.edit_layout));
            childHolder.putView(convertView.findViewById(R.id.item_trip_name));
            childHolder.putView(convertView.findViewById(R.id.duration));
            childHolder.putView(convertView.findViewById(R.id.num_trip));
            childHolder.putView(convertView.findViewById(R.id.total_dis));
            convertView.setTag(childHolder);
        } else {
            childHolder = (ViewHolder) convertView.getTag();
        }

        final ItemData item = (ItemData) groups.get(groupPosition).getItems().get(childPosition);
        // Binding by item id lets the helper restore this item's open or closed state on a
        // recycled layout.
        binderHelper.bind((SwipeRevealLayout) childHolder.getView(R.id.swipe_reveal), item.getId());
        ((TextView) childHolder.getView(R.id.item_trip_name)).setText(item.getName());
        childHolder.getView(R.id.item_trip_name).setSelected(true);
        ((TextView) childHolder.getView(R.id.duration)).setText(item.getDuration());
        ((TextView) childHolder.getView(R.id.num_trip)).setText(item.getTripCount());
        ((TextView) childHolder.getView(R.id.total_dis)).setText(item.getTotalDistance());
        childHolder.getView(R.id.row_container).setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // While any row is open, a tap only closes it; opening the item takes a further
                // tap.
                if (openedLayout != null) {
                    closeOpenedItem();
                } else {
                    // The id is read at click time from the current groups, using the positions
                    // captured when the row was bound.
                    String tripId = ((ItemData) getChild(groupPosition, childPosition)).getId();
                    onItemClick(tripId);
                }
            }
        });

        childHolder.getView(R.id.delete_layout).setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Closing first means openedLayout is already null when the hook runs.
                closeOpenedItem();
                String tripId = ((ItemData) getChild(groupPosition, childPosition)).getId();
                onItemDelete(tripId);
            }
        });

        childHolder.getView(R.id.edit_layout).setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                closeOpenedItem();
                String tripId = ((ItemData) getChild(groupPosition, childPosition)).getId();
                onItemEdit(tripId);
            }
        });

        ((SwipeRevealLayout) childHolder.getView(R.id.swipe_reveal)).setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onClosed(SwipeRevealLayout view) {
                // openedLayout is cleared only if the closing row is the recorded one, so another
                // row closing does not lose track of the open one.
                if (openedLayout == view) {
                    openedLayout = null;
                }
            }

            @Override
            public void onOpened(SwipeRevealLayout view) {
                openedLayout = view;
                // The item id is stored on the layout under the swipe_reveal key so that
                // closeOpenedItem can close it through the helper by id.
                openedLayout.setTag(R.id.swipe_reveal, item.getId());
            }

            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {

            }
        });

        // Briefly reveal the first item's actions as a swipe hint
        if(autoOpenFirst && groupPosition == 0 && childPosition == 0 && item.getId().equals(((ItemData) groups.get(0).getItems().get(0)).getId())) {
            ((SwipeRevealLayout) childHolder.getView(R.id.swipe_reveal)).open(true);
            // After 1500 ms the row closes and the flag is cleared. Until then the flag stays
            // true, so rebinding the first child within that time opens it again.
            convertView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((SwipeRevealLayout) childHolder.getView(R.id.swipe_reveal)).close(true);
                    autoOpenFirst = false;
                }
            }, 1500);
            // The preference is cleared as soon as the hint opens, before the delayed close runs.
            Preferences.setSlideAnimationShow(false);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setAutoOpenFirst(boolean autoOpenFirst) {
        this.autoOpenFirst = autoOpenFirst;
        // Notifying rebinds the rows so the first child can run the hint.
        notifyDataSetChanged();
    }

    public void closeOpenedItem() {
        if(openedLayout != null) {
            // Closing by the id tagged in onOpened also updates the helper's stored state for that
            // id, so the row stays closed when rebound.
            binderHelper.closeLayout((String) openedLayout.getTag(R.id.swipe_reveal));
            openedLayout = null;
        }
    }

    /**
     * Called by the edit, delete and row click listeners with the item's id.
     */
    public void onItemEdit(String itemId) {}

    public void onItemDelete(String itemId) {}

    public void onItemClick(String itemId) {}
}
