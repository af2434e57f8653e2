/*
 * Ride screen that hosts a two-page pager, with the data page at 0 and the map page at 1, and acts
 * as the view for RidingPresenter. onCreate builds the views and starts the presenter, which reads
 * the pending route or group-ride ids and may report GPS problems. It then creates the auto-start,
 * auto-pause and ride-action presenters, the fragments and the pager, and finally lets the
 * presenter jump to the map. Workout state changes flow from the presenter into
 * onWorkoutStateChanged and out to the action presenter and both fragments. Save, finish-zone and
 * permission results return through onActivityResult, and onDestroy releases what onCreate
 * registered.
 */
package co.alreza.app.ui.workout.riding;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.PermissionUtils;
import co.alreza.app.controller.history.WorkoutReviewActivity;
import co.alreza.app.controller.trip.FinishZoneActivity;
import co.alreza.app.controller.trip.summary.EventSummaryActivity;
import co.alreza.app.controller.workout.SaveConfirmActivity;
import co.alreza.app.model.enumtype.DisplayMode;
import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.model.event.UncaughtExceptionEvent;
import co.alreza.app.model.manager.VDLocationManager;
import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.custom.viewpager.VDViewPager;
import co.alreza.app.ui.workout.customdisplaysetting.CustomizeDisplayActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RidingActivity extends AppCompatActivity implements RidingActivityListener, RidingContract.View {

    private View rootView;
    private ImageButton actionButton;

    /**
     * Created once in initFragments and reused by the pager adapter; both are null until then,
     * which the callbacks check.
     */
    private DataPageFragment dataPageFragment;
    private MapPageFragment mapPageFragment;

    /**
     * Indicator row that showLocationAccuracy shows, hides and recolours according to accuracy.
     */
    private LinearLayout batteryLayout;
    private View batteryIndicator;

    private VDViewPager viewPager;

    private RideActionPresenter rideActionPresenter;
    private AutoStartPresenter autoStartPresenter;
    private AutoPausePresenter autoPausePresenter;
    private RidingContract.Presenter presenter;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUncaughtException(UncaughtExceptionEvent ignored) {
        // Any UncaughtExceptionEvent posted on the bus closes this activity and every activity
        // below it in the task that shares its affinity.
        finishAffinity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riding);
        // Registered here and unregistered first in onDestroy, so the subscription spans the whole
        // life of the activity.
        EventBus.getDefault().register(this);
        // Views must exist before the presenter starts, because start() can already call
        // showLocationAccuracy and showLocationDisabledDialog.
        initViews();
        presenter = new RidingPresenter(this);
        // start() must come before initFragments, because it sets the route and group-ride ids
        // that isGroupRide, isRouteRide and getMapTargetId read there.
        presenter.start();
        presenter.resumeWorkout();
        autoStartPresenter = new AutoStartPresenter();
        autoStartPresenter.register();
        // The auto-pause presenter is given the auto-pause banner view; both auto presenters are
        // unregistered again in onDestroy.
        autoPausePresenter = new AutoPausePresenter(findViewById(R.id.ll_auto_pause));
        autoPausePresenter.register();
        // Must exist before initViewPager and onResume, whose page listener and theme methods call
        // it without a null check.
        rideActionPresenter = new RideActionPresenter(rootView);
        initFragments();
        initViewPager();
        // Handed to the presenter only after initFragments has picked the map fragment type.
        presenter.setMapView(mapPageFragment);
        // Runs last because it may call showMapPage, which needs the pager that initViewPager
        // creates.
        presenter.startPendingRide();
    }

    private void initViews() {
        rootView = findViewById(R.id.parent_view);
        batteryLayout = (LinearLayout) findViewById(R.id.ll_battery_indicator);
        batteryIndicator = findViewById(R.id.v_battery_indicator);
        actionButton = (ImageButton) findViewById(R.id.ib_ride_action);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keep-screen-on follows the inverted auto-dim preference. It is reread on every resume so
        // a change made in RideSettingActivity applies on return.
        if (!Preferences.getAutoDimEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The theme is reread for the same reason, since RideSettingActivity can switch it while
        // this screen is paused.
        if (Preferences.getDisplayMode() == DisplayMode.DAY) {
            applyDayTheme();
        } else {
            applyNightTheme();
        }

        // For group rides the overlay is synced with the socket at once instead of waiting for the
        // next status event; a connected socket hides it.
        if (presenter.isGroupRide()) {
            boolean connected = WebSocketManager.getWebSocketManager().isOpen();
            setOverlayHidden(connected);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when the workout is stopped. During a workout it returns
        // from the map page to the data page, and on the data page it does nothing.
        if (presenter.getWorkoutState() == WorkoutState.STOP) {
            finish();
        } else if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.close_enter_alt, R.anim.close_exit_alt);
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: unsubscribes from the bus, lets the presenter release its listeners
        // and wake lock, then unregisters both auto presenters.
        EventBus.getDefault().unregister(this);
        presenter.releaseResources();
        autoStartPresenter.unregister();
        autoPausePresenter.unregister();
        super.onDestroy();
    }

    @Override
    public void onWorkoutStateChanged(WorkoutState state) {
        // The null checks matter because the presenter registers its workout listener in start(),
        // before rideActionPresenter and the fragments exist; isAdded skips fragments not yet
        // attached.
        if (rideActionPresenter != null) {
            rideActionPresenter.updateState(state);
        }

        if (dataPageFragment != null && dataPageFragment.isAdded()) {
            dataPageFragment.updateForWorkoutState(state);
        }

        if (mapPageFragment != null && mapPageFragment.isAdded()) {
            mapPageFragment.updateWorkoutState(state);
        }
    }

    @Override
    public void requestLocationPermission() {
        if (!hasLocationPermission()) {
            PermissionUtils.requestLocationPermission(this);
        }
    }

    @Override
    public void showMapPage() {
        viewPager.setCurrentItem(1);
    }

    private void applyDayTheme() {
        rootView.setBackgroundColor(ContextCompat.getColor(this, R.color.light));
        rideActionPresenter.applyDayMode();
        actionButton.setImageResource(R.drawable.ic_ride_action_day);
    }

    private void applyNightTheme() {
        rootView.setBackgroundColor(ContextCompat.getColor(this, R.color.dark));
        rideActionPresenter.applyNightMode();
        actionButton.setImageResource(R.drawable.ic_ride_action_night);
    }

    @Override
    public void showLocationDisabledDialog() {
        final VDAlertDialog dialog = new VDAlertDialog(RidingActivity.this);
        dialog.setTitle(getString(R.string.location_disabled_title))
              .setMessage(getString(R.string.location_disabled_message))
              .setIcon(R.drawable.ic_dialog_location)
              .setPositiveButton(getString(R.string.settings_button), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                      startActivity(intent);
                      dialog.dismiss();
                  }
              }).show();
    }

    @Override
    public void showLocationAccuracy(int accuracy) {
        // -1 shows the location-off indicator, values up to 20 hide the row, and anything larger
        // shows it with the ok background. For example, 15 hides the row and 35 shows it.
        if (accuracy == -1) {
            batteryLayout.setVisibility(View.VISIBLE);
            batteryIndicator.setBackgroundResource(R.drawable.bg_battery_location_off);
        } else if (accuracy <= 20) {
            batteryLayout.setVisibility(View.INVISIBLE);
        } else {
            batteryLayout.setVisibility(View.VISIBLE);
            batteryIndicator.setBackgroundResource(R.drawable.bg_battery_ok);
        }
    }

    @Override
    public void openFinishZone() {
        Intent intent = new Intent(this, FinishZoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 14 is answered in onActivityResult, where RESULT_OK leads on to the save
        // confirmation.
        startActivityForResult(intent, 14);
        overridePendingTransition(R.anim.open_enter_alt, R.anim.open_exit_alt);
    }

    @Override
    public void showResumeDialog() {
        final VDAlertDialog dialog = new VDAlertDialog(RidingActivity.this);
        dialog.setTitle(getString(R.string.riding_dialog_title));
        dialog.setIcon(R.drawable.ic_dialog_riding);
        dialog.setMessage(getString(R.string.riding_dialog_message));
        dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.startNewWorkout();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void onRideSettingClick(View view) {
        // Opens the ride settings; theme and screen changes made there are applied in onResume on
        // return.
        Intent intent = new Intent(this, RideSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    public void onRideActionClick(View view) {
        presenter.onRideActionClick();
    }

    public void onRideMapClick(View view) {
        showMapPage();
    }

    public void onRideStopClick(View view) {
        openSaveConfirm();
    }

    public void onRideBackClick(View view) {
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is first forwarded to the attached map fragment, whatever the request code.
        if (mapPageFragment != null && mapPageFragment.isAdded()) {
            mapPageFragment.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            // Request 11 comes from openSaveConfirm.
            case 11:
                // Result 1: route and group rides close this screen. A basic ride stays open, with
                // the map reset, a fresh adapter on the pager and the data-page actions shown.
                if (resultCode == 1) {
                    if(presenter.isRouteRide()|| presenter.isGroupRide()) {
                        finish();
                    } else {
                        mapPageFragment.resetMap();
                        viewPager.setAdapter(new RidePageFragmentPagerAdapter(getSupportFragmentManager()));
                        rideActionPresenter.showDataPageActions();
                    }
                } else if (resultCode == 3) {
                    // Result 3 carries the saved workout id and an optional event id. A non-empty
                    // event id opens the event summary instead of the workout review, and the ride
                    // screen closes either way.
                    String workoutId = data.getStringExtra("co.alreza.app.EXTRA_WORKOUT_ID");
                    String eventId = data.getStringExtra("co.alreza.app.EXTRA_EVENT_ID");
                    if (TextUtils.isEmpty(eventId)) {
                        openWorkoutReview(workoutId);
                    } else {
                        openEventSummary(eventId);
                    }
                    finish();
                }
                break;
            // Request 14 is the finish zone; only RESULT_OK moves on to saving.
            case 14:
                if (resultCode == RESULT_OK) {
                    openSaveConfirm();
                }
                break;
            // On RESULT_OK, location updates start here, because the presenter's start() skipped
            // them while permission was missing.
            case PermissionUtils.REQUEST_LOCATION:
                if (resultCode == RESULT_OK) {
                    VDLocationManager.getInstance().startLocationUpdates();
                }
                break;
        }
    }

    @Override
    public void onDisplayContainerSelected(int selectedContainerIndex) {
        // The display layout can be customised while paused, auto-paused or stopped, but not while
        // riding.
        if (presenter.getWorkoutState() != WorkoutState.RIDING) {
            openCustomizeDisplay(selectedContainerIndex);
        }
    }

    @Override
    public void onPauseRequested() {
        // Pause requests are ignored when no workout is running.
        if (presenter.getWorkoutState() != WorkoutState.STOP) {
            presenter.pauseWorkout();
        }
    }

    @Override
    public void requestTrackReload() {
        presenter.loadTrackPoints();
    }

    public void openCustomizeDisplay(int selectedContainerIndex) {
        Intent intent = new Intent(this, CustomizeDisplayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("co.alreza.app.EXTRA_SELECTED_DISPLAY_CONTAINER_INDEX", selectedContainerIndex);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter_alt, R.anim.open_exit_alt);
    }

    private void openWorkoutReview(String workoutId) {
        Intent intent = new Intent(this, WorkoutReviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("co.alreza.app.EXTRA_WORKOUT_ID", workoutId);
        intent.putExtra("co.alreza.app.EXTRA_CHECK_DATA_SYNCED", false);
        intent.putExtra("co.alreza.app.EXTRA_CHECK_GUEST_WORKOUT_THRESHOLD", true);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    private void openSaveConfirm() {
        Intent intent = new Intent(this, SaveConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // getWorkoutId yields an empty string when no workout exists, so the save screen can
        // receive an empty id.
        intent.putExtra("co.alreza.app.EXTRA_WORKOUT_ID", presenter.getWorkoutId());
        startActivityForResult(intent, 11);
        overridePendingTransition(R.anim.open_enter_alt, R.anim.open_exit_alt);
    }

    private void openEventSummary(String eventId) {
        Intent eventIntent = new Intent(this, EventSummaryActivity.class);
        eventIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        eventIntent.putExtra("co.alreza.app.EXTRA_EVENT_ID", eventId);
        eventIntent.putExtra("co.alreza.app.EXTRA_SUMMARY_SHOW_MAP", true);
        startActivity(eventIntent);
        overridePendingTransition(R.anim.open_enter_alt, R.anim.open_exit_alt);
    }

    @Override
    public boolean hasLocationPermission() {
        return PermissionUtils.hasLocationPermission();
    }

    public void onImageFoldRightClick(View view) {
        finish();
    }

    /**
     * The map fragment type is fixed once, checked in this order: group ride, then route ride,
     * else the plain map page. Both special fragments receive the route id from getMapTargetId.
     */
    private void initFragments() {
        dataPageFragment = new DataPageFragment();

        if (presenter.isGroupRide()) {
            mapPageFragment = GroupRideMapFragment.newInstance(presenter.getMapTargetId());
        } else if (presenter.isRouteRide()) {
            mapPageFragment = RouteMapFragment.newInstance(presenter.getMapTargetId());
        } else {
            mapPageFragment = new MapPageFragment();
        }
    }

    private void initViewPager() {
        viewPager = (VDViewPager) findViewById(R.id.vp_ride_page);
        // Swiping is disabled, so the current page changes only through setCurrentItem in
        // showMapPage, onRideBackClick and onBackPressed.
        viewPager.setSwipeEnabled(false);
        viewPager.setAdapter(new RidePageFragmentPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Swaps the ride-action buttons to match the page: data actions on page 0, map
                // actions on any other page.
                if (position == 0) {
                    rideActionPresenter.showDataPageActions();
                } else {
                    rideActionPresenter.showMapPageActions();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    public void setOverlayHidden(boolean hidden) {
        if (hidden) {
            hideOverlay();
        } else {
            showOverlay();
        }
    }

    private void showOverlay() {
        final View overlay = findViewById(R.id.v_overlay);
        // Returns early when the overlay is already visible, so repeated calls do not restart the
        // slide-in.
        if (overlay.getVisibility() == View.VISIBLE) {
            return;
        }
        overlay.setVisibility(View.VISIBLE);

        ScaleAnimation animation = new ScaleAnimation(
                1f, 1f, // No change in x-scale
                0f, 1f, // Scale in from 0 to 1 in y-scale
                ScaleAnimation.ABSOLUTE, 0f, // Pivot x at the left edge
                ScaleAnimation.RELATIVE_TO_SELF, 1f); // Pivot y at the bottom
        animation.setDuration(300); // 300 ms
        overlay.setAnimation(animation);
        animation.start();
    }

    private void hideOverlay() {
        final View overlay = findViewById(R.id.v_overlay);
        // Nothing to do when the overlay is already invisible or gone.
        if (overlay.getVisibility() != View.VISIBLE) {
            return;
        }

        ScaleAnimation animation = new ScaleAnimation(
                1f, 1f, // No change in x-scale
                1f, 0f, // Scale out from 1 to 0 in y-scale
                ScaleAnimation.ABSOLUTE, 0f, // Pivot x at the left edge
                ScaleAnimation.RELATIVE_TO_SELF, 1f); // Pivot y at the bottom
        animation.setDuration(300); // 300 ms
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only when the shrink ends, so it stays visible for the whole
                // 300 ms animation.
                overlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        overlay.startAnimation(animation);
    }

    /**
     * Fixed two-page adapter returning the fragments built in initFragments: 0 is the data page, 1
     * is the map page, and any other position yields null.
     */
    private class RidePageFragmentPagerAdapter extends FragmentPagerAdapter {
        RidePageFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = dataPageFragment;
                    break;
                case 1:
                    fragment = mapPageFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
