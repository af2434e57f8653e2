/*
 * Adds a public list of ChartData entries to the common response fields.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.dao.ChartData;

import java.util.List;

public class GetChartDataResponse extends VDResponse {
    public List<ChartData> chartData;
}
