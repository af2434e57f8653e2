/*
 * Reports the end of a workout download: whether it succeeded, which SyncService download type
 * ran, and a count. All three are set in the constructor and have getters only.
 */
package co.alreza.app.model.event;

import co.alreza.app.model.service.SyncService;

public class WorkoutDownloadCompleteEvent {
    private boolean success;
    private SyncService.DownloadType downloadType;
    private int count;

    public WorkoutDownloadCompleteEvent(boolean success, SyncService.DownloadType downloadType, int count) {
        this.success = success;
        this.downloadType = downloadType;
        this.count = count;
    }

    public boolean isSuccess() {
        return success;
    }

    public SyncService.DownloadType getDownloadType() {
        return downloadType;
    }

    public int getCount() {
        return count;
    }
}
