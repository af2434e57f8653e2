/*
 * Converts a Stop to and from the JSON text that greenDAO keeps in one column, using the
 * application-wide Gson both ways. The interface methods only delegate to the two public helpers.
 */
package co.alreza.app.model.dao;

import co.alreza.app.VDApplication;
import co.alreza.app.model.jsonmodel.Stop;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores one Stop as a JSON text column through the shared Gson.
 */
public class StopConverter implements PropertyConverter<Stop, String> {
    @Override
    public Stop convertToEntityProperty(String s) {
        return stopFromJson(s);
    }

    @Override
    public String convertToDatabaseValue(Stop value) {
        return stopToJson(value);
    }

    /**
     * A null column gives a null Stop, because Gson's fromJson returns null for null input.
     */
    public Stop stopFromJson(String s) {
        return VDApplication.gson.fromJson(s, Stop.class);
    }

    public String stopToJson(Stop value) {
        return VDApplication.gson.toJson(value);
    }
}
