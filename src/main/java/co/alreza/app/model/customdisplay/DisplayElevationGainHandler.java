/*
 * Sets only the elevation gain title; no value callback is overridden here, so the value keeps the
 * base placeholder.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;

public class DisplayElevationGainHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        super.initialize();
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_elevation_gain));
    }
}
