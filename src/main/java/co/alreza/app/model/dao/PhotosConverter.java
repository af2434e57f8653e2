package co.alreza.app.model.dao;

import co.alreza.app.VDApplication;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a list of photo names as one JSON text array through the shared Gson.
 */
public class PhotosConverter implements PropertyConverter<List, String> {
    @Override
    public List convertToEntityProperty(String s) {
        return parseList(s);
    }

    @Override
    public String convertToDatabaseValue(List value) {
        return toJsonString(value);
    }

    public List parseList(String s) {
        return VDApplication.gson.fromJson(s, List.class);
    }

    public String toJsonString(List value) {
        return VDApplication.gson.toJson(value);
    }
}
