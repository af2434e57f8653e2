/*
 * Fetches another user's profile from the server asynchronously and serves it through the
 * ProfileInteractor getters. load() requests the inherited userId using the current user's token.
 * A non-null response body fills the user, achievements and workout summary before
 * listener.onDataReady fires, while a null body or a network failure calls onDataError. The
 * getters return null until a load succeeds.
 */
package co.alreza.app.ui.profile;

import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.WorkoutSummary;
import co.alreza.app.model.jsonmodel.response.LoginResponse;
import co.alreza.app.model.server.Server;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherUserProfileInteractor extends ProfileInteractor {

    private User user;
    private WorkoutSummary workoutSummary;
    private List<Achievement> achievements;

    public OtherUserProfileInteractor(String userID, OnDataReadyListener listener) {
        super(userID, listener);
    }

    @Override
    public void load() {
        Server.vdServer.getUser(userId, User.currentUser().getToken())
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        LoginResponse resp = response.body();
                        // Retrofit gives a null body for unsuccessful responses, so those end up
                        // here as errors too.
                        if (resp == null) {
                            listener.onDataError();
                            return;
                        }
                        user = resp.user;
                        achievements = resp.achievements;
                        workoutSummary = resp.workoutSummary;
                        // The fields are set before notifying, so the listener can read them
                        // straight from the getters.
                        listener.onDataReady();
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        listener.onDataError();
                    }
                });
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public List<Achievement> getAchievements() {
        return achievements;
    }

    @Override
    public WorkoutSummary getWorkoutSummary() {
        return workoutSummary;
    }
}
