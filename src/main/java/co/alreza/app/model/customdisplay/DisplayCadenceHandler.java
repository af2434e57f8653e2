/*
 * Shows current cadence as a truncated whole number under its title, starting from the base
 * placeholder.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;

public class DisplayCadenceHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        super.initialize();
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_cadence));
    }

    @Override
    public void onCadenceChanged(double cadence) {
        delegate.setValue(String.valueOf((int)cadence));
    }
}
