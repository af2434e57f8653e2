/*
 * Wraps one long timestamp given at construction; the field stays public and mutable.
 */
package co.alreza.app.model.jsonmodel;

public class NotificationReadTime {

    public long timestamp;

    public NotificationReadTime(long timestamp) {
        this.timestamp = timestamp;
    }

}
