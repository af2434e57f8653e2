/*
 * Builds the global sync request. It names no channel and asks for changes after the last sync
 * time in Preferences. It also sends the device locale tag and a fixed client model string.
 * MessageUpdateHandler reads the same stored time to tell whether this is the first sync.
 */
package co.alreza.app.model.socket.command;

import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.socket.message.Content;
import co.alreza.app.model.socket.message.SocketCommand;

public class SyncCommand extends SocketCommand {

    public SyncCommand() {
        messageType = "SyncCommand";
        content = new Content("");
        content.updatedAfter = Preferences.getLastSyncTime();
        content.language = Utils.getLocaleTag();
        content.model = "android : 2.0.0.5";
    }
}
