/*
 * Shows average cadence under its title after the base placeholder, truncating the value to a
 * whole number.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;

public class DisplayAverageCadenceHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        super.initialize();
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_avg_cadence));
    }

    @Override
    public void onAverageCadenceChanged(double averageCadence) {
        // The int cast truncates: 87.9 shows as "87".
        delegate.setValue(String.valueOf((int)averageCadence));
    }
}
