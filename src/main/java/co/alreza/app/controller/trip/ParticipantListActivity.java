/*
 * Shows the participants of one trip event in a swipeable list and lets the event's host remove or
 * re-invite them. onCreate loads the event from the id extra, builds the adapter and calls
 * refreshParticipants. refreshParticipants sorts a copy of the event's participants by state,
 * decides whether the current user acts as host, and puts a blank Participant at index 0 as the
 * header row. Row buttons send server requests through the shared callback, which only hides the
 * loading dialog on success. The list is rebuilt when a ParticipantUpdateEvent for this event or
 * any SimpleUserUpdateEvent arrives on the EventBus, delivered on the main thread.
 */
package co.alreza.app.controller.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Const;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.comparator.ParticipantStateComparator;
import co.alreza.app.controller.base.BaseToolbarActivity;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.model.event.ParticipantUpdateEvent;
import co.alreza.app.model.event.SimpleUserUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.VDResponse;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.server.VDCallBack;
import co.alreza.app.ui.custom.imageView.AvatarImageView;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.app.ui.profile.ProfileActivity;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Response;

public class ParticipantListActivity extends BaseToolbarActivity {

    private ParticipantAdapter adapter;

    /**
     * Sorted copy of the event's participants with the header placeholder at index 0. It is
     * rebuilt on every refresh and handed to the adapter, whose own field of the same name then
     * holds this same list object.
     */
    private List<Participant> participants;
    private String eventId;
    private Event event;
    private LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    /**
     * True only when the signed-in user is the event's host and the event has not yet started. It
     * decides whether the action, remove and re-invite controls show in every bound row.
     */
    private boolean isHost = false;
    /**
     * The row whose swipe menu was opened last. It is tagged with that row's user id so it can be
     * closed through the ViewBinderHelper by id, and it is set back to null whenever it is closed
     * here.
     */
    private SwipeRevealLayout openSwipeLayout;
    /**
     * Main-thread handler whose queued messages are dropped on each participant update and on
     * destroy.
     */
    private Handler handler = new Handler();

    /**
     * Shared by the remove and re-invite requests. A successful response only hides the loading
     * dialog. A null or unsuccessful response, or a transport failure, goes through
     * onRequestFailed, which hides the dialog and shows the dismiss dialog.
     */
    private VDCallBack<VDResponse> callback = new VDCallBack<VDResponse>(this, true) {
        @Override
        public void onResponse(Call<VDResponse> call, Response<VDResponse> response) {
            if (response != null && response.isSuccessful()) {
                showLoading(false);
            } else {
                onRequestFailed();
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            super.onFailure(call, t);
            onRequestFailed();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParticipantUpdated(ParticipantUpdateEvent event) {
        // Updates for other events are ignored. The eventId compared here is the id read back from
        // the loaded event, not the raw intent extra.
        if (!eventId.equals(event.eventId)) return;

        // Pending handler work is discarded and the event's participants are reset before the list
        // is rebuilt from event.getParticipants().
        handler.removeCallbacksAndMessages(null);
        this.event.resetParticipants();
        refreshParticipants();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersUpdate(SimpleUserUpdateEvent event) {
        // User details such as names and avatars can change without any participant change, so
        // every such update rebuilds the list, whichever event it concerns.
        refreshParticipants();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_participant_list);

        setUpToolbar();

        String eventId = getIntent().getStringExtra("co.alreza.app.EXTRA_EVENT_ID");
        // The event is loaded by the extra's id, and the loaded event's own id is what later
        // requests and the bus filter use.
        this.event = TripUtils.loadEvent(eventId);
        this.eventId = event.getId();

        adapter = new ParticipantAdapter(this);

        recyclerView = (RecyclerView) findViewById(R.id.trip_participant_recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        setTitleText(getString(R.string.participants));

        // The first refresh needs the adapter to exist already, because it ends with
        // adapter.setParticipants.
        refreshParticipants();

        // Registration lasts until onDestroy, so updates keep rebuilding the list while the
        // activity is stopped but not destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    public void onInvitedFriendClick(View view) {
        openInviteScreen();
    }


    private void refreshParticipants() {
        // An event counts as past once its start time is before now, and a host of a past event
        // gets no host controls.
        boolean pastEvent = event.getStartDateTime().isBefore(DateTime.now());
        // Copying keeps the sort and the inserted header from changing the list held by the event.
        participants = new ArrayList<>(event.getParticipants());
        Collections.sort(participants, new ParticipantStateComparator(Const.participantStates));
        // Set the first entity as placeholder for the header

        if (User.currentUser().userId != null && User.currentUser().userId.equals(event.getHostId()) && !pastEvent) {
            isHost = true;
        } else {
            isHost = false;
            // Non-hosts lose the add-friend control; this branch only hides it.
            findViewById(R.id.add_friend).setVisibility(View.GONE);
        }
        // The placeholder becomes the header row because getItemViewType treats a participant
        // whose getId() is null as type 1. It must stay at index 0, because the header count
        // subtracts one for it.
        Participant p = new Participant();
        participants.add(0, p);
        adapter.setParticipants(participants);
    }

    public void openInviteScreen() {
        Intent intent = new Intent(this, InvitedParticipantActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_EVENT_ID", eventId);
        // CLEAR_TOP together with SINGLE_TOP brings back an InvitedParticipantActivity already in
        // the task instead of stacking a second one. The result uses request code 5.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 5);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

    }

    /**
     * Creates the dialog lazily and only when asked to show it. A hide request made before any
     * dialog exists does nothing.
     */
    protected void showLoading(final boolean show) {
        if (loadingDialog == null) {
            if (!show) return;
            loadingDialog = new LoadingDialog(ParticipantListActivity.this);
        }
        loadingDialog.setShowing(show);
    }


    /**
     * The loading dialog stays up until the shared callback handles the server's answer.
     */
    private void removeParticipant(String uid) {
        showLoading(true);
        Server.vdServer.removeParticipant(User.currentUser().getToken(), eventId, uid).enqueue(callback);
    }

    /**
     * Sends the given user ids as invitations to this event. The re-invite button calls it with a
     * single id.
     */
    private void addParticipants(List<String> invitedUids) {
        showLoading(true);
        Server.vdServer.inviteToEvent(event.getId(), User.currentUser().getToken(), invitedUids).enqueue(callback);
    }

    private void onRequestFailed() {
        showLoading(false);
        ActivityUtils.showDismissDialog(this);
    }

    /**
     * Binds one header row followed by one swipeable row per participant. View type 1, chosen by a
     * null participant id, is the header; every other position uses item_trip_participant.
     */
    public class ParticipantAdapter extends RecyclerView.Adapter {

        private class ParticipantHeaderViewHolder extends RecyclerView.ViewHolder {

            TextView title;

            ParticipantHeaderViewHolder(ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_participant, parent, false));
                title = (TextView) itemView.findViewById(R.id.participants_amount);
            }
        }

        private class ParticipantViewHolder extends RecyclerView.ViewHolder {
            int position;
            View contentView;
            SwipeRevealLayout swipeLayout;
            TextView nameView;
            TextView stateView;
            TextView initialsView;
            AvatarImageView avatar;
            View swipeActionsView;
            ImageView removeButton;
            ImageView reinviteButton;
            View actionButton;

            ParticipantViewHolder(ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_participant, parent, false));
                contentView = itemView.findViewById(R.id.trip_participant_line_layout);
                swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.trip_participant_swipe_layout);
                nameView = (TextView) itemView.findViewById(R.id.trip_participant_list_item_name);
                initialsView = (TextView) itemView.findViewById(R.id.initials);
                stateView = (TextView) itemView.findViewById(R.id.trip_participant_list_item_status);
                avatar = (AvatarImageView) itemView.findViewById(R.id.userprofile_image);
                swipeActionsView = itemView.findViewById(R.id.action_layout);
                removeButton = (ImageView) itemView.findViewById(R.id.trip_participant_remove);
                reinviteButton = (ImageView) itemView.findViewById(R.id.trip_participant_reinvite);
                actionButton = itemView.findViewById(R.id.proceed_action_view);
            }

        }
        Activity activity;

        /**
         * Keeps each row's swipe state keyed by user id, so recycled views show the right open or
         * closed state. setOpenOnlyOne makes opening one row close any other open row.
         */
        private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

        ParticipantAdapter(Activity activity) {
            this.activity = activity;
            viewBinderHelper.setOpenOnlyOne(true);
        }

        /**
         * Keeps the list by reference and redraws every row. The caller must include the header
         * placeholder at index 0.
         */
        public void setParticipants(List<Participant> participants) {
            this.participants = participants;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 1) {
                return new ParticipantHeaderViewHolder(parent);
            }

            return new ParticipantViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, final int position) {
            final Participant participant = participants.get(position);
            int viewtype = getItemViewType(position);

            if (1 == viewtype){
                ParticipantHeaderViewHolder holder = (ParticipantHeaderViewHolder)rawHolder;
                // The count leaves out the placeholder. For example, three participants make four
                // items, and the header shows 3.
                holder.title.setText(getString(R.string.invited_users, String.valueOf(getParticipantCount()-1)));
                return;
            }

            final ParticipantViewHolder holder = (ParticipantViewHolder)rawHolder;

            // Binding by user id ties the saved swipe state to the participant rather than to the
            // recycled view.
            viewBinderHelper.bind(holder.swipeLayout, participant.getUser().getUserId());

            holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener(){

                @Override
                public void onOpened(SwipeRevealLayout view) {
                    openSwipeLayout = view;
                    openSwipeLayout.setTag(participant.getUser().getUserId());
                }

                @Override
                public void onClosed(SwipeRevealLayout view) {
                }

                @Override
                public void onSlide(SwipeRevealLayout view, float slideOffset) {
                }
            });
            holder.position = position;
            // Cancel any image load still pending on the recycled view
            Glide.with(ParticipantListActivity.this).clear(holder.avatar);

            String avatarKey = participant.getUser().getUserAvatarKey();
            holder.avatar.loadAvatar(avatarKey);

            // A participant with no state is shown as Processing; any other state name is mapped
            // with fromName.
            ParticipantState pstate = TextUtils.isEmpty(participant.getState()) ?
                    ParticipantState.Processing : ParticipantState.fromName(participant.getState());
            holder.stateView.setText(getString(pstate.getStringResId()));
            holder.nameView.setText(participant.getUser().getFullName());
            holder.initialsView.setText(TripUtils.initials(participant.getUser().getFullName()));

            // The state label is hidden only when the state is exactly "request".
            if(TextUtils.isEmpty(participant.getState()) || !participant.getState().equals("request"))
                holder.stateView.setVisibility(View.VISIBLE);
            else
                holder.stateView.setVisibility(View.GONE);

            // The action view shows on every participant row for the host and on none for anyone
            // else.
            if(isHost)
                holder.actionButton.setVisibility(View.VISIBLE);
            else
                holder.actionButton.setVisibility(View.GONE);

            // Re-invite shows only to the host, and only on a participant whose state equals the
            // string form of ParticipantState.Declined.
            holder.reinviteButton.setVisibility(isHost && !TextUtils.isEmpty(participant.getState()) &&
                    participant.getState().equals(ParticipantState.Declined.toString()) ? View.VISIBLE : View.GONE);
            // Remove shows to the host on every participant except those in the "request" state.
            holder.removeButton.setVisibility(!isHost || (!TextUtils.isEmpty(participant.getState()) && participant.getState().equals("request")) ?
                    View.GONE : View.VISIBLE);
            holder.reinviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The open swipe menu closes 300 ms after the tap, while the invite request is
                    // sent at once.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (openSwipeLayout!=null){
                                viewBinderHelper.closeLayout((String)openSwipeLayout.getTag());
                                openSwipeLayout = null;
                            }
                        }
                    }, 300);
                    List<String> emails = new ArrayList<String>();
                    // Although the list is named emails, it carries the participant's user id,
                    // which addParticipants passes to inviteToEvent.
                    emails.add(participant.getUserId());
                    addParticipants(emails);
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the participant by the position captured when this row was bound.
                    removeParticipant(participants.get(position).getUserId());
                }
            });

            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any open swipe menu is closed before the screen moves on to the tapped
                    // participant's profile.
                    if (openSwipeLayout!=null){
                        viewBinderHelper.closeLayout((String)openSwipeLayout.getTag());
                        openSwipeLayout = null;
                    }
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra("co.alreza.app.EXTRA_USER_ID", participant.getUserId());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });


        }

        @Override
        public int getItemViewType(int position) {
            return participants.get(position).getId() == null ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return getParticipantCount();
        }

        private int getParticipantCount() {
            // Returns 0 until setParticipants has been called.
            return participants == null ? 0 : participants.size();
        }

        private List<Participant> participants;
    }
}
