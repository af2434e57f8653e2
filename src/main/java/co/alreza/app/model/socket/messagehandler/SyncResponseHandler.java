/*
 * Stores the syncAt value of a sync response in Preferences as the last sync time.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;

public class SyncResponseHandler implements MessageHandler {
    private class Content {
        /**
         * A missing syncAt stays 0.
         */
        long syncAt;
    }

    @Override
    public void handleMessage(String message) {
        Content c = VDApplication.gson.fromJson(message, Content.class);

        Preferences.setLastSyncTime(c.syncAt);
    }
}
