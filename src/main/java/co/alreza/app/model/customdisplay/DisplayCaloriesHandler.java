/*
 * Shows calories as a truncated whole number under its title, starting from the base placeholder.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;

public class DisplayCaloriesHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        super.initialize();
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_calories));
    }

    @Override
    public void onCaloriesChanged(double calories) {
        delegate.setValue(String.valueOf((int)calories));
    }
}
