/*
 * Shows the settings screen: a list of rows for heart rate zones, units, sensors, feedback,
 * sync/logout or login, version and blocked users. Each row either opens another activity or calls
 * the presenter. The activity is the view for CommonSettingPresenter: on every resume it asks the
 * presenter for units, version and login state, and the presenter answers through the show
 * callbacks. Logging out starts at a confirmation dialog and moves to a loading dialog. It ends
 * when a UserLogoutEvent arrives on the event bus, which clears the task and opens the launch
 * screen.
 */
package co.alreza.app.ui.profile.commonsetting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.controller.base.TwoButtonToolbarActivity;
import co.alreza.app.model.event.UserLogoutEvent;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;
import co.alreza.app.ui.dashboard.sensor.SensorActivity;
import co.alreza.app.ui.launch.LaunchActivity;
import co.alreza.app.ui.profile.BlockedUserActivity;
import co.alreza.app.ui.setting.heartratezone.HeartRateZoneActivity;
import co.alreza.bluetooth.types.UnitType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommonSettingActivity extends TwoButtonToolbarActivity implements View.OnClickListener,
        CommonSettingContract.View {

    /**
     * Created by showLoading on first use and reused for every later show or dismiss.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set only by showLogoutDialog, and onSyncComplete dismisses it, so the dialog must have been
     * shown before that callback runs.
     */
    private VDAlertDialog logoutDialog;
    private CommonSettingContract.Presenter presenter;
    private View heartRateRow;
    /**
     * Right-hand text of the units row, rewritten by showUnits whenever the unit preference is
     * read or cycled.
     */
    private TextView unitsText;
    private TextView versionText;
    private View sensorRow;
    private View feedbackRow;
    /**
     * Exactly one of syncRow and loginRow is visible at a time; showSyncRow and showLoginRow
     * switch between them.
     */
    private View syncRow;
    private View loginRow;
    private View blockedRow;

    /**
     * Runs on the main thread because it touches dialogs and starts activities. The activity is
     * registered from onCreate until onDestroy, so a logout that finishes while this screen is in
     * the background still lands here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogout(UserLogoutEvent event) {
        showLoading(false);
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so Back from the launch screen does not lead back into these screens.
        finishAffinity();
        openLaunchActivity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_setting);
        // The row views found here and the presenter created below are both used by
        // refreshSettings in onResume, which always runs after onCreate.
        initViews();
        setupToolbar();
        initPresenter();
        // Registration spans the whole life of the activity, not only the time it is visible.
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
        // Rereads units, version and login state each time the screen returns to the foreground,
        // so a change made on a screen opened from here, such as logging in, shows up on return.
        refreshSettings();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setToolbarTitle(getString(R.string.title_settings));
        // Only the right button is used. It is labelled as a done button, and tapping it finishes
        // the screen.
        getLeftButton().setVisibility(View.GONE);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(getString(R.string.done_button));
    }

    @Override
    protected void onToolBarRightButtonClick() {
        finish();
    }

    private void initPresenter() {
        presenter = new CommonSettingPresenter(this);
        presenter.start();
    }

    private void refreshSettings() {
        presenter.updateUnits();
        presenter.showVersion();
        presenter.updateLoginState();
    }

    private void sendFeedbackEmail() {
        // The address comes from a string resource and is wrapped as a mailto URI; ACTION_SENDTO
        // with a mailto URI is handled only by apps that send email.
        Uri uri = Uri.parse(String.format("mailto:%s", getString(R.string.feedback_email)));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, buildFeedbackBody());

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // No mail client installed: fall back to the contact web page
            Intent emailIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.cyclingapp.example/contact/"));
            startActivity(emailIntent);
        }
    }

    /**
     * Builds the mail body as six CRLF pairs followed by labelled lines. These hold the device
     * model, the Android SDK level as a number (for example 23) and the app version string, with
     * each label taken from resources.
     */
    private String buildFeedbackBody() {
        return "\r\n\r\n\r\n\r\n\r\n\r\n"
                + getString(R.string.feedback_device_label)
                + Build.MODEL + "\r\n"
                + getString(R.string.feedback_os_label)
                + Build.VERSION.SDK_INT + "\r\n"
                + getString(R.string.feedback_app_version_label)
                + "2.0.0.5";
    }

    @Override
    public void showUnits(UnitType type) {
        // Any value other than METRIC or IMPERIAL, including AUTO and null, shows the auto label.
        if (type == UnitType.METRIC) {
            unitsText.setText(R.string.units_metric);
        } else if (type == UnitType.IMPERIAL) {
            unitsText.setText(R.string.units_imperial);
        } else {
            unitsText.setText(R.string.units_auto);
        }
    }

    @Override
    public void showVersion(String version) {
        versionText.setText(version);
    }

    @Override
    public void showLogoutDialog(View.OnClickListener listener) {
        // A new dialog is built on each call and replaces the field. The positive button runs the
        // presenter's listener, and the negative button only closes the dialog because its
        // listener is null.
        logoutDialog = new VDAlertDialog(this);
        logoutDialog.setTitle(getString(R.string.setting_sync_logout_title))
                .setMessage(getString(R.string.logout_message))
                .setPositiveButton(getString(R.string.logout_confirm), listener)
                .setNegativeButton(getString(R.string.cancel_button), null)
                .show();
    }

    @Override
    public void onSyncComplete() {
        // Called from the positive button right after logout starts, not when it ends. The loading
        // dialog stays up until onUserLogout hides it.
        logoutDialog.dismiss();
        showLoading(true);
    }

    public void openHeartRateZone() {
        Intent intent = new Intent(this, HeartRateZoneActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task and
        // clears the activities above it, instead of stacking a second copy. Every screen opened
        // from here uses the same flags and open animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter,
                R.anim.open_exit);
    }

    @Override
    public void showSyncRow() {
        syncRow.setVisibility(View.VISIBLE);
        loginRow.setVisibility(View.GONE);
    }

    @Override
    public void showLoginRow() {
        syncRow.setVisibility(View.GONE);
        loginRow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Switches on the row container ids set up in initViews. The version row gets no listener,
        // so it never reaches this switch.
        switch (v.getId()) {
            case R.id.common_setting_heart_rate:
                openHeartRateZone();
                break;
            case R.id.common_setting_units:
                presenter.toggleUnits();
                break;
            case R.id.common_setting_sensors:
                openSensorActivity();
                break;
            case R.id.common_setting_feedback:
                sendFeedbackEmail();
                break;
            case R.id.common_setting_sync:
                presenter.onSyncClick();
                break;
            // The login row is visible only for guest users, as decided by the presenter's
            // updateLoginState.
            case R.id.common_setting_login:
                openLaunchActivity();
                break;
            case R.id.common_setting_blocked_users:
                openBlockedUsers();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // Each init method finds a row by id and sets its left label in the row's shared row_text
        // view. Every row except the version row also registers this activity as its click
        // listener.
        initHeartRateRow();
        initUnitsRow();
        initSensorRow();
        initFeedbackRow();
        initSyncRow();
        initLoginRow();
        initVersionRow();
        initBlockedRow();
    }

    private void initHeartRateRow() {
        heartRateRow = findViewById(R.id.common_setting_heart_rate);
        TextView leftText = (TextView) heartRateRow.findViewById(R.id.row_text);
        leftText.setText(R.string.setting_heart_rate);
        heartRateRow.setOnClickListener(this);
    }

    private void initUnitsRow() {
        View unitsRow = findViewById(R.id.common_setting_units);
        // The units row also has a right_text_view, which holds the current unit label.
        unitsText = (TextView) unitsRow.findViewById(R.id.right_text_view);
        TextView leftText = (TextView) findViewById(R.id.common_setting_units)
                .findViewById(R.id.row_text);
        leftText.setText(R.string.setting_units);
        unitsRow.setOnClickListener(this);
    }

    private void initSensorRow() {
        sensorRow = findViewById(R.id.common_setting_sensors);
        TextView leftText = (TextView) sensorRow.findViewById(R.id.row_text);
        leftText.setText(R.string.setting_sensors);
        sensorRow.setOnClickListener(this);
    }

    private void initFeedbackRow() {
        feedbackRow = findViewById(R.id.common_setting_feedback);
        TextView leftText = (TextView) feedbackRow.findViewById(R.id.row_text);
        leftText.setText(R.string.setting_feedback);
        feedbackRow.setOnClickListener(this);
    }

    private void initSyncRow() {
        syncRow = findViewById(R.id.common_setting_sync);
        TextView leftText = (TextView) syncRow.findViewById(R.id.row_text);
        leftText.setText(R.string.setting_sync_logout_title);
        syncRow.setOnClickListener(this);
    }

    private void initLoginRow() {
        loginRow = findViewById(R.id.common_setting_login);
        TextView leftText = (TextView) loginRow.findViewById(R.id.row_text);
        leftText.setText(R.string.setting_login);
        loginRow.setOnClickListener(this);
    }

    private void initVersionRow() {
        TextView leftText = (TextView) findViewById(R.id.common_setting_version)
                .findViewById(R.id.row_text);
        leftText.setText(R.string.setting_version);
        // The version row shows the version in its right text, filled in by showVersion, and it
        // never gets a click listener.
        versionText = (TextView) findViewById(R.id.common_setting_version)
                .findViewById(R.id.right_text_view);
    }

    private void initBlockedRow() {
        blockedRow = findViewById(R.id.common_setting_blocked_users);
        TextView leftText = (TextView) blockedRow.findViewById(R.id.row_text);
        leftText.setText(R.string.setting_blocked_users);
        blockedRow.setOnClickListener(this);
    }

    private void showLoading(boolean isLoading) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);

        // Changes the dialog only when its state differs from the requested one, so repeated calls
        // with the same flag do nothing.
        if (!isLoading && loadingDialog.isShowing())
            loadingDialog.dismiss();
        else if (isLoading && !loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void openLaunchActivity() {
        Intent intent = new Intent(this, LaunchActivity.class);
        // When called from onUserLogout, this start follows finishAffinity, so the launch screen
        // opens in place of the closed ones.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter,
                R.anim.open_exit);
    }

    private void openSensorActivity() {
        Intent intent = new Intent(this, SensorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter,
                R.anim.open_exit);
    }

    private void openBlockedUsers() {
        Intent intent = new Intent(this, BlockedUserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter,
                R.anim.open_exit);
    }

    @Override
    public void finish() {
        // Overridden so that finishing this screen, including through the Done button, plays the
        // close animation instead of the default one.
        super.finish();
        overridePendingTransition(R.anim.close_enter,
                R.anim.close_exit);
    }
}
