/*
 * Plain holder for the title, subtitle, icon and container views of one autocomplete row, filled
 * in by its user.
 */
package co.alreza.app.model.container;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SearchAutocompleteViewHolder {
    public TextView title;
    public TextView subtitle;
    public ImageView icon;
    public View container;
}
