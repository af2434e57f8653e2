/*
 * Chooses which display types the picker shows, based on the current ride type. It also reads or
 * writes the type stored in Preferences for a given display slot.
 */
package co.alreza.app.ui.workout.customdisplaysetting;

import co.alreza.app.common.Preferences;
import co.alreza.app.model.enumtype.DisplayType;
import co.alreza.app.model.manager.WorkoutManager;

public class CustomDisplayPresenter implements CustomDisplayContract.Presenter {
    private CustomDisplayContract.View view;
    private CustomDisplayInteractor interactor;

    public CustomDisplayPresenter(CustomDisplayContract.View view) {
        this.view = view;
        interactor = new CustomDisplayInteractor();
    }

    @Override
    public void setDisplayType(int index, DisplayType displayType) {
       Preferences.setDisplayType(index, displayType);
    }

    @Override
    public DisplayType getDisplayType(int index) {
        return Preferences.getDisplayType(index);
    }

    @Override
    public void start() {
        // Only the exact string event selects the nine-entry list with RANKING; any other ride
        // type gets the eight default entries.
        if (WorkoutManager.getInstance().getRideType().equals("event"))
            view.showDisplayTypes(interactor.getEventDisplayTypes());
        else
            view.showDisplayTypes(interactor.getDefaultDisplayTypes());
    }
}
