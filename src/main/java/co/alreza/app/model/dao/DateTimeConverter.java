/*
 * Lets greenDAO store Joda DateTime fields as a Long column of epoch milliseconds and turn them
 * back into DateTime on load, through the toDateTime and toMillis helpers.
 */
package co.alreza.app.model.dao;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.joda.time.DateTime;

public class DateTimeConverter implements PropertyConverter<DateTime, Long> {
    @Override
    public DateTime convertToEntityProperty(Long aLong) {
        return toDateTime(aLong);
    }

    @Override
    public Long convertToDatabaseValue(DateTime dateTime) {
        return toMillis(dateTime);
    }

    public DateTime toDateTime(Long aLong) {
        return new DateTime(aLong);
    }

    public Long toMillis(DateTime dateTime) {
        return dateTime.getMillis();
    }
}
