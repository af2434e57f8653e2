/*
 * Adds the logged-in user, a token string, a workout summary and achievements to the common code,
 * message and result fields.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.WorkoutSummary;

import java.util.List;

public class LoginResponse extends VDResponse {

    public User user;
    public String token;
    public WorkoutSummary workoutSummary;
    public List<Achievement> achievements;

    @Override
    public String toString() {
        // Prints the base fields first, then the user's own toString and the token; the summary
        // and achievements are left out.
        return String.format("LoginResponse: {%s, user: %s, token: %s}",
                super.toString(), user, token);
    }
}
