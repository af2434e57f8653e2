/*
 * Receives the outcome of ChartDataPreparer: a result or an error.
 */
package co.alreza.app.ui.custom.viewmodel.chart;

public interface OnChartDataReadyCallback {
    void onChartDataReady(ChartResult chartResult);

    void onChartDataError();
}
