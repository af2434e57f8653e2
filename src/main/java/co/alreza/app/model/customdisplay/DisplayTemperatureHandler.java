/*
 * Shows temperature in Fahrenheit or Celsius, one decimal, depending on the unit preference for
 * the region. It starts from the current workout's maximum temperature when a workout exists, and
 * "--" otherwise. Later readings arrive through onTemperatureChanged and pass through the same
 * formatting.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.bluetooth.types.UnitType;

public class DisplayTemperatureHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_temperature));
        if (WorkoutManager.getInstance().getWorkout() != null) {
            showTemperature(WorkoutManager.getInstance().getWorkout().getTemperatureMax());
        } else {
            delegate.setValue("--");
        }
    }

    @Override
    public void onTemperatureChanged(double temperature) {
        showTemperature(temperature);
    }

    private void showTemperature(double temperature) {
        float temp = (float)temperature;
        // -999 marks a missing reading
        if (temp != -999.0) {
            String value;

            // The unit preference is read on every reading, so a change applies from the next
            // update.
            if (Preferences.getUnitForAltRegion() == UnitType.IMPERIAL) {
                value = Utils.formatOneDecimal(Utils.celsiusToFahrenheit(temp)) + VDApplication.getInstance().getString(R.string.unit_fahrenheit);
            } else {
                value = Utils.formatOneDecimal(temp) + VDApplication.getInstance().getString(R.string.unit_celsius);
            }

            delegate.setValue(value);
        } else {
            delegate.setValue("--");
        }
    }
}
