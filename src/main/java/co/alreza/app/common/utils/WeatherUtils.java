/*
 * Builds a current-weather request URL. The base comes from the system property
 * "alreza.weather.url" when it is set, otherwise from the built-in default. Then "weather?" and
 * the lat, lon, APPID and units query parameters are appended.
 */
package co.alreza.app.common.utils;

import co.alreza.bluetooth.types.UnitType;

public class WeatherUtils {

  // Request for openweathermap.org
  public static String buildWeatherUrl(double latitude, double longitude) {
    StringBuilder urlBuilder = new StringBuilder();
    urlBuilder.append(System.getProperty("alreza.weather.url", "http://api.openweathermap.org/data/2.5/"));
    urlBuilder.append("weather?");
    appendWeatherParams(urlBuilder, latitude, longitude);
    return urlBuilder.toString();
  }

  private static void appendWeatherParams(StringBuilder urlBuilder,
                                          double latitude, double longitude) {
    urlBuilder.append("lat=");
    // A double is appended through its string form, so coordinates always use '.' whatever the
    // locale.
    urlBuilder.append(latitude);
    urlBuilder.append("&");
    urlBuilder.append("lon=");
    urlBuilder.append(longitude);
    urlBuilder.append("&");
    urlBuilder.append("APPID=");
    // The value is produced by Utils.decrypt, which returns its input unchanged if decryption
    // fails.
    urlBuilder.append(Utils.decrypt("q4RRVvkzOKRQw+7xQ6siY4EfQ7cytxS0RdZIzKcuKCHoNdCvHsbqjg=="));
    urlBuilder.append("&");
    urlBuilder.append("units=");
    urlBuilder.append(UnitType.METRIC.toString());
  }
}
