/*
 * Sets the unit setting and checks the formatted values and unit labels that the screens use. Each
 * test sets the unit itself, so neither depends on the order the tests run in. Metric values pass
 * through unchanged, while imperial values are converted: 12.5 km × 0.621371 ≈ 7.77 mi, and 100 m
 * × 3.28084 ≈ 328 ft.
 */
package co.alreza.app.common.utils;

import static org.junit.Assert.assertEquals;

import co.alreza.app.common.Preferences;
import co.alreza.app.model.container.GroupData;
import co.alreza.app.model.container.ItemData;
import co.alreza.bluetooth.types.UnitType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Distances are kept in km, elevations in metres and speeds in km/h; the screens show them in the
 * unit the setting gives, next to that unit's label.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitFormatTest {

    @Test
    public void metricShowsKilometresMetresAndKmPerHour() {
        Preferences.setUnit(UnitType.METRIC);
        assertEquals("12.5", new GroupData(2024, "May", 12.5, 2, new ArrayList<ItemData>()).getFormattedDistance());
        assertEquals("km", Utils.getDistanceUnitShort());
        ItemData ride = new ItemData("w1", "Ride", 8.0, 0L, 3725);
        // 8.0 km is shown as 8, with no trailing decimals.
        assertEquals("8", ride.getTotalDistance());
        // 3725 s is 1 h, 2 min and 5 s, so it reads 1:02:05.
        assertEquals("1:02:05", ride.getDuration());
        assertEquals("100", Utils.formatDistance(100f));
        assertEquals("m", Utils.getDistanceUnitLabel());
        assertEquals("25.2", Utils.formatNonNegativeValue(25.2));
        assertEquals("km/h", Utils.getSpeedUnitLabel());
    }

    @Test
    public void imperialShowsMilesFeetAndMilesPerHour() {
        Preferences.setUnit(UnitType.IMPERIAL);
        assertEquals("7.77", new GroupData(2024, "May", 12.5, 2, new ArrayList<ItemData>()).getFormattedDistance());
        assertEquals("mi", Utils.getDistanceUnitShort());
        // 8 km × 0.621371 ≈ 4.97 mi, shown to two decimals.
        assertEquals("4.97", new ItemData("w1", "Ride", 8.0, 0L, 3725).getTotalDistance());
        assertEquals("328", Utils.formatDistance(100f));
        assertEquals("ft", Utils.getDistanceUnitLabel());
        // 25.2 km/h × 0.621371 ≈ 15.66, shown to one decimal as 15.7.
        assertEquals("15.7", Utils.formatNonNegativeValue(25.2));
        assertEquals("mi/h", Utils.getSpeedUnitLabel());
        // A negative distance or speed means none.
        assertEquals("-", Utils.formatDistanceTwoDecimals(-1));
    }
}
