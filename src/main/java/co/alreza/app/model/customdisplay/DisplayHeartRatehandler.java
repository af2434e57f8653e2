/*
 * Shows heart rate as a truncated whole number under its title, starting from the base
 * placeholder.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;

public class DisplayHeartRatehandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        super.initialize();
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_heart_rate));
    }

    @Override
    public void onHeartRateChanged(double heartRate) {
        delegate.setValue(String.valueOf((int)heartRate));
    }
}
