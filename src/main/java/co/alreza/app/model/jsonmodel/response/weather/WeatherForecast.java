/*
 * Mutable holder for one forecast: event id, temperature, weather id and a Joda DateTime
 * timestamp, each with a getter and setter, mapped to JSON keys by Gson annotations.
 */
package co.alreza.app.model.jsonmodel.response.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class WeatherForecast {
    @Expose
    @SerializedName("eventId")
    private String eventId;

    @Expose
    @SerializedName("temperature")
    private float temperature;


    @Expose
    @SerializedName("weatherId")
    private int weatherId;

    @SerializedName("timestamp")
    private DateTime timestamp;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getWeatherId() {
        return weatherId;
    }

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }
}
