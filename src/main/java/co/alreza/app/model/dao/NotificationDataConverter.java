/*
 * greenDAO calls the two overrides when writing and reading the column; each delegates to a public
 * helper, so both directions use the one Gson held on VDApplication.
 */
package co.alreza.app.model.dao;

import co.alreza.app.VDApplication;
import co.alreza.app.model.jsonmodel.NotificationData;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a notification's data as one JSON text column through the shared Gson.
 */
public class NotificationDataConverter implements PropertyConverter<NotificationData, String> {
    @Override
    public NotificationData convertToEntityProperty(String s) {
        return dataFromJson(s);
    }

    @Override
    public String convertToDatabaseValue(NotificationData value) {
        return dataToJson(value);
    }

    /**
     * Gson returns null for null or empty text, so a NULL column reads back as null.
     */
    public NotificationData dataFromJson(String s) {
        return VDApplication.gson.fromJson(s, NotificationData.class);
    }

    public String dataToJson(NotificationData value) {
        return VDApplication.gson.toJson(value);
    }
}
