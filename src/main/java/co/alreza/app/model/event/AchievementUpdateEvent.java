package co.alreza.app.model.event;

import co.alreza.app.model.dao.Achievement;

import java.util.List;

/**
 * This event is to inform that achievements have changed.
 */

public class AchievementUpdateEvent {
    private List<Achievement> achievements;

    /**
     * The achievement list is stored as passed, without a copy.
     */
    public AchievementUpdateEvent(List<Achievement> achievements) {
        this.achievements = achievements;
    }
}
