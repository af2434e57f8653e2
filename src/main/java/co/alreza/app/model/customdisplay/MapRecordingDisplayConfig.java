/*
 * Display slot for the map recording screen, with a larger value text and a smaller size for the
 * duration handler in some slots.
 */
package co.alreza.app.model.customdisplay;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.model.enumtype.DisplayType;

public class MapRecordingDisplayConfig extends BaseDisplayConfig {

    private TextView titleView;
    private TextView valueView;

    /**
     * Valid only after bind; before that the text views are null.
     */
    @Override
    public void setTitle(final String title) {
        titleView.setText(title);
    }

    @Override
    public void setValue(final String value) {
        valueView.setText(value);
    }

    @Override
    public void unbind() {
        handler.detach();
    }

    @Override
    public void bind(View view) {
        // The views must be found before attach, because attach immediately pushes title and value
        // into them.
        titleView = (TextView) view.findViewById(R.id.display_config_title);
        valueView = (TextView) view.findViewById(R.id.display_config_value);
        // The 34dp default is set on every bind, so a reused view gets reset before the duration
        // check below.
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34);
        handler.attach(this);

        // the view tag holds the display slot; these slots use a smaller duration text
        if (handler instanceof DisplayDurationHandler) {
            // For the duration handler the tag must hold an Integer, or this unboxing cast fails.
            switch ((int)view.getTag()) {
                case 9:
                case 10:
                case 11:
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                    break;
            }
        }
    }

    public MapRecordingDisplayConfig(DisplayType type) {
        super(type);
    }
}
