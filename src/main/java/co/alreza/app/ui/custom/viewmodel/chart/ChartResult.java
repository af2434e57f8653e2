/*
 * Holds the chart series keyed by ChartDataType, plus one float.
 */
package co.alreza.app.ui.custom.viewmodel.chart;

import com.github.mikephil.charting.data.Entry;

import java.util.List;
import java.util.Map;

public class ChartResult {

    /**
     * ChartDataPreparer stores its altitude scale factor here, not a speed.
     */
    private float maxSpeed;
    private Map<ChartDataType, List<Entry>> dataSets;

    public float getMaxSpeed() {

        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public ChartResult(Map<ChartDataType, List<Entry>> dataSets) {
        this.dataSets = dataSets;
    }

    public Map<ChartDataType, List<Entry>> getDataSets() {
        return dataSets;
    }
}
