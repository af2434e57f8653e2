package co.alreza.app.model.customdisplay;

import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.Utils;

public class DisplayDurationHandler extends DisplayValueHandler {

    /**
     * Skips the base placeholder and starts at zero elapsed time instead of "--".
     */
    @Override
    protected void initialize() {
        delegate.setTitle(VDApplication.getInstance().getString(2131689876));
        delegate.setValue("0:00:00");
    }

    @Override
    public void onCadenceChanged(int cadence) {
        delegate.setValue(Utils.formatHms(cadence));
    }
}
