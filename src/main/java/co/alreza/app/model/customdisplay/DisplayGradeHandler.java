/*
 * Sets only the grade title; no value callback is overridden here, so the value keeps the base
 * placeholder.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;

public class DisplayGradeHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        super.initialize();
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_grade));
    }
}
