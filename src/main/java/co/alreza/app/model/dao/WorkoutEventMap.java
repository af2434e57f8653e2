/*
 * Plain holder pairing a workout id with an event id. WorkoutEventMapDao stores it as one table
 * row with workoutId as the primary key, so each workout maps to at most one event.
 */
package co.alreza.app.model.dao;

public class WorkoutEventMap {

    private String workoutId;

    private String eventId;

    public WorkoutEventMap() {
    }

    public WorkoutEventMap(String workoutId) {
        this.workoutId = workoutId;
    }

    public WorkoutEventMap(String workoutId, String eventId) {
        this.workoutId = workoutId;
        this.eventId = eventId;
    }

    public String getWorkoutId() {
        return workoutId;
    }

    public void setWorkoutId(String workoutId) {
        this.workoutId = workoutId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
