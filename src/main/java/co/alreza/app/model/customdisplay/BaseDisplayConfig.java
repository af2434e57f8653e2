/*
 * Base for a display slot that pairs a view with one value handler chosen by DisplayType at
 * construction. Subclasses find their views in bind and attach the handler, which then pushes
 * title, value and workout state back through the delegate methods. unbind detaches the handler
 * again. The delegate methods here do nothing until a subclass overrides them.
 */
package co.alreza.app.model.customdisplay;

import android.view.View;

import co.alreza.app.model.enumtype.DisplayType;
import co.alreza.app.model.enumtype.WorkoutState;

public abstract class BaseDisplayConfig implements DisplayValueHandlerDelegate {

    /**
     * Created once in the constructor and reused across bind and unbind cycles.
     */
    DisplayValueHandler handler;

    @Override
    public void setTitle(final String title) {

    }

    @Override
    public void setValue(final String value) {

    }

    @Override
    public void onStateChanged(WorkoutState state) {

    }

    abstract void unbind();

    abstract void bind(View view);

    public BaseDisplayConfig(DisplayType type) {
        handler = createHandler(type);
    }

    /**
     * Each listed type maps to its own handler class. A type with no case leaves the handler null,
     * and a later bind or unbind on it would throw.
     */
    private DisplayValueHandler createHandler(DisplayType type) {
        DisplayValueHandler handler = null;
        switch (type) {
            case DURATION:
                handler = new DisplayDurationHandler();
                break;
            case DISTANCE:
                handler = new DisplayDistanceHandler();
                break;
            case SPEED:
                handler = new DisplaySpeedHandler();
                break;
            case AVERAGE_SPEED:
                handler = new DisplayAverageSpeedHandler();
                break;
            case CADENCE:
                handler = new DisplayCadenceHandler();
                break;
            case AVERAGE_CADENCE:
                handler = new DisplayAverageCadenceHandler();
                break;
            case HEART_RATE:
                handler = new DisplayHeartRatehandler();
                break;
            case CALORIES:
                handler = new DisplayCaloriesHandler();
                break;
            case GRADE:
                handler = new DisplayGradeHandler();
                break;
            case RANKING:
                handler = new DisplayRankingHandler();
                break;
            case CLOCK:
                handler = new DisplayClockHandler();
                break;
            case ELEVATION:
                handler = new DisplayElevationHandler();
                break;
            case ELEVATION_GAIN:
                handler = new DisplayElevationGainHandler();
                break;
            case TEMPERATURE:
                handler = new DisplayTemperatureHandler();
                break;
        }

        return handler;
    }

}
