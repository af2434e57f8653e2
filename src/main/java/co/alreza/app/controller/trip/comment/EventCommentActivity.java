/*
 * Supplies event comments to the shared comment screen. The parent id comes from the event-id
 * intent extra, and comments are read from and written to the local event-comment table. Each
 * send, edit or delete is saved locally with a dirty mark, then posted alone to the server. The
 * dirty mark is cleared when the server's updated time matches the local one. Two event bus
 * handlers run on the main thread: one raises a notification for comments on other events, and the
 * other merges pushed comments for this event into the list.
 */
package co.alreza.app.controller.trip.comment;

import android.content.Intent;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventComment;
import co.alreza.app.model.dao.EventCommentDao;
import co.alreza.app.model.event.CommentNotificationUpdateEvent;
import co.alreza.app.model.event.EventCommentUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.EventCommentResponse;
import co.alreza.app.model.jsonmodel.response.PostCommentResponse;
import co.alreza.app.model.notification.VDNotificationManager;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.viewmodel.CommentViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventCommentActivity extends CommentActivity {

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCommentNotificationUpdate(CommentNotificationUpdateEvent event) {
    // A notification is posted only when the comment belongs to a different event than the one on
    // screen. Its intent carries the COMMENT type and that other event's id.
    if (!parentId.equals(event.getTargetId())) {
      Intent intent = new Intent("co.alreza.app.INTENT_ACTION_NOTIFICATION_CLICK");
      intent.putExtra("co.alreza.app.EXTRA_NOTIFICATION_TYPE", "COMMENT");
      intent.putExtra("co.alreza.app.EXTRA_EVENT_ID", event.getTargetId());
      VDNotificationManager.sendNotification(event.getTitle(), event.getMessage(), intent);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventCommentUpdateEvent(EventCommentUpdateEvent event) {
    List<EventComment> comments = new ArrayList<>();
    // Pushed batches may hold comments for several events, so only those for this event are
    // merged, and an empty result skips the merge entirely.
    for (EventComment comment : event.getComments()) {
      if (parentId.equals(comment.getEventId())) {
        comments.add(comment);
      }
    }
    if (comments.size() > 0) {
      mergeComments(toViewModels(comments));
    }
  }

  @Override
  protected void readParentId() {
    parentId = getIntent().getExtras().getString("co.alreza.app.EXTRA_EVENT_ID");
  }

  @Override protected void markCommentsRead() {
    Event event = TripUtils.loadEvent(parentId);
    // Stamps the current time as the event's comment read time and persists it; called from
    // finish.
    event.setCommentReadTime(System.currentTimeMillis());
    event.save();
  }

  @Override protected void setEmptyText() {
    TextView topText = (TextView)findViewById(R.id.top_text);
    TextView bottomText = (TextView)findViewById(R.id.bottom_text);

    bottomText.setText(getString(R.string.empty_page_event_comment_bottom_text));
    topText.setText(getString(R.string.empty_page_event_comment_top_text));
  }

  @Override
  protected List<CommentViewModel> loadComments() {
    // Loads this event's comments whose deleted flag is null or false, oldest first, matching the
    // order mergeComments keeps.
    List<EventComment> comments =
        VDDbHelper.getEventCommentDao().queryBuilder()
            .where(EventCommentDao.Properties.eventIdProperty.eq(parentId))
            .whereOr(EventCommentDao.Properties.deletedProperty.isNull(),
            EventCommentDao.Properties.deletedProperty.eq(false))
            .orderAsc(EventCommentDao.Properties.createdAtProperty)
            .list();
    return toViewModels(comments);
  }

  @Override protected void fetchRemoteComments() {
    // The list is ascending, so index 0 is the oldest shown comment. Its createdAt is the cursor
    // for the next older page of 30, or the current time when nothing is shown.
    long timestamp = (comments.size() == 0) ? System.currentTimeMillis() : comments.get(0).getCreatedAt();
    Server.vdServer
        .getEventComments(User.currentUser().getToken(), parentId, timestamp, 30)
        .enqueue(new Callback<EventCommentResponse>() {
          @Override
          public void onResponse(Call<EventCommentResponse> call, Response<EventCommentResponse> response) {
            if (response != null && response.isSuccessful()) {
              List<EventComment> comments = response.body().getComments();
              List<EventComment> newComments = new ArrayList<>();
              for (EventComment comment : comments) {
                // Comments already on screen are skipped. Every other one is saved locally, but
                // only those whose deleted flag is present and false are prepended.
                if (!containsComment(comment.getId())) {
                  comment.save();
                  if (comment.getDeleted() != null && !comment.getDeleted()) {
                    newComments.add(comment);
                  }
                }
              }
              prependComments(toViewModels(newComments));

            } else {
              // An unsuccessful response and a failed call both show the same dismiss dialog.
              ActivityUtils.showDismissDialog(EventCommentActivity.this);
            }
          }

          @Override
          public void onFailure(Call<EventCommentResponse> call, Throwable t) {
            ActivityUtils.showDismissDialog(EventCommentActivity.this);
          }
        });
  }

  @Override
  protected void sendComment(String content, PostCommentCallBack callback) {
    // The new comment is saved as dirty and shown before the server call, so it appears at once
    // and stays marked until syncComment clears it.
    EventComment comment = new EventComment(parentId, content);
    comment.setDirty(true);
    comment.save();
    appendComments(toViewModels(Collections.singletonList(comment)));
    syncComment(comment, callback);
  }

  @Override
  protected void editComment(String id, String newContent, PostCommentCallBack callback) {
    // Reloaded from the database by id, so the edit is saved locally before the sync and survives
    // a failed request.
    EventComment comment = VDDbHelper.getEventCommentDao().load(id);
    comment.setContent(newContent);
    comment.setDirty(true);
    comment.save();
    syncComment(comment, callback);
  }

  @Override
  protected void removeComment(String id, PostCommentCallBack callback) {
    EventComment comment = VDDbHelper.getEventCommentDao().load(id);
    // Soft delete: the row is kept with its deleted flag set and marked dirty, so the deletion is
    // synced like any other change.
    comment.setDeleted(true);
    comment.setDirty(true);
    comment.save();
    syncComment(comment, callback);
  }

  private void syncComment(EventComment comment, PostCommentCallBack callback) {
    // Posts a one-element list, so element 0 of the returned updated times belongs to this
    // comment.
    Server.vdServer
        .postEventComments(User.currentUser().getToken(), Collections.singletonList(comment))
        .enqueue(new Callback<PostCommentResponse>() {
          @Override
          public void onResponse(Call<PostCommentResponse> call, Response<PostCommentResponse> response) {
            if (response != null && response.isSuccessful()) {
              PostCommentResponse body = response.body();
              // if the comment has not been modified while our server process it
              if (body.getUpdatedAts().get(0).longValue() == comment.getUpdatedAt()) {
                comment.setDirty(false);
                comment.save();
              }
              callback.onSuccess();
            } else {
              callback.onFailure();
            }
          }
          @Override
          public void onFailure(Call<PostCommentResponse> call, Throwable t) {
            callback.onFailure();
          }
        });
  }

  /**
   * Wraps each stored comment in a view model, keeping input order.
   */
  private List<CommentViewModel> toViewModels(List<EventComment> eventComments) {
    List<CommentViewModel> commentViewModels = new ArrayList<>();
    for (EventComment comment : eventComments) {
      commentViewModels.add(new CommentViewModel(comment));
    }
    return commentViewModels;
  }
}
