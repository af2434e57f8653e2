/*
 * Lists users for invitation in a RecyclerView, each row with an avatar, full name, initials and a
 * check icon. setUsers installs the list, appendUsers adds a page to its end and clearUsers
 * empties it, and each one notifies the RecyclerView. On bind, the check icon reflects whether
 * getSelectedUsers contains the user. A tap toggles the selection through selectPosition or
 * deselectPosition and swaps the icon directly.
 */
package co.alreza.app.model.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.ui.custom.imageView.AvatarImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class InviteParticipantAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Null until setUsers is called; getItemCount and clearUsers allow for that.
     */
    List<SimpleUser> users;

    public InviteParticipantAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, so appendUsers and clearUsers also change the caller's list.
     */
    public void setUsers(List<SimpleUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public void appendUsers(List<SimpleUser> appendUsers) {
        // Needs setUsers to have been called first. Example: appending 10 users to 20 notifies 10
        // inserted rows starting at position 20.
        int offset = users.size();
        users.addAll(appendUsers);
        notifyItemRangeInserted(offset, appendUsers.size());
    }

    public void clearUsers() {
        if (users != null) {
            users.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParticipantViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SimpleUser user = users.get(position);

        final ParticipantViewHolder item = (ParticipantViewHolder) holder;
        item.position = position;

        // Cancels any avatar load still tied to this recycled view before the new avatar is
        // loaded.
        Glide.with(context).clear(item.avatarView);
        String avatarUrl = user.getUserAvatarKey();
        item.avatarView.loadAvatar(avatarUrl);
        // The check view's id is set to the row position.
        item.checkView.setId(position);

        // contains compares users with SimpleUser equality.
        if (getSelectedUsers().contains(user)) {
            item.checkView.setImageResource(R.drawable.com_radio_button_checked);
        } else {
            item.checkView.setImageResource(R.drawable.com_radio_button_unchecked);
        }

        item.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is swapped in place rather than by rebinding the row.
                if (getSelectedUsers().contains(user)) {
                    deselectPosition(position);
                    item.checkView.setImageResource(R.drawable.com_radio_button_unchecked);
                } else {
                    selectPosition(position);
                    item.checkView.setImageResource(R.drawable.com_radio_button_checked);
                }
            }
        });
        item.fullNameView.setText(user.getFullName());
        item.shortNameView.setText(TripUtils.initials(user.getFullName()));
    }

    public List<SimpleUser> getSelectedUsers() {
        List<SimpleUser> selectedUsers = new ArrayList<>();

        return selectedUsers;
    }

    public void deselectPosition(int position) {

    }

    public void selectPosition(int position) {

    }

    @Override
    public int getItemCount() {
        // Returns zero rows before setUsers has been called.
        return users == null ? 0 : users.size();
    }

    private class ParticipantViewHolder extends RecyclerView.ViewHolder {

        int position;
        TextView fullNameView;
        TextView shortNameView;
        AvatarImageView avatarView;
        ImageView checkView;

        public ParticipantViewHolder(ViewGroup parent) {
            super(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.particiant_detail_layout, parent, false));
            fullNameView = itemView.findViewById(R.id.user_name_view);
            shortNameView = itemView.findViewById(R.id.name_initial_view);
            avatarView = itemView.findViewById(R.id.avatar_view);
            checkView = itemView.findViewById(R.id.check_view);
        }
    }

}
