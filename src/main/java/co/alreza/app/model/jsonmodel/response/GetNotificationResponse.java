/*
 * Adds a public list of Notification objects to the common response fields.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.dao.Notification;

import java.util.List;

public class GetNotificationResponse extends VDResponse{
    public List<Notification> notifications;
}
