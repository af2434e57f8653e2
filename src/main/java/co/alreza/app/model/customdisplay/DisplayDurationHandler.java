/*
 * Shows elapsed workout time as h:mm:ss, formatted by Utils.formatHms.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.Utils;

public class DisplayDurationHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        // Skips the base placeholder and starts from a zero time instead of "--".
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_duration));
        delegate.setValue("0:00:00");
    }

    @Override
    public void onDurationChanged(int duration) {
        delegate.setValue(Utils.formatHms(duration));
    }
}
