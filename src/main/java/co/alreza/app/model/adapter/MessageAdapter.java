/*
 * Shows a chat conversation in a RecyclerView, one row per Message in the caller's list, which the
 * adapter keeps by reference. Each message uses a sent or a received layout depending on whether
 * its sender is the current user. That layout resource id is also the view type, so
 * onCreateViewHolder inflates it directly. Binding fills the avatar, the initials and the content
 * with clickable web links, plus either a relative time or a spinning pending icon for an unsent
 * message. The same long-click listener is attached to every row.
 */
package co.alreza.app.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.dao.Message;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.ui.custom.imageView.AvatarImageView;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
    private List<Message> messages;
    private Context context;
    private View.OnLongClickListener longClickListener;

    public MessageAdapter(Context context, List<Message> messages, View.OnLongClickListener longClickListener) {
        this.context = context;
        this.messages = messages;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        if (message.getSenderId().equals(User.currentUser().userId)) {
            return R.layout.message_sent_layout;
        }
        return R.layout.message_received_layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        Message mMessage = messages.get(position);
        // The row's adapter position is stored as the view's tag, so code given only the view,
        // such as the shared long-click listener, can read which message it belongs to.
        messageViewHolder.itemView.setTag(position);

        String userPublicAvatar = mMessage.getUser().getUserAvatarKey();
        messageViewHolder.nameText.setText(TripUtils.initials(mMessage.getUser().getFullName()));
        messageViewHolder.avatarView.loadAvatar(userPublicAvatar);
        messageViewHolder.itemView.setOnLongClickListener(longClickListener);

        // Set message status
        if ((mMessage.getDirty() != null) && mMessage.getDirty()) {
            messageViewHolder.timeText.setVisibility(View.INVISIBLE);
            messageViewHolder.pendingIcon.setVisibility(View.VISIBLE);
            messageViewHolder.pendingIcon.post(() -> {
                //Start pending animation
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
                animation.setRepeatCount(Animation.INFINITE);
                messageViewHolder.pendingIcon.startAnimation(animation);
            });
        } else {
            // A recycled holder may still have the spin from an earlier pending message, so the
            // animation is cleared before the icon is hidden.
            messageViewHolder.timeText.setVisibility(View.VISIBLE);
            messageViewHolder.pendingIcon.clearAnimation();
            messageViewHolder.pendingIcon.setVisibility(View.GONE);
            messageViewHolder.timeText.setText(TripUtils.timeAgo(mMessage.getCreatedAt()));
        }
        messageViewHolder.contentText.setText(mMessage.getContent());
        //Set link color
        messageViewHolder.contentText.setLinkTextColor(Color.parseColor("#3f95c8"));

        //Add link interpreter
        Linkify.addLinks(messageViewHolder.contentText, Linkify.WEB_URLS);
        messageViewHolder.timeText.setText(TripUtils.timeAgo(mMessage.getCreatedAt()));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView contentText, nameText, timeText;
        AvatarImageView avatarView;
        ImageView pendingIcon;

        /**
         * viewType is the layout id from getItemViewType, so it is inflated as it is; both message
         * layouts must contain every id looked up below.
         */
        MessageViewHolder(ViewGroup parent, int viewType) {
            super(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
            contentText = (TextView) itemView.findViewById(R.id.txt_content);
            avatarView = (AvatarImageView) itemView.findViewById(R.id.img_avatar);
            nameText = (TextView) itemView.findViewById(R.id.txt_shortname);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            pendingIcon = (ImageView) itemView.findViewById(R.id.pending_sending);
        }
    }
}
