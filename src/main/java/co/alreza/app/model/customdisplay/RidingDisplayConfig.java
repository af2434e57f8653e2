/*
 * Display slot for the riding screen that colors its title and value text by the day or night
 * display mode before attaching the handler.
 */
package co.alreza.app.model.customdisplay;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.model.enumtype.DisplayMode;
import co.alreza.app.model.enumtype.DisplayType;

public class RidingDisplayConfig extends BaseDisplayConfig{

    private TextView titleView;
    private TextView valueView;

    /**
     * The views keep their text and colors after unbind; only the handler stops pushing values.
     */
    @Override
    public void unbind() {
        handler.detach();
    }

    @Override
    public void bind(View view) {
        titleView = (TextView) view.findViewById(R.id.display_config_title);
        valueView = (TextView) view.findViewById(R.id.display_config_value);

        // Only DAY uses the riding colors; any other mode gives both title and value the light
        // color.
        int titleColor = Preferences.getDisplayMode() == DisplayMode.DAY ?
                ContextCompat.getColor(VDApplication.getInstance(), R.color.riding_title_day)
                : ContextCompat.getColor(VDApplication.getInstance(), R.color.light);

        int valueColor = Preferences.getDisplayMode() == DisplayMode.DAY ?
                ContextCompat.getColor(VDApplication.getInstance(), R.color.riding_value_day)
                : ContextCompat.getColor(VDApplication.getInstance(), R.color.light);

        titleView.setTextColor(titleColor);
        valueView.setTextColor(valueColor);
        // Colors are applied before attach, so the first title and value already show in the
        // chosen colors.
        handler.attach(this);
    }

    /**
     * Like setValue below, this is valid only after bind has looked up the views.
     */
    @Override
    public void setTitle(final String title) {
        titleView.setText(title);
    }

    @Override
    public void setValue(final String value) {
        valueView.setText(value);
    }

    public RidingDisplayConfig(DisplayType type) {
        super(type);
    }
}
