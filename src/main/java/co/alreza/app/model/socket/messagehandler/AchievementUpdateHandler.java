/*
 * Applies an achievements update from the socket. It parses the JSON into the private Content
 * holder and saves each achievement whose updatedAt is newer than the stored copy. It then posts
 * one AchievementUpdateEvent that lists only the saved achievements.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.event.AchievementUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AchievementUpdateHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {
        Content content = VDApplication.gson.fromJson(messageText, Content.class);
        // A missing payload or list is ignored, and no event is posted.
        if (content == null || content.achievements == null) {
            return;
        }

        List<Achievement> updates = new ArrayList<Achievement>();

        for (Achievement achievement : content.achievements) {
            // Null entries in the list are skipped rather than failing the whole batch.
            if (achievement == null) {
                continue;
            }

            Achievement dbAchievement = VDDbHelper.getAchievementDao().load(achievement.getId());
            // A missing stored copy, or a null stored updatedAt, counts as 0. Example: stored 100
            // with incoming 100 is skipped, and incoming 101 is saved.
            long dbUpdatedAt = dbAchievement == null || dbAchievement.getUpdatedAt() ==null ? 0 : dbAchievement.getUpdatedAt();

            if (achievement.getUpdatedAt() > dbUpdatedAt) {
                achievement.save();
                updates.add(achievement);
            }
        }

        if (updates.size() > 0) {
            EventBus.getDefault().post(new AchievementUpdateEvent(updates));
        }
    }

    private class Content {

        List<Achievement> achievements;
    }
}
