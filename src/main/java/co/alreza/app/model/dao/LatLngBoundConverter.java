/*
 * Lets greenDAO keep a LatLngBound in a single text column by writing it as JSON and reading it
 * back through the shared VDApplication.gson, so both directions use the same Gson settings.
 */
package co.alreza.app.model.dao;

import co.alreza.app.VDApplication;
import co.alreza.app.model.jsonmodel.LatLngBound;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a LatLngBound as one JSON text column through the shared Gson.
 */
public class LatLngBoundConverter implements PropertyConverter<LatLngBound, String> {
    @Override
    public LatLngBound convertToEntityProperty(String s) {
        return parseBound(s);
    }

    @Override
    public String convertToDatabaseValue(LatLngBound value) {
        return toJsonString(value);
    }

    public LatLngBound parseBound(String s) {
        return VDApplication.gson.fromJson(s, LatLngBound.class);
    }

    public String toJsonString(LatLngBound value) {
        return VDApplication.gson.toJson(value);
    }
}
