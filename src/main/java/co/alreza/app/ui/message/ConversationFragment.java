/*
 * Shows the conversations that are not hidden, newest first, with an empty-state view and a
 * heading button that opens the recipient picker. The list is rebuilt from the local database on
 * every resume and on each message update event from the event bus. A blocked-user event only
 * redraws the current rows. The fragment is registered on the bus from its activity's creation
 * until it is destroyed, so events can also arrive while it is paused.
 */
package co.alreza.app.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.alreza.app.R;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.model.adapter.ConversationAdapter;
import co.alreza.app.model.dao.Conversation;
import co.alreza.app.model.dao.ConversationDao;
import co.alreza.app.model.event.BlockedUserUpdatedEvent;
import co.alreza.app.model.event.MessageUpdateEvent;
import co.alreza.app.ui.custom.HeadingView;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationFragment extends Fragment {

    private View rootView;
    private HeadingView headingView;
    private RecyclerView recyclerView;
    private ConversationAdapter adapter;
    private View emptyView;
    private List<Conversation> conversations;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockedUserUpdated(BlockedUserUpdatedEvent blockedUserUpdatedEvent) {
        // The conversation query does not filter on block state, so redrawing the existing rows
        // against the same list is enough.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUpdated(MessageUpdateEvent event) {
        // A message update can change which conversation is newest or make a hidden one visible
        // again, so the whole list is queried and sorted again.
        loadConversations();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_conversation, container, false);
        findViews();
        setupHeading();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    private void findViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty_view);
    }

    private void setupHeading() {
        headingView = (HeadingView) rootView.findViewById(R.id.heading_view);
        headingView.setHeading(getString(R.string.conversation_heading));
        headingView.getHeadingRightButton().setImageResource(R.drawable.ic_add);
        headingView.getHeadingRightButton().setOnClickListener(view -> openMessageTo());
    }

    private void loadConversations() {
        // Only conversations that are not hidden, newest first
        conversations = VDDbHelper.getConversationDao().queryBuilder()
                .whereOr(ConversationDao.Properties.Hidden.isNull(), ConversationDao.Properties.Hidden.eq(false))
                .list();
        // Sorts in descending order of each conversation's message time. For times 5 and 9, the
        // comparator gets (5, 9) and returns Long.compare(9, 5) > 0, so 9 is placed ahead of 5.
        // Each listed conversation needs a non-null message here.
        Collections.sort(conversations, (conversation, conversation2) ->
                Long.compare(conversation2.getMessage().getCreatedAt(), conversation.getMessage().getCreatedAt()));
        // A fresh adapter wraps the newly queried list on every load instead of updating the
        // previous one.
        adapter = new ConversationAdapter(getActivity(), conversations);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The empty view appears only when the query returned no conversations; INVISIBLE still
        // keeps its layout space otherwise.
        emptyView.setVisibility(conversations.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void openMessageTo() {
        startActivity(new Intent(getContext(), MessageToActivity.class));
        // The picker slides in with the enter animation while this screen holds in place.
        getActivity().overridePendingTransition(R.anim.anim_enter, R.anim.anim_hold);
    }
}
