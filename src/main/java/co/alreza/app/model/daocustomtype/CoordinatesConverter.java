/*
 * Maps a Coordinates list to and from a JSON string so greenDAO can keep it in one text column.
 * Both interface methods delegate to the public helpers, which use the shared application Gson
 * instance, so reads and writes share one JSON format.
 */
package co.alreza.app.model.daocustomtype;

import co.alreza.app.VDApplication;

import org.greenrobot.greendao.converter.PropertyConverter;

public class CoordinatesConverter implements PropertyConverter<Coordinates, String> {
    @Override
    public Coordinates convertToEntityProperty(String databaseValue) {
        return jsonToCoordinates(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(Coordinates entityProperty) {
        return coordinatesToJson(entityProperty);
    }

    public Coordinates jsonToCoordinates(String value) {
        return VDApplication.gson.fromJson(value, Coordinates.class);
    }

    public String coordinatesToJson(Coordinates coordinates) {
        return VDApplication.gson.toJson(coordinates);
    }
}
