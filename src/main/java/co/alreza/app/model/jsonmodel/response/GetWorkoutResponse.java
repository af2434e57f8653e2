/*
 * Adds a public list of Workout objects to the common response fields.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.dao.Workout;

import java.util.List;

public class GetWorkoutResponse extends VDResponse{
    public List<Workout> workouts;
}
