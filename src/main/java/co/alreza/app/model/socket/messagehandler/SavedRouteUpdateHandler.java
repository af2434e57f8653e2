/*
 * Saves saved-route entries from a socket message when they are newer than the stored copy and
 * counts how many changed. It reports that count through a SavedRouteDownloadedEvent, then logs
 * the elapsed time.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.SavedRoute;
import co.alreza.app.model.event.SavedRouteDownloadedEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SavedRouteUpdateHandler implements MessageHandler{
    private class Content {
        List<SavedRoute> savedRoutes;
    }

    @Override
    public void handleMessage(String message) {
        long startTime = System.currentTimeMillis();

        Content c = VDApplication.gson.fromJson(message, Content.class);
        List<SavedRoute> savedRoutes = c.savedRoutes;

        if (savedRoutes == null || savedRoutes.size() == 0) return;

        int numberOfSRChanged = 0;
        for (SavedRoute sr : savedRoutes) {
            // Saved routes are looked up by their route id.
            SavedRoute oldSr = VDDbHelper.getSavedRouteDao().load(sr.getRouteId());
            if (oldSr != null && sr.getUpdatedAt() <= oldSr.getUpdatedAt()) {
                continue;
            }
            numberOfSRChanged ++;
            sr.save();
        }

        // Posted for any non-empty list, even when every entry was stale and the count is 0.
        EventBus.getDefault().post(new SavedRouteDownloadedEvent(numberOfSRChanged));

        VDLog.logInfo("MessageHandler", "SavedRouteUpdateHandler " + (System.currentTimeMillis() - startTime));
    }
}
