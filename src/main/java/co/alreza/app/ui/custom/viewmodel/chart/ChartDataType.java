/*
 * Keys naming the four series a ChartResult can hold.
 */
package co.alreza.app.ui.custom.viewmodel.chart;

public enum ChartDataType {
    SPEED,
    CADENCE,
    HEART_RATE,
    ALTITUDE
}
