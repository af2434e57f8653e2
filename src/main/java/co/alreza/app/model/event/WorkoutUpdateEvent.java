/*
 * A data-free message whose type alone signals that workouts changed.
 */
package co.alreza.app.model.event;

public class WorkoutUpdateEvent {
    public WorkoutUpdateEvent(){

    }
}
