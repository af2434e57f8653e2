/*
 * Shows average speed under its title, formatted through Utils.formatNonNegativeValue, after the
 * base "--" placeholder.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.Utils;

public class DisplayAverageSpeedHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        super.initialize();
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_avg_speed));
    }

    @Override
    public void onAverageSpeedChanged(double averageSpeed) {
        delegate.setValue(Utils.formatNonNegativeValue(averageSpeed));
    }
}
