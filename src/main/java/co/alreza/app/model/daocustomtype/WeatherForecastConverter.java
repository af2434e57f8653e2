/*
 * Lets greenDAO keep a WeatherForecast as one JSON string column. convertToEntityProperty and
 * convertToDatabaseValue delegate to jsonToForecast and forecastToJson. Those use the shared
 * application Gson instance, so a stored forecast reads back with the same field mapping it was
 * written with.
 */
package co.alreza.app.model.daocustomtype;

import co.alreza.app.VDApplication;
import co.alreza.app.model.jsonmodel.response.weather.WeatherForecast;

import org.greenrobot.greendao.converter.PropertyConverter;

public class WeatherForecastConverter  implements PropertyConverter<WeatherForecast, String>{
    @Override
    public WeatherForecast convertToEntityProperty(String s) {
        return jsonToForecast(s);
    }

    @Override
    public String convertToDatabaseValue(WeatherForecast weatherForecast) {
        return forecastToJson(weatherForecast);
    }

    public WeatherForecast jsonToForecast(String s){
        return VDApplication.gson.fromJson(s, WeatherForecast.class);
    }

    public String forecastToJson(WeatherForecast forecast){
        return VDApplication.gson.toJson(forecast);
    }
}
