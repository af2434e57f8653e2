package co.alreza.app.model.event;

/**
 * This event is to retrieve the latest notification info.
 */

public class NotificationUpdateEvent {
}
