/*
 * Saves event comments from a socket message when they are newer than the stored copy. It then
 * posts one EventCommentUpdateEvent that lists the saved comments.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.EventComment;
import co.alreza.app.model.event.EventCommentUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EventCommentUpdateHandler implements MessageHandler {

    @Override
    public void handleMessage(String messageText) {
        Content content = VDApplication.gson.fromJson(messageText, Content.class);
        // An absent or empty list returns before any database access.
        if (content.comments == null || content.comments.size() == 0) {
            return;
        }

        List<EventComment> updates = new ArrayList<EventComment>();
        for (EventComment comment : content.comments) {
            EventComment dbComment = VDDbHelper.getEventCommentDao().load(comment.getId());
            // A missing stored comment counts as 0. Example: stored 300 with incoming 300 is
            // skipped, and incoming 301 is saved.
            long dbUpdatedAt = dbComment == null ? 0 : dbComment.getUpdatedAt();
            if (comment.getUpdatedAt() > dbUpdatedAt) {
                comment.save();
                updates.add(comment);
            }
        }

        if (updates.size() > 0) {
            EventBus.getDefault().post(new EventCommentUpdateEvent(updates));
        }
    }

    private class Content {
        List<EventComment> comments;
    }
}
