/*
 * Lists the users who can be messaged. The list is empty until setUsers supplies one, and each
 * call replaces it and redraws every row. Each row shows an avatar, the full name and the
 * initials. Tapping a row saves the user if its data changed and then opens MessageActivity with
 * that user's id.
 */
package co.alreza.app.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.ui.custom.imageView.AvatarImageView;
import co.alreza.app.ui.message.MessageActivity;

import com.bumptech.glide.Glide;

import java.util.List;

public class MessageToAdapter extends RecyclerView.Adapter {
    private List<SimpleUser> users;
    private Context context;

    public MessageToAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list by reference and refreshes every row; passing null makes the list show no
     * rows.
     */
    public void setUsers(List<SimpleUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddMessageViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SimpleUser user = users.get(position);
        final AddMessageViewHolder addMessageViewHolder = (AddMessageViewHolder) holder;
        // Cancels any Glide image load still pending on this recycled avatar view, so a previous
        // user's picture cannot arrive after the new avatar is requested.
        Glide.with(context).clear(addMessageViewHolder.avatarView);
        String publicAvatarKey = user.getUserAvatarKey();
        addMessageViewHolder.avatarView.loadAvatar(publicAvatarKey);
        addMessageViewHolder.fullNameText.setText(user.getFullName());
        addMessageViewHolder.initialsText.setText(TripUtils.initials(user.getFullName()));
        // The click lambda captures the user bound at this position, so a rebound row acts for its
        // new user.
        addMessageViewHolder.itemView.setOnClickListener(v -> {
            user.saveIfUserUpdated();
            openMessageActivity(user.getUserId());
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setUsers is called with a non-null list.
        return (users == null) ? 0 : users.size();
    }

    private class AddMessageViewHolder extends RecyclerView.ViewHolder {
        TextView fullNameText, initialsText;
        AvatarImageView avatarView;

        AddMessageViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.added_people_layout, parent, false));
            fullNameText = (TextView) itemView.findViewById(R.id.txt_fullname);
            initialsText = (TextView) itemView.findViewById(R.id.txt_shortname);
            avatarView = (AvatarImageView) itemView.findViewById(R.id.img_avatar);
        }
    }

    /**
     * Starts the screen from the adapter's context and passes the user id in the EXTRA_USER_ID
     * extra.
     */
    private void openMessageActivity(String userId) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_USER_ID", userId);
        context.startActivity(intent);
    }
}
