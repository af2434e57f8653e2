/*
 * Carries no data; the arrival of an instance is the whole signal.
 */
package co.alreza.app.model.event;

public class SensorActivityBackPressEvent {
}
