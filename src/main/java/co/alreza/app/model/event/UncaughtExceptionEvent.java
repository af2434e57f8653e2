package co.alreza.app.model.event;

/**
 * This event is to inform the app that there are exceptions not caught in the app.
 */

public class UncaughtExceptionEvent {
}
