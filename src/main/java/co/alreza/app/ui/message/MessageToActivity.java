/*
 * Lets the user pick someone to message. It first lists up to 30 previous conversation partners,
 * then replaces the list with server search results as the user types. Both sources feed the same
 * adapter, and clearing the query switches back to the stored participants. Every subscription is
 * held in one disposable container that is cleared when the activity is destroyed.
 */
package co.alreza.app.ui.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import co.alreza.app.R;
import co.alreza.app.controller.base.BaseToolbarActivity;
import co.alreza.app.model.adapter.MessageToAdapter;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.GetSearchUserResponse;
import co.alreza.app.model.server.Server;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageToActivity extends BaseToolbarActivity {

    private EditText searchInput;
    private RecyclerView recyclerView;
    private MessageToAdapter adapter;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept so an empty query can show it again; null until the first request succeeds.
     */
    private List<SimpleUser> participants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_to);
        setUpToolbar();
        // setupList runs before both loads because both write to the adapter it creates.
        setupList();
        loadPreviousParticipants();
        setupSearch();
    }

    @Override
    public void setUpToolbar() {
        super.setUpToolbar();
        setTitleText(getString(R.string.send_message));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    private void setupList() {
        adapter = new MessageToAdapter(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_users);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadPreviousParticipants() {
        HashMap<String, Object> options = new HashMap<>();
        // Requests the first page, with a page size of 30.
        options.put("pageNumber", 0);
        options.put("pageSize", 30);
        Disposable disposable = Server.vdServer.getPreviousParticipantsSingle(User.currentUser().getToken(), options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getPreviousParticipantResponse -> {
                    // A null or unsuccessful response, or an error, leaves the list as it was.
                    if (getPreviousParticipantResponse != null && getPreviousParticipantResponse.result) {
                        participants = getPreviousParticipantResponse.previousParticipants;
                            adapter.setUsers(participants);
                            adapter.notifyDataSetChanged();
                    }
                    }, throwable -> {
                });
        disposables.add(disposable);
    }

    private void setupSearch() {
        // skipInitialValue drops the text emitted on subscription, and the 100 ms debounce passes
        // on only the last of rapid keystrokes. switchMap drops a search still in flight when
        // newer text arrives, so stale results cannot replace newer ones.
        searchInput = (EditText) findViewById(R.id.edit_search_distance);
        // An empty query shows the previous participants instead of searching
        Disposable disposable = RxTextView.textChanges(searchInput)
                .skipInitialValue()
                .debounce(100, TimeUnit.MILLISECONDS)
                .switchMap(charSequence -> {
                    // An empty query is answered locally with a successful response carrying the
                    // participant list, which is null if the participants have not loaded yet.
                    if (charSequence.length() == 0) {
                        GetSearchUserResponse searchUserResponse = new GetSearchUserResponse();
                        searchUserResponse.result = true;
                        searchUserResponse.setUsers(participants);
                        return Observable.just(searchUserResponse);
                    } else {
                        // Each search runs on the IO scheduler. A failure becomes an empty result,
                        // so the text-change stream keeps running for the next query.
                        return searchUsers(charSequence).subscribeOn(Schedulers.io())
                                .onErrorResumeNext(Observable.<GetSearchUserResponse>empty());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getUsers() != null) {
                        // The signed-in user is removed from the results by list equality.
                        response.getUsers().remove(User.currentSavedUser());
                    }
                    adapter.setUsers(response.getUsers());
                    adapter.notifyDataSetChanged();
                }, throwable -> {});
        disposables.add(disposable);
    }

    /**
     * Sends the typed text as the keyword with page 0 and a page size of 30; unlike the
     * participants request, it passes no token.
     */
    private Observable<GetSearchUserResponse> searchUsers(CharSequence userName) {
        HashMap<String, Object> options = new HashMap<>();
        options.put("keyword", userName);
        options.put("pageNumber", 0);
        options.put("pageSize", 30);
        return Server.vdServer.searchUsersObservable(options);
    }

}
