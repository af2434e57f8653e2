/*
 * Chooses the display config class for one slot from a numeric source and passes bind and unbind
 * through to it.
 */
package co.alreza.app.model.customdisplay;

import android.view.View;

import co.alreza.app.model.enumtype.DisplayType;

public class DisplaySetting {

    //source identifies which screen the setting belongs to.
    private BaseDisplayConfig config;

    public DisplaySetting(DisplayType type, int source) {
        // Only 0 (riding) and 1 (map recording) are handled; any other source leaves config null,
        // so bind and unbind would throw.
        switch (source) {
            case 0:
                config = new RidingDisplayConfig(type);
                break;
            case 1:
                config = new MapRecordingDisplayConfig(type);
                break;
        }
    }

    public void bind(View view) {
        config.bind(view);
    }

    public void unbind() {
        config.unbind();
    }


}
