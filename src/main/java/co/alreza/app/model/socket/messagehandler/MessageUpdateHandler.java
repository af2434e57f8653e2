/*
 * Stores chat messages from a socket update and keeps each conversation's latest-message pointer
 * current. Each message newer than its stored copy is saved, then passed to updateConversation,
 * which creates the conversation or moves its pointer. One MessageUpdateEvent lists all saved
 * messages.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.Conversation;
import co.alreza.app.model.dao.Message;
import co.alreza.app.model.dao.MessageDao;
import co.alreza.app.model.event.MessageUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageUpdateHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {

        Content content = VDApplication.gson.fromJson(messageText, Content.class);
        if (content == null || content.messages == null) {
            return;
        }

        List<Message> updates = new ArrayList<Message>();
        // Read once before the loop, so every message in this batch gets the same answer.
        boolean isFirstSync =  Preferences.getLastSyncTime() == 0;

        for (Message message : content.messages) {
            Message dbMessage = VDDbHelper.getMessageDao().load(message.getId());
            // A missing stored message counts as 0; equal update times are skipped.
            long dbUpdatedAt = dbMessage == null ? 0 : dbMessage.getUpdatedAt();

            if (message.getUpdatedAt() > dbUpdatedAt) {
                message.save();
                updates.add(message);
                updateConversation(message, isFirstSync);
            }
        }

        if (updates.size() > 0) {
            EventBus.getDefault().post(new MessageUpdateEvent(updates));
        }
    }

    /**
     * Runs only after the message is saved, so the query below sees the message's new deleted
     * state.
     */
    private void updateConversation(Message message, boolean isFirstSync) {

        Conversation conversation = VDDbHelper.getConversationDao().load(message.getConversationId());

        if (conversation == null) {
            // A new conversation takes this message as its latest without checking its deleted
            // flag, and it starts visible.
            conversation = new Conversation();
            conversation.setId(message.getConversationId());
            conversation.setMessageId(message.getId());
            conversation.setHidden(false);
            // conversation created by the first sync should be initially marked as read
            conversation.setReadTime(isFirstSync ? message.getCreatedAt() : 0);

            conversation.save();

        } else if (message.getCreatedAt() >= conversation.getMessage().getCreatedAt()) {
            // message is later than current conversation message

            if (message.getDeleted() == null || !message.getDeleted()) {
                // Equal createdAt counts as later, so a newer copy of the current latest message
                // keeps the pointer. Messages older than the current latest leave the conversation
                // unchanged.
                conversation.setMessageId(message.getId());
            } else {
                // message is deleted, have to find another replacement
                MessageDao messageDao = VDDbHelper.getMessageDao();
                // The conditions are combined as conversation id AND (deleted null OR false),
                // ordered newest first and limited to one row.
                Message nextLastMessage = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationId.eq(message.getConversationId()))
                        .whereOr(MessageDao.Properties.Deleted.isNull(), MessageDao.Properties.Deleted.eq(false))
                        .orderDesc(MessageDao.Properties.CreatedAt).limit(1).unique();

                // Example: latest M3 is deleted and M2 and M1 are live, so the pointer moves to
                // M2. If all three are deleted, it stays on M3.
                conversation.setMessageId(nextLastMessage != null ? nextLastMessage.getId() : message.getId());
            }

            // Any message at or after the current latest unhides the conversation, a deletion
            // included.
            conversation.setHidden(false);
            conversation.save();
        }
    }

    private class Content {
        List<Message> messages;
    }
}
