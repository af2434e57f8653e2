package co.alreza.app.model.event;

/**
 * This event is to inform the app that the user profile has been updated.
 */

public class UserProfileUpdateEvent {

}
