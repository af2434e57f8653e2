/*
 * Hosts a four-page dashboard (trips, history, messages, profile) in a pager with swiping turned
 * off, so the page changes only through the tab click handlers or incoming intents, and each
 * change is followed by updateTabSelection to keep the tab icons in step. On creation it resumes
 * the first unsaved workout, asks the server for release info, and routes the launching intent
 * (and later ones through onNewIntent) to viewer, message or profile screens. It then opens any
 * shared trip held in preferences and refreshes the new-notification flag. The ride button reopens
 * an active workout, or offers nearby open events in a dialog whose choice comes back through
 * onEventSelected.
 */
package co.alreza.app.ui.dashboard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.controller.base.ContextMenuFragment;
import co.alreza.app.controller.base.OnGoingEventDialogFragment;
import co.alreza.app.controller.history.WorkoutReviewActivity;
import co.alreza.app.controller.summary.NotificationCenterActivity;
import co.alreza.app.controller.trip.editor.EditorEventActivity;
import co.alreza.app.controller.trip.editor.EditorRouteActivity;
import co.alreza.app.controller.trip.viewer.RouteViewerActivity;
import co.alreza.app.controller.workout.SaveConfirmActivity;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventDao;
import co.alreza.app.model.dao.Notification;
import co.alreza.app.model.dao.NotificationDao;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.dao.ParticipantDao;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.dao.WorkoutDao;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.ReleaseInfoResponse;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.custom.viewmodel.dialog.SelectTripTypeDialog;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.custom.viewpager.VDViewPager;
import co.alreza.app.ui.dashboard.history.AddRideActivity;
import co.alreza.app.ui.dashboard.history.HistoryFragment;
import co.alreza.app.ui.dashboard.trips.TripsFragment;
import co.alreza.app.ui.launch.LaunchActivity;
import co.alreza.app.ui.message.ConversationFragment;
import co.alreza.app.ui.message.MessageActivity;
import co.alreza.app.ui.profile.EditProfileActivity;
import co.alreza.app.ui.profile.ProfileFragment;
import co.alreza.app.ui.workout.riding.RidingActivity;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the ongoing-event dialog's listener so the event picked there is delivered back to
 * onEventSelected on this activity.
 */
public class DashboardActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, OnGoingEventDialogFragment.OnSelectionClickListener {

    private DashboardFragmentPagerAdapter pagerAdapter;
    private VDViewPager viewPager;

    /**
     * Assigned in the pager adapter's constructor; tripsFragment is reassigned in instantiateItem
     * so onBackPressed talks to the fragment actually on screen after a recreate.
     */
    private TripsFragment tripsFragment;
    private ConversationFragment conversationFragment;
    private HistoryFragment historyFragment;
    private ProfileFragment profileFragment;

    /**
     * Rebuilt from scratch on each collectOngoingEvents call, which happens only when the ride
     * button is pressed with no active workout; it stays null until then.
     */
    private ArrayList<String> ongoingEventIds;

    /**
     * Page indices in the order the adapter adds its fragments, e.g. tabHistory 1 maps to
     * fragments.get(1), the history fragment; changing one without reordering the adapter list
     * puts the wrong icon in the selected state.
     */
    public int tabTrips = 0, tabHistory = 1, tabMessage = 2, tabProfile = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Runs after setContentView so the window's decor view exists when the touch listener is
        // attached.
        attachHideKeyboardOnTouch(this);
        // Must run before handleIntent, which calls setCurrentItem and updateTabSelection on the
        // pager created here.
        setupViewPager();

        // Runs before the intent is handled, so a screen for an unsaved workout is started before
        // any screen the intent asks for.
        checkUnsyncedWorkout();

        checkReleaseInfo();

        //set track user info
        if (!TextUtils.isEmpty(User.currentUser().email))
            Crashlytics.setUserEmail(User.currentUser().email);

        // Besides acting on the intent's action, this also opens a pending shared trip and
        // refreshes the tab icons.
        handleIntent(getIntent());

        updateNotificationBadge();
    }

    private void setupViewPager() {
        viewPager = (VDViewPager) findViewById(R.id.pager);
        // With swiping off, only the tab click handlers and handleIntent move between pages.
        viewPager.setSwipeEnabled(false);
        // A limit of 4 covers the other three pages, so every fragment stays attached while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(4);

        pagerAdapter = new DashboardFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // History is the default page; handleIntent may move it right after.
        viewPager.setCurrentItem(tabHistory);
        updateTabSelection();
    }

    /**
     * Opens a trip shared into the app and stored in preferences; a type of "event" goes to the
     * event viewer, and any other type, empty included, goes to the route viewer without comments.
     */
    private void handlePendingTrip() {
        //Handle intent trip
        final String sharedId = Preferences.getSharedId();
        final String sharedType = Preferences.getSharedType();
        if (!TextUtils.isEmpty(sharedId)) {
            if ("event".equals(sharedType)) {
                TripUtils.openEventViewer(this, sharedId);
            } else {
                openRouteViewer(sharedId, false);
            }
            // Both values are cleared after opening so the same shared trip is not opened again on
            // the next intent.
            Preferences.clearSharedId();
            Preferences.clearSharedType();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //sync data
        SyncService.startUploadChanges();

        // While a workout is in progress the record button pulses; otherwise any animation left on
        // it is cleared.
        if (WorkoutManager.getInstance().getWorkout() != null) {
            final Animation recordButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_record_button);
            // The 500 ms set here replaces whatever duration the animation resource declares.
            recordButtonAnimation.setDuration(500);
            recordButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Restarting the same animation when it ends makes the pulse loop for as long
                    // as the workout check passed at this resume.
                    findViewById(R.id.img_record_button).startAnimation(recordButtonAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            findViewById(R.id.img_record_button).startAnimation(recordButtonAnimation);
        } else {
            findViewById(R.id.img_record_button).setAnimation(null);
        }
    }

    private void checkUnsyncedWorkout() {
        // Finds workouts whose Saved flag is false; only the first one found is resumed.
        List<Workout> workouts = VDDbHelper.getWorkoutDao().queryBuilder().where(WorkoutDao.Properties.Saved.eq(Boolean.valueOf(false))).list();
        if (workouts != null && workouts.size() > 0) {
            // Loading it into WorkoutManager makes onRideClick and onResume treat it as the active
            // workout.
            WorkoutManager.getInstance().loadWorkout(workouts.get(0));
            // A workout without an event goes to the route viewer when a route id was stored for
            // it, otherwise to the save confirm screen; a workout tied to an event opens that
            // event's viewer.
            if (TextUtils.isEmpty(workouts.get(0).getEventId())) {
                if (!TextUtils.isEmpty(Preferences.getWorkoutRouteId())) {
                    openRouteViewer(Preferences.getWorkoutRouteId(), false);
                } else {
                    openSaveConfirm(workouts.get(0).getId());
                }
            } else {
                TripUtils.openEventViewer(this, workouts.get(0).getEventId());
            }
        }
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // A null action (a plain launch) shows the history page; an unrecognised action leaves the
        // current page as it is.
        if (action != null) {
            switch (action) {
                case "co.alreza.app.ACTION_SIGN_UP_SUCCESS":
                    openEditProfile();
                    break;
                case "co.alreza.app.ACTION_SHOW_HISTORY_FRAGMENT":
                    viewPager.setCurrentItem(tabHistory);
                    break;
                case "co.alreza.app.ACTION_SHOW_ROUTE_VIEWER": {
                    // Opens the route viewer with comments shown.
                    String tripId = intent.getStringExtra("co.alreza.app.EXTRA_ROUTE_ID");
                    openRouteViewer(tripId, true);
                }
                break;
                case "co.alreza.app.ACTION_SHOW_EVENT_VIEWER": {
                    final String eventId = intent.getStringExtra("co.alreza.app.EXTRA_EVENT_ID");
                    // The event is read from the local store before the notification work, and is
                    // used only for the deleted check further down.
                    Event event = TripUtils.loadEvent(eventId);
                    final String notificationId = intent.getStringExtra("co.alreza.app.EXTRA_NOTIFICATION_ID");
                    // When the intent came from a notification, the read time moves to now, so
                    // updateNotificationBadge only counts notifications created after this moment.
                    if (!TextUtils.isEmpty(notificationId)) {
                        Preferences.setNotificationReadTime(System.currentTimeMillis());

                        // The lookup and update run in an asynchronous transaction away from the
                        // main thread; a notification id with no local row does nothing.
                        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
                            @Override
                            public void run() {
                                Notification notification = VDDbHelper.getNotificationDao().queryBuilder().where(NotificationDao.Properties.idProperty.eq(notificationId)).unique();
                                if (notification == null) {
                                    return;
                                }
                                notification.setIsRead(true);
                                // Marking the row dirty before the upload call is what puts the
                                // read state in the next sync.
                                notification.setDirty(true);
                                notification.save();
                                SyncService.startUploadChanges();
                            }
                        });
                    }
                    // The viewer opens unless the local event is flagged deleted; an event not
                    // found locally (null) or with a null flag still opens, and one whose flag is
                    // true is skipped.
                    if (event == null || event.getDeleted() == null || !event.getDeleted()) {
                        openTripViewer(eventId, intent.getBooleanExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", false));
                    }
                }
                break;
                case "co.alreza.app.INTENT_ACTION_SHOW_MESSAGE": {
                    String userId = intent.getStringExtra("co.alreza.app.EXTRA_USER_ID");
                    openMessage(userId);
                }
                break;
            }
        } else {
            viewPager.setCurrentItem(tabHistory);
        }
        // These two steps run for every intent, whichever action it carried.
        updateTabSelection();
        handlePendingTrip();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when the activity is already running and receives a new launch, so the new
        // action is handled the same way as at creation.
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // On the trips page with its search open, back only closes the search; anywhere else the
        // activity finishes.
        if (viewPager.getCurrentItem() == tabTrips && tripsFragment.isSearching()) {
            tripsFragment.closeSearch();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the save confirm screen are acted on here.
        if (requestCode == REQUEST_SAVE_CONFIRM) {
            // 3: show the saved workout, 2: go back to riding
            if (resultCode == 3) {
                // The saved workout's id comes back in the result intent under the same extra key
                // used to send it.
                String workoutId = data.getStringExtra("co.alreza.app.EXTRA_WORKOUT_ID");
                openWorkoutReview(workoutId);
            } else if (resultCode == 2) {
                openRiding();
            }
        }
    }

    /**
     * Each tab handler switches only when another page is showing, then refreshes the tab icons.
     */
    public void onTripClick(View view) {
        if (viewPager.getCurrentItem() != tabTrips) {
            viewPager.setCurrentItem(tabTrips);
            updateTabSelection();
        }
    }

    public void onHistoryClick(View view) {
        if (viewPager.getCurrentItem() != tabHistory) {
            viewPager.setCurrentItem(tabHistory);
            updateTabSelection();
        }
    }

    /**
     * With a workout already running, riding resumes directly; otherwise the events open around
     * now decide between going straight to riding and letting the user pick an event first.
     */
    public void onRideClick(View view) {
        if (WorkoutManager.getInstance().getWorkout() != null) {
            openRiding();
        } else {
            collectOngoingEvents();
            if (ongoingEventIds.size() == 0) {
                openRiding();
            } else {
                // The dialog gets the collected ids and this activity as the listener that
                // receives the choice.
                new OnGoingEventDialogFragment()
                        .configure(ongoingEventIds, this)
                        .show(getSupportFragmentManager(), ContextMenuFragment.TAG);
            }
        }
    }

    public void onMessageClick(View view) {
        if (viewPager.getCurrentItem() != tabMessage) {
            viewPager.setCurrentItem(tabMessage);
            updateTabSelection();
        }
    }

    public void onProfileClick(View view) {
        if (viewPager.getCurrentItem() != tabProfile) {
            viewPager.setCurrentItem(tabProfile);
            updateTabSelection();
        }
    }

    public void openNotificationCenter() {
        Intent intent = new Intent(this, NotificationCenterActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings back an existing instance in the task instead of
        // stacking a new one; the other navigation helpers use the same flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        overridePendingTransition(R.anim.silde_up_enter, R.anim.silde_up_exit);
    }

    public void openAddRide() {
        Intent intent = new Intent(this, AddRideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_ADD_RIDE);
        overridePendingTransition(R.anim.rule_left_slide_in, R.anim.rule_left_slide_out);
    }

    /**
     * A trip type of "route" opens the route editor; any other value opens the event editor, and
     * the workout id travels as the editor id extra (showTripTypeDialog passes an empty string).
     */
    public void openTripEditor(String tripType, String workoutId) {
        Intent intent;
        if ("route".equals(tripType)) {
            intent = new Intent(this, EditorRouteActivity.class);
        } else {
            intent = new Intent(this, EditorEventActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", workoutId);
        startActivity(intent);
        overridePendingTransition(R.anim.rule_left_slide_in, R.anim.rule_left_slide_out);
    }

    public void openWorkoutReview(String workoutId) {
        Intent intent = new Intent(this, WorkoutReviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("co.alreza.app.EXTRA_WORKOUT_ID", workoutId);
        // Asks the review screen to check that the workout's data has synced.
        intent.putExtra("co.alreza.app.EXTRA_CHECK_DATA_SYNCED", true);
        startActivity(intent);
        overridePendingTransition(R.anim.rule_left_slide_in, R.anim.rule_left_slide_out);
    }

    /**
     * Request codes for the screens started for a result; only REQUEST_SAVE_CONFIRM is matched in
     * onActivityResult.
     */
    private static final int REQUEST_ADD_RIDE = 222;
    private static final int REQUEST_SAVE_CONFIRM = 224;

    public void openSaveConfirm(String workoutId) {
        Intent intent = new Intent(this, SaveConfirmActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_WORKOUT_ID", workoutId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Started for a result so onActivityResult receives result code 3 or 2 from it.
        startActivityForResult(intent, REQUEST_SAVE_CONFIRM);
        overridePendingTransition(R.anim.silde_up_enter, R.anim.silde_up_exit);
    }

    public void openRiding() {
        Intent intent = new Intent(this, RidingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.silde_up_enter, R.anim.silde_up_exit);
    }

    /**
     * Used by the guest dialog, which finishes the dashboard right after calling it.
     */
    public void openLaunch() {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.rule_left_slide_in, R.anim.rule_left_slide_out);
    }

    /**
     * Stop keyboard on touch screen.
     *
     * @param activity context
     */
    protected void attachHideKeyboardOnTouch(final Activity activity) {

        View decor = getWindow().getDecorView();
        // The listener sits on the root of the window's decor view and hides the soft keyboard on
        // each touch that reaches it.
        decor.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ActivityUtils.hideKeyboard(activity);
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });


    }

    private void checkReleaseInfo() {
        Call<ReleaseInfoResponse> call = Server.vdServer.getReleaseInfo();
        // The request is enqueued asynchronously; Retrofit on Android delivers the callback on the
        // main thread, which showUpdateDialog needs.
        call.enqueue(releaseInfoCallback);
    }

    private Callback releaseInfoCallback = new Callback<ReleaseInfoResponse>() {
        @Override
        public void onResponse(Call<ReleaseInfoResponse> call, Response<ReleaseInfoResponse> response) {
            if (response.isSuccessful()) {
                ReleaseInfoResponse releaseInfoResponse = response.body();
                // An update is considered only for a successful response whose body exists, whose
                // result flag is true and which carries release info.
                if (releaseInfoResponse != null && releaseInfoResponse.result && releaseInfoResponse.releaseInfo != null) {
                    try {
                        // For example a version "40" parses to 40, which is above 39, so the
                        // dialog shows; "39" shows nothing, and a non-numeric value throws
                        // NumberFormatException and is only logged.
                        int latestVersion = Integer.parseInt(releaseInfoResponse.releaseInfo.version);
                        // ask for an update when the server knows a version newer than 39
                        if (39 < latestVersion) {
                            showUpdateDialog();
                        }
                    } catch (NumberFormatException e) {
                        VDLog.logError("Alreza", e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<ReleaseInfoResponse> call, Throwable t) {
        }
    };

    /**
     * The first option creates a route; guests are stopped only when they already have orphan
     * routes, so a guest with none can still create one. The second option creates an event and is
     * always blocked for guests. The dialog closes after either choice.
     */
    public void showTripTypeDialog() {
        final SelectTripTypeDialog dialog = new SelectTripTypeDialog(this);
        dialog.setFirstOptionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.currentUser().isGuest() && TripUtils.countOrphanRoutes() > 0) {
                    showGuestDialog();
                } else {
                    openTripEditor("route", "");
                }
                dialog.dismiss();
            }
        }).setSecondOptionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.currentUser().isGuest()) {
                    showGuestDialog();
                } else {
                    openTripEditor("event", "");
                }
                dialog.dismiss();
            }
        }).show();
    }

    private void showUpdateDialog() {
        final VDAlertDialog alertDialog = new VDAlertDialog(this);
        alertDialog.setTitle(getString(R.string.warning)).setMessage(getString(R.string.msg_app_update_info)).setIcon(R.drawable.ic_info_red).setPositiveButton(getString(R.string.update_now), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store app's scheme is tried first; when no app can handle it,
                // ActivityNotFoundException leads to the store's web page opened as a normal view
                // intent.
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                alertDialog.dismiss();
            }
        })
                .show();
    }

    /**
     * Each tab has two image views and both get the selected state for the current page, e.g. page
     * 1 selects only the two history images.
     */
    private void updateTabSelection() {
        int currentTab = viewPager.getCurrentItem();
        findViewById(R.id.img_logo).setSelected(currentTab == tabTrips);
        findViewById(R.id.img_logo_enable).setSelected(currentTab == tabTrips);
        findViewById(R.id.img_history).setSelected(currentTab == tabHistory);
        findViewById(R.id.img_history_enable).setSelected(currentTab == tabHistory);
        findViewById(R.id.img_message).setSelected(currentTab == tabMessage);
        findViewById(R.id.img_message_enable).setSelected(currentTab == tabMessage);
        findViewById(R.id.img_profile).setSelected(currentTab == tabProfile);
        findViewById(R.id.img_profile_enable).setSelected(currentTab == tabProfile);
    }

    private void showGuestDialog() {
        final VDAlertDialog alertDialog = new VDAlertDialog(this);
        alertDialog.setIcon(R.drawable.ic_guest)
                .setTitle(getString(R.string.title_guest_account))
                .setMessage(getString(R.string.msg_guest_disable_feature))
                .setPositiveButton(getString(R.string.create), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing create sends the guest to the launch screen and closes the
                        // dashboard.
                        openLaunch();
                        finish();
                        alertDialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.not_now), null)
                .show();
    }

    /**
     * Counts notifications created after the stored read time inside an asynchronous transaction
     * and saves whether there is at least one new notification as a preference flag.
     */
    private void updateNotificationBadge() {
        VDDbHelper.getAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                int count = (int) VDDbHelper.getNotificationDao().queryBuilder()
                        .where(NotificationDao.Properties.createdAtProperty.gt(Preferences.getNotificationReadTime())).count();
                Preferences.setNewNotificationShow(count != 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    private void openTripViewer(String tripId, boolean showComment) {
        // Event trips open through the shared helper, passing along whether comments should be
        // shown.
        TripUtils.openEventViewer(this, tripId, showComment);
    }

    private void openRouteViewer(String tripId, boolean showComment) {
        Intent intent = new Intent(this, RouteViewerActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_TRIP_EDITOR_ID", tripId);
        // The viewer is told the trip type is "route" alongside the id and the comment flag.
        intent.putExtra("co.alreza.app.EXTRA_ROUTETRIP_TYPE", "route");
        intent.putExtra("co.alreza.app.EXTRA_VIEWER_SHOW_COMMENT", showComment);
        startActivity(intent);
        overridePendingTransition(R.anim.rule_left_slide_in, R.anim.rule_left_slide_out);
    }

    private void openMessage(String userId) {
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("co.alreza.app.EXTRA_USER_ID", userId);
        startActivity(intent);
        overridePendingTransition(R.anim.rule_left_slide_in, R.anim.rule_left_slide_out);
    }

    /**
     * Builds all four fragments once, in tab-index order, and stores them in the activity's fields
     * as well as in its own list.
     */
    private class DashboardFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();

        DashboardFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            tripsFragment = TripsFragment.newInstance();
            historyFragment = HistoryFragment.newInstance();
            conversationFragment = new ConversationFragment();
            // The profile page is built for the current user's id.
            profileFragment = ProfileFragment.newInstance(User.currentUser().userId);
            fragments.add(tripsFragment);
            fragments.add(historyFragment);
            fragments.add(conversationFragment);
            fragments.add(profileFragment);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for
            // the position yet, so after a recreate the restored fragment is used instead.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreate the manager shows the restored fragment, not the one built above.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Only the trips fragment is re-pointed, since it is the one this activity calls into
            // (search state in onBackPressed).
            if (position == tabTrips) tripsFragment = (TripsFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Always 4, the number of fragments added in the constructor.
            return fragments.size();
        }
    }

    @Override
    public void onEventSelected(String eventId) {
        // An empty id starts riding without an event; any other id opens that event's viewer.
        if (TextUtils.isEmpty(eventId)) {
            openRiding();
        } else {
            TripUtils.openEventViewer(this, eventId);
        }
    }

    private void collectOngoingEvents() {
        ongoingEventIds = new ArrayList<>();
        // Events qualify when their start lies within two hours either side of now, both ends
        // included; at 10:00 that means starts from 08:00 through 12:00, sorted earliest first.
        final long KEEP_HOST_EVENT_GAP = TimeUnit.HOURS.toMillis(2);
        long now = System.currentTimeMillis();
        List<Event> sortedEventList = VDDbHelper.getEventDao().queryBuilder()
                .where(EventDao.Properties.StartDateTime.ge(now - KEEP_HOST_EVENT_GAP))
                .where(EventDao.Properties.StartDateTime.le(now + KEEP_HOST_EVENT_GAP))
                .orderAsc(EventDao.Properties.StartDateTime)
                .list();
        for (Event event : sortedEventList) {
            // Events flagged deleted are skipped; a null flag counts as not deleted.
            if (event.getDeleted() != null && event.getDeleted()) {
                continue;
            }
            // As host, an event is listed while it has not reached its finish.
            if (event.getHost().getUserId().equals(User.currentUser().userId)) {
                if (!TripUtils.hasReachedFinish(event.getId())) {
                    ongoingEventIds.add(event.getId());
                }
            } else {
                // As a non-host, the event needs this user's participant row with state Joined or
                // Invited, and it must not have reached its finish; no row means the event is left
                // out.
                Participant myParticipant = VDDbHelper.getParticipantDao().queryBuilder()
                        .where(ParticipantDao.Properties.EventId.eq(event.getId()), ParticipantDao.Properties.UserId.eq(User.currentUser().userId)).unique();
                if (myParticipant != null) {
                    if (myParticipant.getState().equals(ParticipantState.Joined.name()) || myParticipant.getState().equals(ParticipantState.Invited.name())) {
                        if (!TripUtils.hasReachedFinish(event.getId())) {
                            ongoingEventIds.add(event.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Opened after a sign-up intent, with an action asking the editor to update the profile.
     */
    private void openEditProfile() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.setAction("co.alreza.app.ACTION_UPDATE_PROFILE");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.rule_left_slide_in, R.anim.rule_left_slide_out);
    }
}
