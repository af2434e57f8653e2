/*
 * Saves route comments from a socket message when they are newer than the stored copy, then posts
 * one RouteCommentUpdateEvent listing only the comments that were saved.
 */
package co.alreza.app.model.socket.messagehandler;

import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.dao.RouteComment;
import co.alreza.app.model.event.RouteCommentUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RouteCommentUpdateHandler implements MessageHandler {

    private class Content {
        List<RouteComment> comments;
    }

    @Override
    public void handleMessage(String message) {
        Content c = VDApplication.gson.fromJson(message, Content.class);

        if (c.comments == null || c.comments.size() == 0) return;

        List<RouteComment> commentsUpdatedFromSocket = new ArrayList<>();

        for (RouteComment comment : c.comments) {
            RouteComment oldComment = VDDbHelper.getRouteCommentDao().load(comment.getId());
            // A comment not yet stored is compared against 0, so it is saved only when its
            // updatedAt is positive; one with updatedAt 0 is dropped.
            long updateTime = oldComment == null ? 0 : oldComment.getUpdatedAt();
            if (comment.getUpdatedAt() > updateTime) {

                comment.save();

                commentsUpdatedFromSocket.add(comment);
            }
        }

        // No event is posted when every comment was stale.
        if (commentsUpdatedFromSocket.size() > 0) {
            EventBus.getDefault().post(new RouteCommentUpdateEvent(commentsUpdatedFromSocket));
        }
    }
}
