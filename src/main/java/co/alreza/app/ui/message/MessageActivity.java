/*
 * Displays a one-to-one chat with the user whose id comes in the intent extra, backed by the local
 * message table and the server. Messages are read from the database in ascending time order, and
 * older pages are fetched from the server when the list is scrolled to the top. Sends, edits and
 * deletes are saved locally as dirty first and then pushed; the dirty flag is cleared only when
 * the server's returned timestamp matches. Event bus events merge incoming message changes,
 * refresh the unblock button and raise notifications for other chats. The editingPosition field,
 * together with the edit bar's visibility, decides whether posting creates a new message or
 * rewrites an existing one.
 */
package co.alreza.app.ui.message;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.controller.base.TwoButtonToolbarActivity;
import co.alreza.app.model.adapter.MessageAdapter;
import co.alreza.app.model.dao.BlockedUser;
import co.alreza.app.model.dao.Conversation;
import co.alreza.app.model.dao.Message;
import co.alreza.app.model.dao.MessageDao;
import co.alreza.app.model.event.BlockedUserUpdatedEvent;
import co.alreza.app.model.event.MessageNotificationUpdateEvent;
import co.alreza.app.model.event.MessageUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.VDUpdateResponse;
import co.alreza.app.model.notification.VDNotificationManager;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.launch.LaunchActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends TwoButtonToolbarActivity implements ContextMenuFragment.OnSelectionClickListener{

    private String userId;
    private RecyclerView messageList;
    private EditText inputEdit;
    private LinearLayoutManager layoutManager;
    private View jumpToBottomView;
    private Conversation conversation;
    private List<co.alreza.app.model.dao.Message> messages;
    private MessageAdapter messageAdapter;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Cleared once a server page returns fewer than 30 messages or none; after that, scrolling to
     * the top no longer requests older pages.
     */
    private volatile boolean hasMoreMessages = true;
    /**
     * Stops older-page requests from overlapping; it is reset whether the request succeeds or
     * fails.
     */
    private boolean loadingOlderMessages;
    /**
     * One third of the screen height, set in onCreate. A root layout shrinking by more than this
     * is taken as the keyboard opening.
     */
    private int layoutThreshold;
    /**
     * Adapter position of the message chosen for editing or deletion, or -1 when none is chosen.
     */
    private int editingPosition = -1;
    private View editBar;
    private Button unblockButton;
    private ImageButton optionsButton;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockedUserUpdate(BlockedUserUpdatedEvent blockedUserUpdatedEvent) {
        refreshBlockState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUpdated(MessageUpdateEvent event) {
        // A null list carries nothing for this screen. Applying updates can add or remove rows, so
        // the conversation is pointed again at whichever message is now last; this is skipped when
        // no message is left.
        if (event.getMessages() != null) {
            applyMessageUpdates(event.getMessages());
            if (!messages.isEmpty()) updateConversationFromLastMessage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageNotificationUpdated(MessageNotificationUpdateEvent event) {
        // Only notify for conversations other than the one on screen
        if (!event.getUserId().equals(userId)) {
            // The notification's click intent carries the conversation type and the event's user
            // id as extras.
            Intent notificationIntent = new Intent("co.alreza.app.INTENT_ACTION_NOTIFICATION_CLICK");
            notificationIntent.putExtra("co.alreza.app.EXTRA_NOTIFICATION_TYPE", "CONVERSATION");
            notificationIntent.putExtra("co.alreza.app.EXTRA_USER_ID", event.getUserId());
            VDNotificationManager.sendBroadcastNotification(event.getTitle(), event.getContent(), notificationIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Every lookup below keys on this id, both as the conversation id and as the other user's
        // id.
        userId = getIntent().getStringExtra("co.alreza.app.EXTRA_USER_ID");
        layoutThreshold = Utils.getScreenHeight()/3;
        // Order matters here. loadConversation must run before loadMessagesFromDb, which reads the
        // conversation's deleted time, and loadMessagesFromDb creates the adapter that setupList
        // attaches. The bus is registered last, once the message list and adapter its handlers use
        // exist.
        findViews();
        setupToolbar();
        loadConversation();
        loadMessagesFromDb();
        setupList();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing pending requests keeps their callbacks from touching views after the activity
        // is gone.
        disposables.clear();
        EventBus.getDefault().unregister(this);
    }

    private void loadConversation() {
        // markConversationRead saves only a conversation that is already stored. A missing one is
        // created here in memory and first saved when a message is appended or an update arrives.
        conversation = VDDbHelper.getConversationDao().load(userId);
        markConversationRead();
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setId(userId);
        }
    }

    private void markConversationRead() {
        if (conversation != null) {
            conversation.setReadTime(System.currentTimeMillis());
            conversation.save();
        }
    }

    private void updateConversationFromLastMessage() {
        // Precondition: messages is not empty. The read time is set to the newest message's
        // created time rather than the current time, and the conversation is unhidden so it shows
        // in the list again.
        Message message = messages.get(messages.size()-1);
        conversation.setMessageId(message.getId());
        conversation.setReadTime(message.getCreatedAt());
        conversation.setHidden(false);
        conversation.save();
    }

    private void findViews() {
        messageList = (RecyclerView) findViewById(R.id.recycler_message);
        inputEdit = (EditText) findViewById(R.id.edit_input);
        jumpToBottomView = findViewById(R.id.ib_jump);
        editBar = findViewById(R.id.ll_edit_view);
        unblockButton = (Button) findViewById(R.id.btn_unblock);
        optionsButton = (ImageButton) findViewById(R.id.ib_menu);
        // Set once from the stored block record; later changes go through refreshBlockState.
        unblockButton.setVisibility(isUserBlocked() ? View.VISIBLE : View.GONE);

        // The root shrinking by more than the threshold means the soft keyboard opened
        findViewById(R.id.cl_root).addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // A zero bottom on either side is ignored, as on a layout with no previous size. For
            // an 1800 pixel screen the threshold is 600: a bottom moving from 1800 to 1000 shrinks
            // by 800, which redraws the rows.
            if (oldBottom != 0 && bottom != 0) {
                if (oldBottom - bottom > layoutThreshold) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void refreshBlockState() {
        if (isUserBlocked()) {
            showUnblockButton();
        } else {
            hideUnblockButton();
        }
    }

    private boolean isUserBlocked() {
        BlockedUser blockedUser = VDDbHelper.getBlockedUserDao().load(userId);
        // Objects.equals treats a null blocked flag as not blocked.
        return blockedUser != null && Objects.equals(Boolean.valueOf(true), blockedUser.getBlocked());
    }

    private void loadMessagesFromDb() {
        // Messages created at or before the conversation's deletion time are hidden. A
        // conversation that was never deleted uses 0, so every message passes this test.
        long deleteTime = conversation.getDeletedAt() == null ? 0 : conversation.getDeletedAt();
        // The two where conditions are joined with AND, and the whereOr adds one more condition:
        // the message is not marked deleted.
        messages = VDDbHelper.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.ConversationId.eq(userId), MessageDao.Properties.CreatedAt.gt(deleteTime))
                .whereOr(MessageDao.Properties.Deleted.isNull(), MessageDao.Properties.Deleted.eq(false))
                .orderAsc(MessageDao.Properties.CreatedAt)
                .list();
        // With nothing stored locally, the first page is fetched from the server. Its result is
        // delivered through the main-thread scheduler, so it arrives after onCreate has created
        // the adapter.
        if (messages.size() == 0){
            loadOlderMessages();
        }
        messageAdapter = new MessageAdapter(MessageActivity.this, messages, v -> {
            // The adapter position is kept in the view's tag. Only the current user's own messages
            // open the edit menu, and returning true consumes the long press either way.
            int position = (int) v.getTag();
            if (messages.get(position).getSenderId().equals(User.currentUser().userId)) {
                editingPosition = position;
                showEditOptions();
            }
            return true;
        });
    }

    private void setupList() {
        messageList.setAdapter(messageAdapter);
        layoutManager = new LinearLayoutManager(MessageActivity.this);
        messageList.setLayoutManager(layoutManager);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the top row asks for the next older page; loadOlderMessages itself
                // ignores the call while a request is still in flight.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && hasMoreMessages) {
                    loadOlderMessages();
                }
            }
        });
        // Posted so the scroll runs after the list is laid out, which opens the screen at the
        // newest message.
        messageList.post(() -> messageList.scrollToPosition(messageAdapter.getItemCount()-1));

        messageList.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // When the list shrinks, as when the keyboard opens, the newest message is kept in
            // view. This is skipped while a message is being edited, so the edited row is not
            // scrolled away.
            if (bottom < oldBottom && editingPosition == -1) {
                messageList.scrollToPosition(messageAdapter.getItemCount()-1);
            }
        });
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Relies on a stored user record for this id to supply the title.
        setToolbarTitle(VDDbHelper.getSimpleUserDao().load(userId).getFullName());
        getRightImageButton().setVisibility(View.VISIBLE);
        // The right button shows a block icon, but it opens the options menu rather than blocking
        // directly.
        getRightImageButton().setImageResource(R.drawable.ic_block);
        getLeftImageButton().setVisibility(View.VISIBLE);
        getLeftImageButton().setImageResource(R.drawable.ic_back);
    }

    @Override
    protected void onToolBarRightImageButtonClick() {
        showMessageOptions();
    }

    @Override
    protected void onToolBarLeftImageButtonClick() {
        finish();
    }

    public void onPostMessageClick(View view) {
        // Guests cannot send; they get a sign-up prompt instead.
        if (User.currentUser().isGuest()) {
            showGuestDialog();
            return;
        }

        String content = inputEdit.getText().toString().trim();
        // Input that is only whitespace trims to empty and is ignored.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // A long press whose menu was closed without choosing edit leaves no edit in progress.
        if (editBar.getVisibility() != View.VISIBLE) {
            editingPosition = -1;
        }
        Message message;
        // An edit reuses the stored message object, so the list entry changes in place; otherwise
        // a new message is built for this conversation.
        if (editingPosition > -1) {
            message = messages.get(editingPosition);
            message.setContent(content);
        } else {
            message = new Message(userId, content);
        }
        // The message is saved and shown before the network call, so it appears at once and stays
        // dirty until the server confirms it.
        appendMessage(message);

        final Message finalMessage = message;
        // flatMap defers the request until subscription, so with subscribeOn it runs on the IO
        // scheduler. Unsuccessful responses are filtered out and errors are swallowed, which
        // leaves the message dirty in the database. Only one message is sent, so the first
        // returned timestamp belongs to it.
        Disposable disposable =
                Observable.just(content)
                .flatMap((Function<String, ObservableSource<VDUpdateResponse>>) content1 ->
                        Server.vdServer.sendMessages(User.currentUser().getToken(), Collections.singletonList(finalMessage)))
                .subscribeOn(Schedulers.io())
                .filter((Predicate<VDUpdateResponse>) voidResponse -> voidResponse != null && voidResponse.result)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(voidResponse -> confirmSent(finalMessage, voidResponse.updatedAts.get(0)), throwable -> {});
        disposables.add(disposable);
    }

    private void loadOlderMessages() {
        if (loadingOlderMessages) {
            return;
        }
        loadingOlderMessages = true;
        long time;
        // With no messages shown, the page is anchored at the current time; otherwise it is
        // anchored at the oldest shown message's created time.
        if (messages == null || messages.size() == 0) {
            time = System.currentTimeMillis();
        } else {
            time = messages.get(0).getCreatedAt();
        }
        // Requests a page of 30 messages for this user, anchored at that time.
        Disposable disposable = Server.vdServer.getConversationMessages(User.currentUser().getToken(), userId, time, 30)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Cleared on success and on error alike, so a later scroll can request again.
                    loadingOlderMessages = false;
                    if (response.result) {
                        final List<Message> olderMessages = response.getMessages();

                        // A page shorter than 30 is taken as the last one. The count is checked
                        // before the boundary message is dropped, so a full page of 30 that
                        // repeats the boundary still allows another request.
                        if (olderMessages == null || olderMessages.size() < 30) {
                            hasMoreMessages = false;
                        }
                        if (olderMessages == null) {
                            return;
                        }
                        for (Message message : olderMessages) {
                            // Every returned message is saved locally, including a boundary
                            // message that is then dropped from display.
                            message.save();
                        }
                        // Drop the boundary message if the server returned the one already shown
                        if (messages.size() > 0 && olderMessages.size() > 0 && messages.get(0).getId().equals(olderMessages.get(olderMessages.size() - 1).getId())) {
                            olderMessages.remove(olderMessages.size() - 1);
                        }
                        // Inserting at 0 puts the page, in its own order, ahead of the shown
                        // messages. For a 30-message page whose last entry matched the top
                        // message, 29 rows are inserted.
                        messages.addAll(0, olderMessages);
                        messageAdapter.notifyItemRangeInserted(0, olderMessages.size());
                    }
                }, throwable -> loadingOlderMessages = false);
        disposables.add(disposable);
    }

    private void appendMessage(Message message) {
        // Dirty marks the message as not yet confirmed by the server.
        message.setDirty(true);
        message.save();
        // An edit refreshes the existing row and leaves edit mode. A new message is appended at
        // the end, scrolled to, and the input is cleared.
        if (editingPosition > -1) {
            messageAdapter.notifyItemChanged(editingPosition);
            clearEditState();
        } else {
            messages.add(message);
            messageAdapter.notifyItemInserted(messages.size() - 1);
            messageList.smoothScrollToPosition(messages.size() - 1);
            inputEdit.setText("");
        }
        // The list is not empty in either branch, so updateConversationFromLastMessage's
        // precondition holds.
        updateConversationFromLastMessage();
    }

    private void confirmSent(Message message, long updatedAt) {
        // Only a matching timestamp clears the dirty flag; on a mismatch the message stays dirty.
        if (Objects.equals(updatedAt, message.getUpdatedAt())) {
            message.setDirty(false);
            message.save();
            messageAdapter.notifyDataSetChanged();
        }
    }

    private void applyMessageUpdates(List<Message> messages) {
        // The parameter shadows the field: the loop walks the incoming updates, while
        // this.messages is the shown list. pastCount later tells whether rows were added or
        // removed.
        int pastCount = this.messages.size();
        for (Message message : messages) {
            // Updates for other conversations arrive on the same event and are skipped.
            if (!message.getConversationId().equals(userId)) {
                continue;
            }
            // The match depends on Message equality, not on list position.
            int index = this.messages.indexOf(message);
            if (index > -1) {
                if (message.getDeleted() != null && message.getDeleted()) {
                    this.messages.remove(index);
                    messageAdapter.notifyItemRemoved(index);
                } else {
                    this.messages.set(index, message);
                    messageAdapter.notifyItemChanged(index);
                }
            } else if (message.getDeleted() == null || !message.getDeleted()) {
                this.messages.add(message);
                Collections.sort(this.messages);
                messageAdapter.notifyItemInserted(this.messages.indexOf(message));
            }
        }
        // childCount plus the first visible position gives the index just past the last visible
        // row. For 50 rows, with the first visible at 10 and 8 children, this is 18. With 2
        // incoming updates, 20 < 50, so the reader is treated as scrolled up and gets the jump
        // button instead of being moved.
        int lastVisibleItemIndex = layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition();
        // Here messages is the incoming update list, which may include messages for other
        // conversations.
        if (lastVisibleItemIndex + messages.size() < layoutManager.getItemCount()) {
            // A first visible position of -1 means no rows are laid out, so no button is shown.
            if (layoutManager.findFirstVisibleItemPosition() > -1) {
                showJumpToBottom();
            }
        } else if (this.messages.size() != pastCount){
            messageList.smoothScrollToPosition(this.messages.size() - 1);
        }
    }

    public void onBottomLayoutClick(View view) {
        RecyclerView.Adapter adapter = messageList.getAdapter();
        messageList.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    private void showJumpToBottom() {
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                jumpToBottomView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        // The view is made visible before sliding back to its resting translation of 0, so it
        // animates into place from wherever it was offset.
        jumpToBottomView.setVisibility(View.VISIBLE);
        jumpToBottomView.animate().translationY(0)
                .setListener(animatorListener)
                .setInterpolator(new AccelerateInterpolator(2f))
                .start();
    }

    private void showMessageOptions() {
        // A long press whose menu was closed without choosing edit leaves no message selected.
        if (editBar.getVisibility() != View.VISIBLE) {
            editingPosition = -1;
        }
        // A blocked user gets different menu and cancel arrays.
        int menu1 = R.array.menu_message, menu2 = R.array.menu_cancel;
        if (isUserBlocked()) {
            menu1 = R.array.menu_message_blocked;
            menu2 = R.array.menu_cancel_blocked;
        }
        ContextMenuFragment contextMenuFragment = new ContextMenuFragment()
                .configure(menu1, menu2, this);
        contextMenuFragment.show(getSupportFragmentManager(), ContextMenuFragment.TAG);

    }

    private void showEditOptions() {
        // Opened after a long press on one of the user's own messages, while editingPosition
        // points at it; the choice comes back through onItemSelected.
        ContextMenuFragment contextMenuFragment = new ContextMenuFragment()
                .configure(R.array.edit_message_menu, R.array.edit_message_menu_cancel, this);
        contextMenuFragment.show(getSupportFragmentManager(), ContextMenuFragment.TAG);
    }

    private void clearEditState() {
        editingPosition = -1;
        inputEdit.setText("");
        editBar.setVisibility(View.GONE);
        ActivityUtils.hideKeyboard(MessageActivity.this);
    }

    @Override
    public void onItemSelected(String item) {
        // Items are matched by their displayed string.
        if (item.equals(getString(R.string.edit))) {
            // The text, cursor and keyboard are set after a 100 ms delay, with the cursor placed
            // at the end of the message's content.
            inputEdit.postDelayed(() -> {
                inputEdit.setText(messages.get(editingPosition).getContent());
                inputEdit.setSelection(messages.get(editingPosition).getContent().length());
                inputEdit.requestFocusFromTouch();
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(inputEdit, 0);
            }, 100);
            // onPostMessageClick checks the edit bar's visibility to treat the next send as an
            // edit.
            editBar.setVisibility(View.VISIBLE);
        } else if (item.equals(getString(R.string.delete))) {
            // With a message chosen, Delete removes that message; with none chosen, it means the
            // whole conversation.
            if (editingPosition > -1) {
                deleteEditedMessage();
            } else {
                showDeleteConversationDialog();
            }
        } else if (item.equals(getString(R.string.block))) {
            blockUser();
        } else {
            // Any other item is handled as a back press.
            onBackPressed();
        }
    }

    public void onCancelEditClick(View view) {
        clearEditState();
    }

    private void blockUser() {
        // The block is stored locally as dirty, and the sync service is started to push it.
        BlockedUser blockedUser = new BlockedUser();
        blockedUser.setUserId(userId);
        blockedUser.setBlocked(true);
        blockedUser.setDirty(true);
        blockedUser.save();
        refreshBlockState();
        SyncService.startBlockUser();
    }

    private void deleteEditedMessage() {
        if (editingPosition > -1) {
            // A soft delete: the message stays in the database marked deleted and dirty, and is
            // removed only from the shown list.
            final Message message = messages.get(editingPosition);
            message.setDirty(true);
            message.setDeleted(true);
            message.save();
            messages.remove(editingPosition);
            messageAdapter.notifyItemRemoved(editingPosition);
            clearEditState();
            // With no message left there is no newest message to point the conversation at.
            if (!messages.isEmpty()) updateConversationFromLastMessage();
            // As with sends, errors are ignored, and the dirty flag is cleared only when the
            // returned timestamp matches.
            Disposable disposable = Server.vdServer.sendMessages(User.currentUser().getToken(), Collections.singletonList(message))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deletedMessageResponse -> {
                        if (Objects.equals(message.getUpdatedAt(), deletedMessageResponse.updatedAts.get(0))) {
                            message.setDirty(false);
                            message.save();
                        }
                    }, throwable -> {});
            disposables.add(disposable);
        }
    }

    public void onUnBlockUserClick(View view) {
        // Unblocking writes a dirty record with blocked set to false rather than removing the
        // record, then starts the sync.
        BlockedUser blockedUser = new BlockedUser();
        blockedUser.setDirty(true);
        blockedUser.setUserId(userId);
        blockedUser.setBlocked(false);
        blockedUser.save();
        SyncService.startBlockUser();
        refreshBlockState();
    }

    private void showGuestDialog() {
        final VDAlertDialog vdAlertDialog = new VDAlertDialog(MessageActivity.this);
        vdAlertDialog
                .setTitle(getString(R.string.guest_dialog_title))
                .setMessage(getString(R.string.guest_dialog_message))
                .setIcon(R.drawable.ic_info)
                .setPositiveButton(getString(R.string.sign_up), view -> {
                    Intent intent = new Intent(MessageActivity.this, LaunchActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing LaunchActivity to the front and
                    // closes the activities above it, instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_enter, R.anim.anim_hold);
                    vdAlertDialog.dismiss();
                })
                .setNegativeButton(getString(R.string.guest_dialog_cancel), null)
                .show();
    }

    private void showDeleteConversationDialog() {
        final VDAlertDialog vdAlertDialog = new VDAlertDialog(MessageActivity.this);
        vdAlertDialog
                .setTitle(getString(R.string.delete_conversation_title))
                .setMessage(getString(R.string.delete_conversation_message))
                .setPositiveButton(getString(R.string.delete), view -> {
                    deleteConversation();
                    vdAlertDialog.dismiss();
                    // The activity finishes after the delete, since the chat it showed is gone.
                    finish();
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void deleteConversation() {
        // The conversation is loaded again from the database. If none is stored, there is nothing
        // to delete and no sync starts.
        Conversation conversation = VDDbHelper.getConversationDao().load(userId);
        if (conversation != null) {
            // loadMessagesFromDb later uses this deleted time to hide every message created up to
            // now, and hidden keeps the conversation out of the conversation list.
            conversation.setDeletedAt(System.currentTimeMillis());
            conversation.setDirty(true);
            conversation.setHidden(true);
            conversation.save();
        } else {
            return;
        }
        SyncService.startDeleteConversation();
    }

    private void showUnblockButton() {
        unblockButton.setVisibility(View.VISIBLE);
        // Made visible and slid back to its resting position.
        unblockButton.animate().translationY(0);
    }

    private void hideUnblockButton() {
        // Slides the button down by its own height; it stays VISIBLE while offset.
        unblockButton.animate().translationY(unblockButton.getHeight());
    }

}
