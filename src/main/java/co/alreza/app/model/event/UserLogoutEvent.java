package co.alreza.app.model.event;

/**
 * The user has logged out from the app.
 */

public class UserLogoutEvent {
}
