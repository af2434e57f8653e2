/*
 * Lists conversations as swipeable rows whose hidden actions delete the conversation or block the
 * other user. Each bind loads the user stored under the conversation id, and the code also uses
 * that id as the user id for the message screen and the block record. Blocking and deleting write
 * dirty records locally and then start the matching SyncService job. Deleting also removes the row
 * and posts an update event when the list becomes empty. ViewBinderHelper keeps each row's open or
 * closed state by conversation id across recycling.
 */
package co.alreza.app.model.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.dao.BlockedUser;
import co.alreza.app.model.dao.Conversation;
import co.alreza.app.model.dao.Message;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.event.MessageUpdateEvent;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.imageView.AvatarImageView;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.message.MessageActivity;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class ConversationAdapter extends RecyclerView.Adapter {
    private Activity                activity;
    private List<Conversation>      conversations;
    private ViewBinderHelper        swipeBinder;

    public ConversationAdapter(Activity activity, List<Conversation> conversationList) {
        this.activity = activity;
        this.conversations = conversationList;
        this.swipeBinder = new ViewBinderHelper();
        // Opening one row closes any other open row.
        this.swipeBinder.setOpenOnlyOne(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConversationViewHolder viewHolder = (ConversationViewHolder) holder;
        final Conversation conversation = conversations.get(viewHolder.getAdapterPosition());
        Message latestMessage = conversation.getMessage();
        // Assumes a user record exists for every conversation id, since its name and avatar key
        // are read without a null check.
        SimpleUser user = VDDbHelper.getSimpleUserDao().load(conversation.getId());
        // Binding by conversation id restores this row's swipe state when the holder is reused.
        swipeBinder.bind(viewHolder.swipeLayout, conversation.getId());

        String avatarKey = user.getUserAvatarKey();
        viewHolder.nameText.setText(TripUtils.initials(user.getFullName()));
        viewHolder.avatarImage.loadAvatar(avatarKey);

        viewHolder.subtitleText.setText(user.getFullName());
        viewHolder.messageText.setText(latestMessage.getContent());
        viewHolder.timeText.setText(TripUtils.timeAgo(latestMessage.getCreatedAt()));

        // A conversation counts as read when its read time is at or after the latest message time.
        // With a read time of 1000 and a message at 1200, the unread dot shows.
        boolean read = conversation.getReadTime() >= latestMessage.getCreatedAt();
        viewHolder.unreadDot.setVisibility(read ? View.INVISIBLE : View.VISIBLE);

        viewHolder.foregroundView.setOnClickListener(view -> {
            Intent msgIntent = new Intent(activity, MessageActivity.class);
            // The conversation id is passed as the user id of the message screen.
            msgIntent.putExtra("co.alreza.app.EXTRA_USER_ID", conversation.getId());
            activity.startActivity(msgIntent);
            activity.overridePendingTransition(R.anim.dialog_fade_in, R.anim.dialog_fade_out);
        });

        viewHolder.deleteButton.setOnClickListener(view -> {
            // The position is read at tap time so the dialog targets the row's current place in
            // the list.
            showDeleteDialog(conversation, viewHolder.getAdapterPosition());
        });


        // The block button is hidden for a user who is already blocked.
        viewHolder.blockButton.setVisibility(isUserBlocked(conversation.getId()) ? View.GONE : View.VISIBLE);
        viewHolder.blockButton.setOnClickListener(v -> {
            // Creates a block record marked dirty and blocked, saves it, closes the row and starts
            // the block sync. The button's visibility is rechecked once the row finishes closing.
            BlockedUser blockedUser = new BlockedUser();
            blockedUser.setUserId(conversation.getId());
            blockedUser.setDirty(true);
            blockedUser.setBlocked(true);
            blockedUser.save();
            swipeBinder.closeLayout(conversation.getId());
            SyncService.startBlockUser();
        });

        viewHolder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener(){
            @Override
            public void onClosed(SwipeRevealLayout view) {
                super.onClosed(view);
                // Rechecking after the close makes the block button disappear once the user has
                // been blocked.
                viewHolder.blockButton.setVisibility(isUserBlocked(conversation.getId()) ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * A missing record and a null blocked flag both count as not blocked, because Objects.equals
     * compares true with the boxed value.
     */
    private boolean isUserBlocked(String userId) {
        BlockedUser blockedUser = VDDbHelper.getBlockedUserDao().load(userId);
        return blockedUser != null && Objects.equals(true, blockedUser.getBlocked());
    }

    private void showDeleteDialog(Conversation conversation, int position){
        VDAlertDialog dialog = new VDAlertDialog(activity);
        dialog.setTitle(activity.getString(R.string.title_delete_conversation))
                .setMessage(activity.getString(R.string.delete_conversation_message))
                .setPositiveButton(activity.getString(R.string.button_label_delete), view -> {
                    // Deletion runs only on confirmation; the negative button has no action of its
                    // own.
                    deleteConversation(conversation, position);
                    dialog.dismiss();
                })
                .setNegativeButton(activity.getString(R.string.button_cancel), null)
                .show();
    }

    private void deleteConversation(Conversation conversation, int position){
        // The conversation stays in the database but is stamped deleted with the current time,
        // hidden, and marked dirty for the sync job.
        conversation.setDeletedAt(System.currentTimeMillis());
        conversation.setDirty(true);
        conversation.setHidden(true);
        conversation.save();
        swipeBinder.closeLayout(conversation.getId());
        SyncService.startDeleteConversation();
        // Removing from the shared list before notifyItemRemoved keeps the item count and the
        // notification in step.
        conversations.remove(position);
        notifyItemRemoved(position);
        if(conversations.size() == 0){
            // notify listeners when no conversation is left
            EventBus.getDefault().post(new MessageUpdateEvent(null));
        }
    }

    private class ConversationViewHolder extends RecyclerView.ViewHolder {
        TextView           subtitleText;
        TextView           messageText;
        AvatarImageView    avatarImage;
        TextView           nameText;
        TextView           timeText;
        ImageView          unreadDot;
        View               foregroundView;
        ImageButton        deleteButton;
        ImageButton        blockButton;
        SwipeRevealLayout  swipeLayout;

        ConversationViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_conversation, parent, false));
            subtitleText = (TextView) itemView.findViewById(R.id.row_group_members_subtitle_text);
            messageText = (TextView) itemView.findViewById(R.id.row_group_members_body_text);
            avatarImage = (AvatarImageView) itemView.findViewById(R.id.row_group_members_avatar_image);
            nameText = (TextView) itemView.findViewById(R.id.row_group_members_name_text);
            timeText = (TextView) itemView.findViewById(R.id.row_group_members_time_text);
            unreadDot = (ImageView) itemView.findViewById(R.id.row_conversation_unread_dot);
            foregroundView = itemView.findViewById(R.id.row_conversation_foreground_view);
            deleteButton = (ImageButton) itemView.findViewById(R.id.row_conversation_delete_button);
            blockButton = (ImageButton) itemView.findViewById(R.id.row_conversation_block_button);
            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.row_conversation_swipe_layout);
        }
    }
}
