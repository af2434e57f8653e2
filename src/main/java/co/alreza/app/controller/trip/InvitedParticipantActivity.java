/*
 * Lets the user pick people to invite to an event and sends the invitation. The candidate list
 * starts as locally stored previous participants and switches to paged server search results while
 * the search field has text. Both paths drop ids found in excludedUserIds, which loadExcludedIds
 * must fill before loadLocalUsers runs. Selections live in selectedUsers, which is shared by the
 * candidate adapter's select and deselect callbacks and by the horizontal SelectedImageAdapter
 * strip, and updateSelectedCount keeps the counter, confirm button and strip in step with it.
 * Confirming posts the chosen ids, and on success the screen closes and a download of previous
 * participants starts.
 */
package co.alreza.app.controller.trip;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.adapter.EndlessRecyclerViewScrollListener;
import co.alreza.app.model.adapter.InviteParticipantAdapter;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.dao.ParticipantDao;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.GetSearchUserResponse;
import co.alreza.app.model.jsonmodel.response.VDResponse;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.server.VDCallBack;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.imageView.AvatarImageView;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvitedParticipantActivity extends AppCompatActivity {
    private RecyclerView participantRecycler;
    private InviteParticipantAdapter participantAdapter;
    /**
     * Rows shown in the candidate list. Selection callbacks index into it by adapter position, so
     * it must stay aligned with what participantAdapter displays.
     */
    private List<SimpleUser> candidateUsers = new ArrayList<>();
    /**
     * Ids never offered as candidates: active participants of this event plus the current user.
     */
    private List<String> excludedUserIds = new ArrayList<>();

    /**
     * Users chosen so far, in selection order. It backs the selected strip and is returned to the
     * candidate adapter through getSelectedUsers.
     */
    private List<SimpleUser> selectedUsers = new ArrayList<>();
    private RecyclerView selectedRecycler;
    private SelectedImageAdapter selectedAdapter;
    private TextView selectedCountText;
    private Button confirmButton;

    private LoadingDialog loadingDialog;
    private EditText searchInput;
    private ImageView clearSearchButton;
    private ImageView resetButton;
    /**
     * Event being invited to, read from the launching intent and sent with the invitation request.
     */
    private String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invited_participant);

        initViews();

        eventId = getIntent().getStringExtra("co.alreza.app.EXTRA_EVENT_ID");

        participantAdapter = new InviteParticipantAdapter(this) {
            @Override
            public void deselectPosition(int position) {
                // Looks the candidate up by equality in selectedUsers, so the strip item at that
                // index can be removed and the items after it rebound.
                int index = selectedUsers.indexOf(candidateUsers.get(position));
                selectedUsers.remove(index);
                selectedAdapter.notifyItemRemoved(index);
                selectedAdapter.notifyItemRangeChanged(index, selectedUsers.size());

                updateSelectedCount(selectedUsers.size());
            }

            @Override
            public void selectPosition(int position) {
                // Appended at the end, so the new avatar appears last in the strip.
                selectedUsers.add(candidateUsers.get(position));
                selectedAdapter.notifyDataSetChanged();

                updateSelectedCount(selectedUsers.size());
            }

            @Override
            public List<SimpleUser> getSelectedUsers() {
                return selectedUsers;
            }
        };

        participantRecycler = (RecyclerView) findViewById(R.id.participant_recycler);
        participantRecycler.setAdapter(participantAdapter);
        // Any vertical scroll of the candidate list dismisses the keyboard so it does not cover
        // the list.
        participantRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy != 0) {
                    hideKeyboard();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        participantRecycler.setLayoutManager(linearLayoutManager);
        // Later pages come only from server search. searchUsers returns at once when the field is
        // empty, so scrolling the local list loads nothing more.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextPage(page);
            }
        };
        participantRecycler.addOnScrollListener(scrollListener);

        clearSearchButton = (ImageView) findViewById(R.id.button_clear_search);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        TextView questionMessageTextView = (TextView) findViewById(R.id.textview_question_message);
        questionMessageTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        resetButton = (ImageView) findViewById(R.id.button_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
                resetSearch();
            }
        });

        searchInput = (EditText) findViewById(R.id.edit_send_message);
        // The keyboard's search key runs page 0 of the search and closes the keyboard; returning
        // true consumes the action.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchUsers(0);
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only shows the clear button; clearSearch and resetSearch hide it.
                if (!TextUtils.isEmpty(s)) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }

                // Every edit restarts from page 0, and emptying the field falls back to the local
                // list. Example: typing "ab" sends one request for "a" and one for "ab"; the
                // keyword check in onResponse drops the "a" response if it arrives while "ab" is
                // in the field.
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    searchUsers(0);
                } else {
                    loadLocalUsers();
                }
            }
        });

        selectedAdapter = new SelectedImageAdapter();
        selectedRecycler = (RecyclerView) findViewById(R.id.selected_recycler);
        selectedRecycler.setHasFixedSize(true);
        // A one-span horizontal grid lays the selected avatars out as a single scrolling row.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedRecycler.setAdapter(selectedAdapter);

        // Must run before loadLocalUsers, which filters against excludedUserIds.
        loadExcludedIds();
        loadLocalUsers();
    }

    private void initViews() {
        selectedCountText = (TextView) findViewById(R.id.text_selected_count);
        selectedCountText.setVisibility(View.INVISIBLE);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    /**
     * Does nothing while nothing is selected. Otherwise it sends the ids in selection order.
     */
    public void onToolBarRightButtonClick(View view) {
        if (selectedUsers.size() > 0) {
            List<String> userIds = new ArrayList<>();
            for (SimpleUser user : selectedUsers) {
                userIds.add(user.getUserId());
            }
            inviteUsers(userIds);
        }
    }

    public void onToolBarLeftImageButtonClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED to the caller before closing.
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    public void finishActivity() {
        ActivityUtils.finishWithTransition(this);

        // Runs on both the back path and the successful-invite path, after the close transition is
        // requested.
        SyncService.startDownloadPreviousParticipants();
    }

    private void loadExcludedIds() {
        String eventId = getIntent().getStringExtra("co.alreza.app.EXTRA_EVENT_ID");
        // Reads this event's participants from the local database, so the filter reflects only
        // what has already been stored there.
        List<Participant> participants = VDDbHelper.getParticipantDao().queryBuilder().where(ParticipantDao.Properties.EventId.eq(eventId)).list();
        excludedUserIds = new ArrayList<>();
        for (Participant participant : participants) {
            // A participant is excluded only if it is not Declined and its deleted flag is present
            // and false. Example: a Declined participant stays invitable, and so does one whose
            // deleted flag is null or true.
            if (!participant.getState().equals(ParticipantState.Declined.name()) &&
                    participant.getDeleted() != null && !participant.getDeleted()) {
                excludedUserIds.add(participant.getUserId());
            }
        }

        // The current user is always excluded so they cannot invite themselves.
        excludedUserIds.add(User.currentSavedUser().getUserId());
    }

    private void updateSelectedCount(int selectedCount) {
        // When nothing is selected, the confirm button and the strip are removed from the layout,
        // while the counter only turns invisible and keeps its space.
        confirmButton.setVisibility(selectedUsers.size() == 0 ? View.GONE : View.VISIBLE);
        selectedCountText.setText(String.valueOf(selectedCount));
        selectedCountText.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
        selectedRecycler.setVisibility(selectedUsers.size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void loadLocalUsers() {
        // Nothing changes when no previous participants are stored.
        List<SimpleUser> localUsers = Preferences.getPreviousParticipants();
        if (localUsers != null) {
            participantAdapter.clearUsers();

            List<SimpleUser> newUsers = new ArrayList<>();
            for (SimpleUser simpleUser : localUsers) {
                // Excluded ids are skipped without counting toward the cap.
                if (excludedUserIds.contains(simpleUser.getUserId())) {
                    continue;
                } else {
                    newUsers.add(simpleUser);
                }

                // The size check runs after adding, so the loop stops once 31 users are collected.
                if (newUsers.size() > 30) {
                    break;
                }
            }

            candidateUsers.addAll(newUsers);
            participantAdapter.setUsers(candidateUsers);
        }
    }

    private void showSearchResults(List<SimpleUser> searchResults, int page) {
        // A first page replaces the candidates, while later pages leave earlier ones in place.
        if (page == 0) {
            candidateUsers.clear();
        }

        final List<SimpleUser> pageUsers = new ArrayList<>();
        for (SimpleUser simpleUser : searchResults) {
            if (excludedUserIds.contains(simpleUser.getUserId())) {
                continue;
            } else {
                pageUsers.add(simpleUser);
            }
        }
        // The adapter keeps candidateUsers itself, so appendUsers below adds later pages to it.
        if (page == 0) {
            candidateUsers.addAll(pageUsers);
        }

        // Shown when the first page had results but every one was excluded; onResponse handles an
        // empty response itself.
        if (page == 0 && candidateUsers.size() == 0) {
            findViewById(R.id.iv_ic_not_found).setVisibility(View.VISIBLE);
        }

        // Adapter updates are posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (page == 0) {
                    participantAdapter.setUsers(candidateUsers);
                } else {
                    participantAdapter.appendUsers(pageUsers);
                }
            }
        });
    }

    private void loadNextPage(int pageNumber) {
        searchUsers(pageNumber);
    }

    private void searchUsers(final int pageNumber) {
        // An empty field means local mode, so no request is made; this also stops paging there.
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        final String keyword = searchInput.getText().toString();
        params.put("keyword", keyword);
        // Page numbers start at 0, which matches the page 0 checks in showSearchResults and
        // onResponse.
        params.put("pageNumber", pageNumber);
        params.put("pageSize", 30);

        Server.vdServer.searchUsers(params).enqueue(new Callback<GetSearchUserResponse>() {
            @Override
            public void onResponse(Call<GetSearchUserResponse> call, Response<GetSearchUserResponse> response) {
                // A response for text that is no longer in the field is dropped.
                if (!keyword.equals(searchInput.getText().toString())) {
                    return;
                }
                // Unsuccessful responses and null bodies are ignored without any message; only
                // onFailure shows a dialog.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    VDLog.logInfo(InvitedParticipantActivity.class.getSimpleName(), "searchUser success");

                    GetSearchUserResponse searchUserResponse = response.body();
                    List<SimpleUser> searchResults = searchUserResponse.getUsers();
                    if (searchResults != null && searchResults.size() > 0) {
                        findViewById(R.id.iv_ic_not_found).setVisibility(View.GONE);
                        showSearchResults(searchResults, pageNumber);
                    } else if (pageNumber == 0) {
                        findViewById(R.id.iv_ic_not_found).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetSearchUserResponse> call, Throwable t) {
                VDLog.logInfo(InvitedParticipantActivity.class.getSimpleName(), "searchUser fail: " + t.toString());

                // The current list is left as it was.
                ActivityUtils.showDismissDialog(InvitedParticipantActivity.this);
            }
        });
    }

    private void clearSearch() {
        clearSearchButton.setVisibility(View.GONE);
        // Emptying the text also fires afterTextChanged, which sees an empty field and takes the
        // local branch.
        searchInput.setText("");

        loadLocalUsers();
    }

    /**
     * Also drops keyboard focus and restores the reset button's refresh icon.
     */
    private void resetSearch() {
        clearSearch();

        hideKeyboard();
        clearSearchButton.setVisibility(View.GONE);
        resetButton.setImageResource(R.drawable.ic_refresh_grey_100dp_24dp);
    }

    public void hideKeyboard() {
        ActivityUtils.hideKeyboard(this);
        searchInput.clearFocus();
    }

    private void inviteUsers(List<String> userIds) {
        // Shows the loading dialog before the request; every path in inviteCallback hides it
        // again.
        showLoading(true);
        Server.vdServer.inviteToEvent(eventId, User.currentUser().getToken(), userIds).enqueue(inviteCallback);
    }

    /**
     * Held as a field, so each invite request reuses the same callback instance.
     */
    private VDCallBack<VDResponse> inviteCallback = new VDCallBack<VDResponse>(this, true) {
        @Override
        public void onResponse(Call<VDResponse> call, Response<VDResponse> response) {
            // Success hides loading and closes the screen through finishActivity.
            if (response != null && response.isSuccessful()) {
                showLoading(false);

                finishActivity();
            } else {
                onInviteFailed();
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Lets VDCallBack run its own failure handling before loading is hidden and the dialog
            // is shown.
            super.onFailure(call, t);
            onInviteFailed();
        }
    };

    private void onInviteFailed() {
        showLoading(false);
        ActivityUtils.showDismissDialog(this);
    }

    protected void showLoading(boolean isShowing) {
        // The dialog is created lazily and only for a show request; hiding before any show does
        // nothing.
        if (loadingDialog == null) {
            if (!isShowing) {
                return;
            }
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setShowing(isShowing);
    }

    /**
     * Holds one cell of the selected strip: avatar image, initials and name.
     */
    private class SelectedImageViewHolder extends RecyclerView.ViewHolder {
        View container;

        AvatarImageView avatar;
        TextView initials;
        TextView nameText;

        SelectedImageViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_image, parent, false));
            container = itemView.findViewById(R.id.container);
            avatar = (AvatarImageView) itemView.findViewById(R.id.avatar);
            initials = (TextView) itemView.findViewById(R.id.initials);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
        }
    }

    /**
     * Renders selectedUsers directly, so every change to that list must be followed by a notify
     * call on this adapter.
     */
    private class SelectedImageAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedImageViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SelectedImageViewHolder selectedImageViewHolder = (SelectedImageViewHolder) holder;

            SimpleUser user = selectedUsers.get(position);
            selectedImageViewHolder.container.setId(position);
            // The user is stored as the tag so the click handler finds it by value at click time,
            // rather than relying on the position bound earlier.
            selectedImageViewHolder.container.setTag(user);
            selectedImageViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleUser user = (SimpleUser) v.getTag();
                    // Tapping an avatar deselects that user. If the user is still listed as a
                    // candidate, that row is then rebound so it no longer shows as selected.
                    int index = selectedUsers.indexOf(user);
                    selectedUsers.remove(index);
                    notifyItemRemoved(index);
                    updateSelectedCount(selectedUsers.size());

                    index = candidateUsers.indexOf(user);
                    if (index != -1) {
                        participantAdapter.notifyItemChanged(index);
                    }
                }
            });
            selectedImageViewHolder.nameText.setText(user.getFullName());

            // Cancels any pending image load on this recycled view before the new avatar load
            // starts.
            Glide.with(InvitedParticipantActivity.this).clear(selectedImageViewHolder.avatar);

            String url = user.getUserAvatarKey();
            selectedImageViewHolder.avatar.loadAvatar(url);
            // Initials are set on every bind, alongside the avatar load.
            selectedImageViewHolder.initials.setText(TripUtils.initials(user.getFullName()));
        }

        @Override
        public int getItemCount() {
            return selectedUsers.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they identify a slot rather than a user.
            return (long) position;
        }

    }
}
