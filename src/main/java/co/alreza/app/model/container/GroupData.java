/*
 * Holds one group of ItemData with its id, name, item count and a distance formatted once by
 * Utils.formatDistanceTwoDecimals at construction.
 */
package co.alreza.app.model.container;

import co.alreza.app.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroupData {
    private String groupId;
    private String name;
    private String formattedDistance;
    private int itemCount;
    private List<ItemData> items;

    public GroupData(int groupId, String name, double distance, int itemCount, List<ItemData> items) {
        this.groupId = String.valueOf(groupId);
        // String.valueOf turns a null name into the text "null" rather than leaving it null.
        this.name = String.valueOf(name);
        this.formattedDistance = Utils.formatDistanceTwoDecimals(distance);
        this.itemCount = itemCount;
        this.items = items;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getFormattedDistance() {
        return formattedDistance;
    }

    public int getItemCount() {
        return itemCount;
    }

    public List<ItemData> getItems() {
        // A null list is replaced once by an empty ArrayList that is kept, so callers never get
        // null and items they add remain.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
