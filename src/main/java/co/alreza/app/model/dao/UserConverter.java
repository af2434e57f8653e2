/*
 * Converts a User to and from the JSON text that greenDAO keeps in one column, using the
 * application-wide Gson both ways. The interface methods only delegate to the two public helpers.
 */
package co.alreza.app.model.dao;

import co.alreza.app.VDApplication;
import co.alreza.app.model.jsonmodel.User;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores a User as one JSON text column through the shared Gson.
 */
public class UserConverter implements PropertyConverter<User, String> {
    @Override
    public User convertToEntityProperty(String s) {
        return userFromJson(s);
    }

    @Override
    public String convertToDatabaseValue(User value) {
        return userToJson(value);
    }

    /**
     * A null column gives a null User, because Gson's fromJson returns null for null input.
     */
    public User userFromJson(String s) {
        return VDApplication.gson.fromJson(s, User.class);
    }

    public String userToJson(User value) {
        return VDApplication.gson.toJson(value);
    }
}
