/*
 * Merges blocked-user records from a socket message into the local store, keyed by user id. An
 * incoming record replaces the stored one only if its updatedAt is newer. One
 * BlockedUserUpdatedEvent with no payload is posted if any record was saved.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.BlockedUser;
import co.alreza.app.model.event.BlockedUserUpdatedEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BlockedUserUpdateHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {

        Content content = VDApplication.gson.fromJson(messageText, Content.class);
        List<BlockedUser> blockedUsers = content.blockedUsers;
        if (blockedUsers == null || blockedUsers.size()== 0) {
            return;
        }

        int updateCount = 0;

        for (BlockedUser blockedUser : blockedUsers) {
            BlockedUser dbBlockedUser = VDDbHelper.getBlockedUserDao().load(blockedUser.getUserId());
            // A missing stored record, or a null stored updatedAt, counts as 0, so any positive
            // incoming time is saved.
            long updatedAt = dbBlockedUser == null || dbBlockedUser.getUpdatedAt() == null ? 0 : dbBlockedUser.getUpdatedAt();

            if (blockedUser.getUpdatedAt() > updatedAt) {
                // it's an update
                blockedUser.setDirty(false);
                blockedUser.save();
                updateCount++;
            }
        }

        if (updateCount > 0) {
            EventBus.getDefault().post(new BlockedUserUpdatedEvent());
        }
    }

    private class Content {
        List<BlockedUser> blockedUsers;
    }
}
