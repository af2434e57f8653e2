/*
 * Abstract comment screen that shows the comments of one parent item, fetches older pages from the
 * server, and lets the user post, edit or delete comments. Subclasses supply the parent id, local
 * storage and server calls through the abstract hooks. This class owns the shared comments list
 * that the adapter renders, and it changes that list before the subclass syncs. Sync results come
 * back through PostCommentCallBack. onCreate runs readParentId before anything else that needs
 * parentId, and it binds views before setupList, which uses them.
 */
package co.alreza.app.controller.trip.comment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import co.alreza.app.R;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.controller.base.BaseToolbarActivity;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.model.adapter.CommentsAdapter;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.viewmodel.CommentViewModel;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.launch.LaunchActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class CommentActivity extends BaseToolbarActivity implements View.OnLayoutChangeListener,
        ContextMenuFragment.OnSelectionClickListener, CommentsAdapter.OnCommentLongClickListener {

  // Parameters
  protected String parentId;

  // Views
  private RecyclerView commentList;
  private SwipeRefreshLayout refreshLayout;
  private EditText inputEditText;
  private View bottomLayout;
  private View replyBar;
  private View emptyView;
  private LinearLayoutManager layoutManager;

  private CommentsAdapter commentsAdapter;
  /**
   * One third of the screen height. For example, a 1920 px screen gives 640, so a content-view
   * bottom that drops from 1800 to 1000 (800 > 640) triggers a full rebind in onLayoutChange.
   */
  private int keyboardThreshold;
  /**
   * Replaced once in setupList by loadComments before the adapter is built. After that it is
   * changed in place, kept in ascending createdAt order, and adapter notifications use positions
   * in this list.
   */
  protected List<CommentViewModel> comments = new ArrayList<>();
  /**
   * Position in comments of the comment picked by long click, or -1 when none; while above -1 and
   * the reply bar shows (Edit was chosen), the send button edits that comment instead of posting a
   * new one.
   */
  private int editingPosition = -1;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comment);

    // Must come first: the event bus handlers registered next, loadComments and
    // fetchRemoteComments all read parentId.
    readParentId();
    EventBus.getDefault().register(this);
    setUpToolbar();
    bindViews();
    setEmptyText();

    setupList();
    keyboardThreshold = Utils.getScreenHeight() / 3;
    findViewById(R.id.content_view).addOnLayoutChangeListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override public void finish() {
    super.finish();
    // Runs on every finish call, so leaving the screen by any path stamps the parent's comment
    // read time.
    markCommentsRead();
    overridePendingTransition(R.anim.anim_no_transition, R.anim.anim_slide_out_right);
  }

  @Override
  public void setUpToolbar() {
    super.setUpToolbar();

    setTitleText(getString(R.string.post_detail_page_title));
  }

  @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
      int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // A zero old or new bottom is skipped because the first layout pass reports 0 as the old
    // values; only a shrink larger than keyboardThreshold rebinds the list.
    if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardThreshold) {
      commentsAdapter.notifyDataSetChanged();
    }
  }

  private void bindViews() {
    replyBar = findViewById(R.id.in_reply_to_layout);
    emptyView = findViewById(R.id.empty_layout);
    commentList = (RecyclerView) findViewById(R.id.comment_list);
    refreshLayout  = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
    inputEditText = (EditText) findViewById(R.id.comment_input);
    bottomLayout = findViewById(R.id.comment_input_layout);

    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        fetchRemoteComments();
        // The spinner is cleared at once rather than when the asynchronous fetch returns.
        refreshLayout.setRefreshing(false);
      }
    });

    // Hide bottom layout on scroll to the end
    commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // The end is reached when the first visible position plus the visible count covers the
        // total. For example, first 6 plus 4 visible out of 10 items gives 10 >= 10, so the bar
        // hides.
        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
          hideBottomLayout();
        }
      }
    });

    commentList.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
      // When the list gets shorter, it jumps to the last item. This is skipped while a
      // long-pressed comment is picked, so the list is not pulled away from it.
      if (bottom < oldBottom && editingPosition == -1) {
        commentList.post(() -> commentList.scrollToPosition(commentList.getAdapter().getItemCount() - 1));
      }
    });
  }

  private void setupList() {
    comments = loadComments();

    commentsAdapter = new CommentsAdapter(this, comments, this);
    commentList.setAdapter(commentsAdapter);

    layoutManager = new LinearLayoutManager(this);
    commentList.setLayoutManager(layoutManager);

    // Posted so the scroll runs after the newly attached adapter has been laid out.
    commentList.post(new Runnable() {
      @Override public void run() {
        commentList.scrollToPosition(commentsAdapter.getItemCount() - 1);
      }
    });

    if (comments.size() == 0) {
      // Kept invisible rather than visible until the server page arrives; prependComments and
      // mergeComments decide whether to show it.
      emptyView.setVisibility(View.INVISIBLE);
    }
    // 30 matches the page size subclasses request, so fewer local comments than one page triggers
    // a fetch of older ones.
    if (comments.size() < 30) { fetchRemoteComments();}
  }

  private void showCommentList() {
    if (emptyView.getVisibility() == View.VISIBLE) {
      emptyView.setVisibility(View.INVISIBLE);
      commentList.setVisibility(View.VISIBLE);
    }
  }

  private void hideBottomLayout() {
    // Slides the input bar down by its own height, then marks it GONE when the animation ends;
    // showBottomLayout reverses this.
    bottomLayout.animate().translationY(bottomLayout.getHeight())
        .setListener(new Animator.AnimatorListener() {
          @Override public void onAnimationStart(Animator animator) {}
          @Override public void onAnimationEnd(Animator animator) {
            bottomLayout.setVisibility(View.GONE);
          }
          @Override public void onAnimationCancel(Animator animator) {}
          @Override public void onAnimationRepeat(Animator animator) {}
        })
        .setInterpolator(new DecelerateInterpolator(1))
        .start();
  }

  /**
   * Applies pushed changes. Each incoming comment is matched with indexOf, which relies on
   * CommentViewModel equality. A matched comment marked deleted is removed, another match replaces
   * the old one, and an unmatched one is added and then placed by creation time. Afterwards the
   * method either offers the bottom bar or scrolls to the end, and it updates the empty view.
   */
  protected void mergeComments(List<CommentViewModel> commentModels) {
    int oldCount = comments.size();
    for (CommentViewModel viewModel : commentModels) {
      int index = comments.indexOf(viewModel);
      if (index > -1) {
        if (viewModel.isDeleted()) {
          comments.remove(index);
          commentsAdapter.notifyItemRemoved(index);
        } else {
          comments.set(index, viewModel);
          commentsAdapter.notifyItemChanged(index);
        }

      } else {
        comments.add(viewModel);
        // Re-sorts the whole list in ascending createdAt after each add, so a comment older than
        // the newest shown still lands at its right position.
        Collections.sort(comments, new Comparator<CommentViewModel>() {
          @Override public int compare(CommentViewModel commentViewModel, CommentViewModel t1) {
            return Long.compare(commentViewModel.getCreatedAt(), t1.getCreatedAt());
          }
        });
        // Looked up after sorting so the notified position is the final one.
        commentsAdapter.notifyItemInserted(comments.indexOf(viewModel));
      }
    }

    int visibleItemCount = layoutManager.getChildCount();
    int totalItemCount = layoutManager.getItemCount();
    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
    // The incoming count is added so that new items do not by themselves count as scrolling away.
    // For example, 50 items with first visible 10, 8 visible and 2 incoming gives 20 < 50, so the
    // user is reading older comments and the bar is shown instead of jumping.
    if (visibleItemCount + firstVisibleItemPosition + commentModels.size() < totalItemCount) {
      // findFirstVisibleItemPosition returns -1 when nothing is laid out, and then the bar is not
      // shown.
      if (firstVisibleItemPosition > -1) {
        showBottomLayout();
      }
    } else if (comments.size() != oldCount){
      // Scrolls only if the merge changed the count; pure replacements leave the position alone.
      commentList.scrollToPosition(commentList.getAdapter().getItemCount() - 1);
    }

    if (comments.size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  /**
   * Prepend an older page of comments, disable refresh layout if cannot fetch any more
   */
  protected void prependComments(List<CommentViewModel> viewModels) {
    // An empty page means no older comments remain, so pull-to-refresh is turned off. The empty
    // view shows only if nothing is stored locally either.
    if (viewModels.size() == 0) {
      refreshLayout.setEnabled(false);
      if (comments.size() == 0) {
        emptyView.setVisibility(View.VISIBLE);
      }
    } else {
      emptyView.setVisibility(View.INVISIBLE);
      // A page shorter than the requested 30 is taken as the last one.
      if (viewModels.size() < 30) { refreshLayout.setEnabled(false); }
      // Only the first fill scrolls to the bottom; later older pages are inserted above without
      // moving the view.
      boolean isInit = comments.size() == 0;
      comments.addAll(0, viewModels);
      commentsAdapter.notifyItemRangeInserted(0, viewModels.size());
      if (isInit) {
        commentList.smoothScrollToPosition(comments.size() - 1);
      }
    }
  }

  protected void appendComments(List<CommentViewModel> viewModels) {
    // Same check as showCommentList.
    if (emptyView.getVisibility() == View.VISIBLE) {
      emptyView.setVisibility(View.INVISIBLE);
      commentList.setVisibility(View.VISIBLE);
    }
    comments.addAll(viewModels);
    // Notifies just the last position, which fits the single-comment lists that sendComment
    // implementations pass.
    commentsAdapter.notifyItemInserted(comments.size() - 1);
    commentList.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
  }

  protected void showLoginDialog() {
    final VDAlertDialog dialog = new VDAlertDialog(this);
    dialog.setTitle(getString(R.string.dialog_alert_title_require_signin))
        .setMessage(getString(R.string.dialog_alert_message_require_signin))
        .setIcon(R.drawable.sign_in)
        .setPositiveButton(getString(R.string.dialog_alert_sign_in), new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(CommentActivity.this, LaunchActivity.class);
            // Reuse the launch screen and close everything above it
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
            dialog.dismiss();
          }
        })
        .setNegativeButton(getString(R.string.dialog_alert_cancel), null)
        .show();
  }

  public void onPostCommentClick(View view) {
    // A missing or guest user gets the sign-in dialog. Otherwise empty input does nothing.
    if (User.currentUser() == null || User.currentUser().isGuest()) {
      showLoginDialog();
    } else if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
      showCommentList();

      // Both conditions are needed: a long press alone sets editingPosition, but the reply bar
      // only appears after Edit is chosen. A long press followed by another choice therefore still
      // posts a new comment.
      if (editingPosition > -1 && replyBar.getVisibility() == View.VISIBLE) {
        updateComment();
      } else {
        sendNewComment();
      }
    }
  }

  protected void showBottomLayout() {
    bottomLayout.setVisibility(View.VISIBLE);
    bottomLayout.animate().translationY(0)
        .setListener(new Animator.AnimatorListener() {
          @Override public void onAnimationStart(Animator animator) {}
          @Override public void onAnimationEnd(Animator animator) {
            bottomLayout.setVisibility(View.VISIBLE);
          }
          @Override public void onAnimationCancel(Animator animator) {}
          @Override public void onAnimationRepeat(Animator animator) {}
        })
        .setInterpolator(new AccelerateInterpolator(2))
        .start();
  }

  public void onBottomLayoutClick(View view) {
    commentList.scrollToPosition(commentList.getAdapter().getItemCount() - 1);
  }

  /**
   * Linear scan by id over the shown comments; subclasses use it to skip server comments already
   * on screen.
   */
  protected boolean containsComment(String localUUID){
    for (CommentViewModel viewModel : comments) {
      if (viewModel.getId().equals(localUUID)) {
        return true;
      }
    }
    return false;
  }

  public void onCancelEditClick(View view) {
    resetInput();
  }

  @Override
  public void onCommentLongClick(int position) {
    // Stored before the menu opens because onItemSelected and the update and delete paths read it
    // later.
    editingPosition = position;
    showCommentMenu();
  }

  @Override
  public void onItemSelected(String title) {
    if (title.equals(getString(R.string.context_option_page_edit))) {
      // After 100 ms, fills the input with the picked comment's text, puts the caret at its end,
      // shows the reply bar and asks for the soft keyboard. The comment is read from
      // editingPosition when the delayed task runs.
      inputEditText.postDelayed(()-> {
          inputEditText.setText(comments.get(editingPosition).getContent());
          inputEditText.setSelection(comments.get(editingPosition).getContent().length());
          inputEditText.requestFocusFromTouch();
          replyBar.setVisibility(View.VISIBLE);
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(inputEditText, 0);
      }, 100);

    } else if (title.equals(getString(R.string.common_delete))) {
      deleteEditingComment();
    } else {
      // Any title other than Edit or Delete closes the screen.
      onBackPressed();
    }
  }

  /**
   * Changes the shown comment first and marks it dirty. The subclass then persists and syncs it,
   * and success clears the dirty mark. Failure leaves it dirty.
   */
  private void updateComment() {
    if (editingPosition > -1) {
      String id = comments.get(editingPosition).getId();
      String newContent = inputEditText.getText().toString().trim();
      comments.get(editingPosition).setContent(newContent);
      comments.get(editingPosition).setDirty(true);
      commentsAdapter.notifyDataSetChanged();

      // Copied because resetInput sets editingPosition back to -1 before the callback runs.
      int position = editingPosition;
      resetInput();
      editComment(id, newContent, new PostCommentCallBack() {
        @Override public void onSuccess() {
          comments.get(position).setDirty(false);
          commentsAdapter.notifyDataSetChanged();
        }
        @Override public void onFailure() {}
      });
    }
  }

  private void sendNewComment() {
    String content = inputEditText.getText().toString().trim();

    // Clears any picked comment so the next send cannot fall into the edit path.
    editingPosition = -1;
    inputEditText.setText("");
    replyBar.setVisibility(View.GONE);

    sendComment(content, new PostCommentCallBack() {
      @Override public void onSuccess() {
        // Assumes the just-sent comment, which appendComments placed last, is still the last item
        // when the server answers.
        comments.get(comments.size() - 1).setDirty(false);
        commentsAdapter.notifyDataSetChanged();
      }
      @Override public void onFailure() {}
    });
  }

  private void deleteEditingComment() {
    if (editingPosition > -1) {
      String id  = comments.get(editingPosition).getId();
      // Removed from the screen before the server call. removeComment then persists the deleted
      // flag locally and syncs it, whatever the outcome.
      comments.remove(editingPosition);
      commentsAdapter.notifyItemRemoved(editingPosition);
      resetInput();
      removeComment(id, new PostCommentCallBack() {
        @Override public void onSuccess() {
          commentsAdapter.notifyDataSetChanged();
        }
        @Override public void onFailure() {
        }
      });
    }
  }

  private void showCommentMenu() {
    new ContextMenuFragment()
        .configure(R.array.context_options_comment_with_delete, R.array.context_options_color_comment_with_delete,
            CommentActivity.this)
        .show(getSupportFragmentManager(), ContextMenuFragment.TAG);
  }

  /**
   * Returns to plain posting mode: clears the picked position, empties the input, hides the reply
   * bar and closes the keyboard.
   */
  private void resetInput() {
    editingPosition = -1;
    inputEditText.setText("");
    replyBar.setVisibility(View.GONE);
    ActivityUtils.hideKeyboard(CommentActivity.this);
  }

  abstract protected void readParentId();
  abstract protected void setEmptyText();
  abstract protected List<CommentViewModel> loadComments();
  abstract protected void markCommentsRead();
  abstract protected void fetchRemoteComments();
  abstract protected void sendComment(String content, PostCommentCallBack callback);
  abstract protected void editComment(String id, String newContent, PostCommentCallBack callback);
  abstract protected void removeComment(String id, PostCommentCallBack callback);

  /**
   * onSuccess fires after a successful server response and onFailure on an error response or a
   * failed call. The calls go through Retrofit's enqueue callbacks.
   */
  interface PostCommentCallBack {
    void onSuccess();
    void onFailure();
  }
}
