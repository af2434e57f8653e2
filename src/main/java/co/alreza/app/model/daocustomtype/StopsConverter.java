/*
 * Lets greenDAO store a Stops list as a JSON string. The read and write methods hand off to the
 * helpers, which use the application's shared Gson instance.
 */
package co.alreza.app.model.daocustomtype;

import co.alreza.app.VDApplication;

import org.greenrobot.greendao.converter.PropertyConverter;

public class StopsConverter implements PropertyConverter<Stops, String> {

    @Override
    public Stops convertToEntityProperty(String s) {
        return jsonToStops(s);
    }

    @Override
    public String convertToDatabaseValue(Stops stops) {
        return stopsToJson(stops);
    }

    public Stops jsonToStops(String s) {
        return VDApplication.gson.fromJson(s, Stops.class);
    }

    public String stopsToJson(Stops stops) {
        return VDApplication.gson.toJson(stops);
    }
}
