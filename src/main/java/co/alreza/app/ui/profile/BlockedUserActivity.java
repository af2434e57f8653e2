/*
 * Lists the users marked as blocked in the local database, most recently updated first, and lets
 * each one be unblocked from its row. onCreate builds the adapter before the first load, because
 * loading ends by notifying the adapter. The list is reloaded after an unblock and whenever a
 * BlockedUserUpdatedEvent arrives while the activity is registered, between onCreate and
 * onDestroy. Unblocking changes the local row, marks it dirty and asks SyncService to push block
 * changes.
 */
package co.alreza.app.ui.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.controller.base.BaseToolbarActivity;
import co.alreza.app.model.dao.BlockedUser;
import co.alreza.app.model.dao.BlockedUserDao;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.event.BlockedUserUpdatedEvent;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.imageView.AvatarImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlockedUserActivity extends BaseToolbarActivity {

    private RecyclerView recyclerView;

    private BlockedUserAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Current query result, shared by loadBlockedUsers and the adapter; each reload replaces the
     * whole list.
     */
    private List<BlockedUser> blockedUsers;

    /**
     * Runs on the main thread, so the reload and notifyDataSetChanged happen where the
     * RecyclerView may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockedUserUpdate(BlockedUserUpdatedEvent event) {
        loadBlockedUsers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_user);
        findViews();
        setUpToolbar();
        // Must come before loadBlockedUsers, which calls notifyDataSetChanged on the adapter
        // created here.
        setUpRecyclerView();
        loadBlockedUsers();
        // Registered after the first load and unregistered in onDestroy, so events are only
        // handled while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.pop_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    private void loadBlockedUsers() {
        // Keeps only rows with Blocked true, ordered by UpdatedAt descending. An unblocked user
        // therefore drops out on the next load, and the most recently changed row appears first.
        blockedUsers = VDDbHelper.getBlockedUserDao().queryBuilder().where(
                BlockedUserDao.Properties.Blocked.eq(true))
                .orderDesc(BlockedUserDao.Properties.UpdatedAt)
                .list();
        // Whole-list refresh, since the list object itself has been replaced.
        adapter.notifyDataSetChanged();
    }

    private void setUpRecyclerView() {
        adapter = new BlockedUserAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setUpToolbar() {
        super.setUpToolbar();
        setTitleText(getString(R.string.blocked_user));
    }

    /**
     * Sets Blocked to false and dirty to true before saving, so the reload no longer shows the
     * user and the dirty flag marks the change for syncing. The sync service starts only after the
     * list has been reloaded.
     */
    private void unblockUser(BlockedUser blockedUser) {
        blockedUser.setBlocked(false);
        blockedUser.setDirty(true);
        blockedUser.save();
        loadBlockedUsers();
        SyncService.startBlockUser();
    }

    private class BlockedUserViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView subtitleView;
        AvatarImageView avatarView;
        TextView unblockButton;

        BlockedUserViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_row_blocked_user, parent, false));
            nameView = (TextView) itemView.findViewById(R.id.textview_title);
            subtitleView = (TextView) itemView.findViewById(R.id.textview_caption);
            avatarView = (AvatarImageView) itemView.findViewById(R.id.imageview_avatar);
            unblockButton = (TextView) itemView.findViewById(R.id.button_unblock);
        }
    }

    /**
     * Raw-typed adapter, so each bind casts the holder back to BlockedUserViewHolder.
     */
    private class BlockedUserAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BlockedUserViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final BlockedUserViewHolder blockedUserViewHolder = (BlockedUserViewHolder) holder;
            final BlockedUser blockedUser = blockedUsers.get(position);
            // Name and avatar come from the SimpleUser table, keyed by the blocked row's userId.
            final SimpleUser user = VDDbHelper.getSimpleUserDao().load(blockedUser.getUserId());

            // Clears any Glide request left on this recycled avatar view before the new avatar
            // load, so an earlier row's image does not land in this row.
            Glide.with(BlockedUserActivity.this).clear(blockedUserViewHolder.avatarView);

            String avatarKey = user.getUserAvatarKey();
            blockedUserViewHolder.avatarView.loadAvatar(avatarKey);
            blockedUserViewHolder.nameView.setText(user.getFullName());
            // Caption shows the initials derived from the full name.
            blockedUserViewHolder.subtitleView.setText(TripUtils.initials(user.getFullName()));
            // The lambda captures this row's BlockedUser, so a click unblocks the user bound at
            // that time.
            blockedUserViewHolder.unblockButton.setOnClickListener(v -> unblockUser(blockedUser));
        }

        @Override
        public int getItemCount() {
            return blockedUsers.size();
        }
    }
}
