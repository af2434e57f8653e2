/*
 * Single-field holder for an event id, read and written directly.
 */
package co.alreza.app.model.jsonmodel;

public class NotificationData {

    public String eventId;

}
