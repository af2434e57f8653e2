/*
 * Declares the two sides of the display-type picker: the view shows a list of types, and the
 * presenter reads and stores one type per slot index.
 */
package co.alreza.app.ui.workout.customdisplaysetting;

import co.alreza.app.model.enumtype.DisplayType;
import co.alreza.app.ui.base.BasePresenter;

public class CustomDisplayContract {
    interface View {
        void showDisplayTypes(DisplayType[] types);
    }

    interface Presenter extends BasePresenter {
        void setDisplayType(int index, DisplayType type);
        DisplayType getDisplayType(int index);
    }
}
