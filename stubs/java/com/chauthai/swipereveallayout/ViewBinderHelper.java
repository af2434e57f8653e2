// Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout): remembers per key whether a
// row is open, gives a (recycled) layout the state of the key it is bound to, and with setOpenOnlyOne(true)
// closes the other rows when one opens.
package com.chauthai.swipereveallayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {

    private final Map<String, Boolean> mOpenStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> mLayouts = new HashMap<>();
    private boolean mOpenOnlyOne;

    public void bind(SwipeRevealLayout swipeLayout, String id) {
        // a recycled layout leaves the key it was bound to before
        mLayouts.values().remove(swipeLayout);
        mLayouts.put(id, swipeLayout);
        swipeLayout.mHelper = this;
        swipeLayout.setOpened(Boolean.TRUE.equals(mOpenStates.get(id)), false);
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        mOpenOnlyOne = openOnlyOne;
    }

    public void closeLayout(String id) {
        mOpenStates.put(id, false);
        SwipeRevealLayout layout = mLayouts.get(id);
        if (layout != null)
            layout.close(true);
    }

    /** From a bound layout that opened or closed. */
    void onStateChanged(SwipeRevealLayout layout, boolean opened) {
        String id = null;
        for (Map.Entry<String, SwipeRevealLayout> entry : mLayouts.entrySet())
            if (entry.getValue() == layout)
                id = entry.getKey();
        if (id == null)
            return;
        mOpenStates.put(id, opened);
        if (opened && mOpenOnlyOne) {
            for (String other : new ArrayList<>(mOpenStates.keySet()))
                if (!other.equals(id))
                    closeLayout(other);
        }
    }
}
