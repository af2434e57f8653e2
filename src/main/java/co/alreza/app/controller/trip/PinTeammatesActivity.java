/*
 * Shows the group ride's teammates in a list and updates it as GroupRideManager reports changes.
 * onCreate fills the adapter from getRankedTeammates, registers this activity as a listener and
 * asks the manager to refresh. onDestroy removes the listener and drops any deferred update.
 * Full-list syncs are throttled to one adapter update per second. A sync that arrives inside that
 * window is stored in pendingTeammates and applied by pendingRefresh when the window ends.
 * Single-teammate updates just redraw the list the adapter already holds.
 */
package co.alreza.app.controller.trip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.alreza.app.R;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.controller.base.TwoButtonToolbarActivity;
import co.alreza.app.model.adapter.PinTeammatesAdapter;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.manager.GroupRideManagerListener;
import co.alreza.app.model.socket.message.TeammateInfo;

import java.util.ArrayList;

public class PinTeammatesActivity extends TwoButtonToolbarActivity
        implements GroupRideManagerListener {

    private PinTeammatesAdapter adapter;
    /**
     * Wall-clock time, in milliseconds, of the last list update applied to the adapter.
     */
    private long lastRefreshTime = 0;
    /**
     * Latest sync waiting for the throttle window to end; null when nothing is waiting.
     */
    private ArrayList<TeammateInfo> pendingTeammates;
    /**
     * Bound to the main looper, so the deferred update runs on the same thread that sets
     * pendingTeammates.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private final Runnable pendingRefresh = new Runnable() {
        @Override
        public void run() {
            // Nothing happens if no sync is waiting or the adapter does not exist yet. After the
            // list is applied, the window restarts from now.
            if (pendingTeammates != null && adapter != null) {
                adapter.setTeammates(pendingTeammates);
                pendingTeammates = null;
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin_teammates);
        setupToolbar();
        setupRecyclerView();

        GroupRideManager.getInstance().addListener(this);
        // The listener is registered first, so any sync this refresh triggers can reach this
        // activity.
        GroupRideManager.getInstance().refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GroupRideManager.getInstance().removeListener(this);
        // Removing the queued runnable keeps a deferred update from touching the adapter after
        // destroy.
        refreshHandler.removeCallbacks(pendingRefresh);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setToolbarTitle(getString(R.string.pin_teammates));
        applyColors();

        getRightButton().setText(R.string.done);
        getRightButton().setVisibility(View.VISIBLE);
    }

    private void setupRecyclerView() {
        ActivityUtils.applyElevation(findViewById(R.id.toolbar_layout), this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pin_teammates_rv);

        adapter = new PinTeammatesAdapter(GroupRideManager.getInstance().getRankedTeammates(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Starts the one-second throttle window. A sync arriving within a second of setup is
        // therefore deferred until the window ends.
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    protected void onToolBarLeftButtonClick() {
        closeScreen();
    }

    @Override
    protected void onToolBarRightButtonClick() {
        closeScreen();
    }

    @Override
    public void onTeammateUpdated(TeammateInfo teammateInfo) {
        if (adapter != null) {
            // Only redraws the adapter's current data; the list itself is replaced only by syncs.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTeammateStatusChanged(TeammateInfo teammateInfo) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTeammateMessage(String status) {

    }

    @Override
    public void onTeammateJoined(TeammateInfo teammateInfo) {

    }

    @Override
    public void onTeammateLeft(String userId) {

    }

    @Override
    public void onTeammateRemoved(String userId) {

    }

    @Override
    public void onTeammatesSynced(final ArrayList<TeammateInfo> teammates) {
        // Syncs can arrive off the main thread, so all throttle state is read and written on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // Throttle list refreshes to at most once per second
                if (currentTime - lastRefreshTime > 1000L) {
                    // A sync inside the window is held and the latest one is applied when the
                    // window ends.
                    refreshHandler.removeCallbacks(pendingRefresh);
                    // Applying directly also cancels any queued update, so an older pending list
                    // cannot overwrite this newer one.
                    pendingTeammates = null;
                    adapter.setTeammates(teammates);
                    lastRefreshTime = currentTime;
                } else {
                    // Example: with the last update at t=0, syncs at t=400 and t=700 each replace
                    // the pending list and repost the runnable, and the second list is applied at
                    // t=1000. The comparison is strict, so a sync exactly 1000 ms later is
                    // deferred with a zero delay.
                    pendingTeammates = teammates;
                    refreshHandler.removeCallbacks(pendingRefresh);
                    refreshHandler.postDelayed(pendingRefresh,
                            1000L - (currentTime - lastRefreshTime));
                }
            }
        });
    }

    /**
     * Back and both toolbar buttons all go through closeScreen, which also applies the slide-down
     * exit animation.
     */
    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public void closeScreen() {
        super.closeScreen();
        overridePendingTransition(R.anim.hold, R.anim.slide_down);
    }
}
