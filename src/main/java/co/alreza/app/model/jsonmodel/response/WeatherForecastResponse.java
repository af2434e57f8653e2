/*
 * Adds one WeatherForecast object to the common code, message and result fields.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.jsonmodel.response.weather.WeatherForecast;

public class WeatherForecastResponse extends VDResponse {
    public WeatherForecast weatherForecast;
}
