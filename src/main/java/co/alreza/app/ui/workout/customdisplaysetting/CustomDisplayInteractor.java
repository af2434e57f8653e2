/*
 * Supplies the fixed lists of display types the picker offers. Each call returns a new array, and
 * its order is the order shown on screen.
 */
package co.alreza.app.ui.workout.customdisplaysetting;

import co.alreza.app.model.enumtype.DisplayType;

public class CustomDisplayInteractor {
    // display types for a regular workout
    DisplayType[] getDefaultDisplayTypes() {
        return new DisplayType[] {
                DisplayType.DURATION,
                DisplayType.DISTANCE,
                DisplayType.SPEED,
                DisplayType.AVERAGE_SPEED,
                DisplayType.CADENCE,
                DisplayType.AVERAGE_CADENCE,
                DisplayType.HEART_RATE,
                DisplayType.CALORIES
        };
    }

    /**
     * Holds the same eight types as the regular list, in the same order, plus RANKING at the end,
     * for nine rows.
     */
    DisplayType[] getEventDisplayTypes() {
        return new DisplayType[] {
                DisplayType.DURATION,
                DisplayType.DISTANCE,
                DisplayType.SPEED,
                DisplayType.AVERAGE_SPEED,
                DisplayType.CADENCE,
                DisplayType.AVERAGE_CADENCE,
                DisplayType.HEART_RATE,
                DisplayType.CALORIES,
                DisplayType.RANKING
        };
    }
}
