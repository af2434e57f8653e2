/*
 * Holds a row's child views keyed by view id; putting a view with an existing id replaces the
 * earlier one, and an unknown id returns null.
 */
package co.alreza.app.model.container;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public void putView(View v) {
        views.put(v.getId(), v);
    }

    public View getView(int id) {
        return views.get(id);
    }
}
