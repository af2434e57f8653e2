/*
 * Defines the profile data source: a user id, an optional ready and error listener, a load step,
 * and user, achievement and workout total accessors that subclasses supply.
 */
package co.alreza.app.ui.profile;

import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.WorkoutSummary;

import java.util.List;

public abstract class ProfileInteractor {

    protected String userId;
    protected OnDataReadyListener listener;

    public ProfileInteractor(String userId, OnDataReadyListener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    abstract void load();
    abstract User getUser();
    abstract List<Achievement> getAchievements();
    abstract WorkoutSummary getWorkoutSummary();

    /**
     * Called by asynchronous loaders when load() succeeds or fails; a subclass with local data
     * need not call it.
     */
    public interface OnDataReadyListener {
        void onDataReady();
        void onDataError();
    }

}
