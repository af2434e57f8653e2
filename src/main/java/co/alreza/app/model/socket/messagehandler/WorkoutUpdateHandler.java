/*
 * Merges workouts from a socket message into the local store. Each workout newer than its stored
 * copy keeps the stored sync flags, is marked clean, and is saved with its summary updated. One
 * payload-free WorkoutUpdateEvent follows if anything changed, then the elapsed time is logged.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.event.WorkoutUpdateEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WorkoutUpdateHandler implements MessageHandler {

    private class Content {
        List<Workout> workouts;
    }

    @Override
    public void handleMessage(String message) {

        long startTime = System.currentTimeMillis();

        Content c = VDApplication.gson.fromJson(message, Content.class);
        List<Workout> workouts = c.workouts;

        if (workouts == null || workouts.size() == 0) return;

        int numberOfWorkoutChanged = 0;

        for (Workout socketWorkout : workouts) {
            Workout existingWorkout = VDDbHelper.getWorkoutDao().load(socketWorkout.getId());

            if (existingWorkout != null && socketWorkout.getUpdatedAt() <= existingWorkout.getUpdatedAt())
                continue;

            // New workouts start with chart data and locations marked unsynced; known workouts
            // carry over the stored flags so the incoming copy does not reset them.
            if (existingWorkout == null) {
                socketWorkout.setChartDataSynced(false);
                socketWorkout.setLocationSynced(false);
            } else {
                socketWorkout.setChartDataSynced(existingWorkout.getChartDataSynced());
                socketWorkout.setLocationSynced(existingWorkout.getLocationSynced());
            }

            // The dirty flag is cleared before saving, for new and updated workouts alike.
            socketWorkout.setDirty(false);

            // need update summary
            socketWorkout.saveAndUpdateSummary();
            numberOfWorkoutChanged++;
        }

        if (numberOfWorkoutChanged > 0) {
            EventBus.getDefault().post(new WorkoutUpdateEvent());
        }

        VDLog.logInfo("MessageHandler", "WorkoutUpdateHandler" + (System.currentTimeMillis() - startTime));
    }
}
