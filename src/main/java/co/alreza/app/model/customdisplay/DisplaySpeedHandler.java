/*
 * Shows current speed under its title, formatted through Utils.formatNonNegativeValue, after the
 * base placeholder.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.Utils;

public class DisplaySpeedHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        super.initialize();
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_speed));
    }

    @Override
    public void onSpeedChanged(double speed) {
        delegate.setValue(Utils.formatNonNegativeValue(speed));
    }
}
