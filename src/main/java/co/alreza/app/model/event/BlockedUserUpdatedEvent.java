package co.alreza.app.model.event;

/**
 * This event is to inform the app that the blocked user list has been updated.
 */

public class BlockedUserUpdatedEvent {
}
