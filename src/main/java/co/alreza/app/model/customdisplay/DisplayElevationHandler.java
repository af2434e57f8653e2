/*
 * Shows elevation as a plain integer under its title, starting from the base placeholder.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;

public class DisplayElevationHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        super.initialize();
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_elevation));
    }

    @Override
    public void onElevationChanged(int elevation) {
        delegate.setValue(String.valueOf(elevation));
    }
}
