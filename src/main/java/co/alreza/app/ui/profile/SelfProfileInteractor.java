/*
 * Supplies the current user's profile from local storage, so there is nothing to load. The user
 * comes from User.currentUser(), and achievements and workout totals are queried afresh from the
 * local database on each call.
 */
package co.alreza.app.ui.profile;

import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.dao.AchievementDao;
import co.alreza.app.model.dao.Summary;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.WorkoutSummary;

import java.util.ArrayList;
import java.util.List;

public class SelfProfileInteractor extends ProfileInteractor {

    public SelfProfileInteractor(String userId, OnDataReadyListener listener) {
        super(userId, listener);
    }

    /**
     * Left empty because all data is local; the listener is never called.
     */
    @Override
    void load() {
    }

    @Override
    public User getUser() {
        return User.currentUser();
    }

    /**
     * Both queries skip rows whose deleted flag is true, counting null as not deleted. Dated
     * achievements come first, newest first, followed by undated ones sorted by title.
     */
    @Override
    public List<Achievement> getAchievements() {
        List<Achievement> eventAchievements = VDDbHelper.getAchievementDao().queryBuilder()
                .where(AchievementDao.Properties.date.isNotNull())
                .whereOr(AchievementDao.Properties.deleted.isNull(), AchievementDao.Properties.deleted.eq(false))
                .orderDesc(AchievementDao.Properties.date)
                .list();
        List<Achievement> botherAchievements = VDDbHelper.getAchievementDao().queryBuilder()
                .where(AchievementDao.Properties.date.isNull())
                .whereOr(AchievementDao.Properties.deleted.isNull(), AchievementDao.Properties.deleted.eq(false))
                .orderAsc(AchievementDao.Properties.title)
                .list();
        ArrayList<Achievement> achievementList = new ArrayList<>();
        achievementList.addAll(eventAchievements);
        achievementList.addAll(botherAchievements);
        return achievementList;
    }

    /**
     * Sums distance and ascent over every stored Summary row; an empty table yields 0 for both,
     * and rows of 10.5 and 4.0 give a distance of 14.5.
     */
    @Override public WorkoutSummary getWorkoutSummary() {
        Double distance = 0.0;
        Integer ascent = 0;
        List<Summary> summaries = VDDbHelper.getSummaryDao().queryBuilder().list();
        for (Summary summary : summaries) {
            distance += summary.getDistance();
            ascent += summary.getTotalAscent();
        }
        WorkoutSummary workoutSummary = new WorkoutSummary();
        workoutSummary.setDistance(distance);
        workoutSummary.setAscent(ascent);
        return workoutSummary;
    }

}
