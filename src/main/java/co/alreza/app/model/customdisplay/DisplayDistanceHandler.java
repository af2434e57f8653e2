/*
 * Shows distance with two decimals via Utils under its title, starting from the base placeholder.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.Utils;

public class DisplayDistanceHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        super.initialize();
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_distance));
    }

    @Override
    public void onDistanceChanged(double distance) {
        delegate.setValue(Utils.formatDistanceTwoDecimals(distance));
    }
}
