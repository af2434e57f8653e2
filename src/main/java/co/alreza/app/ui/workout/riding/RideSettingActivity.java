/*
 * Settings screen shown over a ride that toggles night mode, voice alerts and keep-screen-on,
 * writing each change straight to Preferences. onCreate looks up the views, wires the heading's
 * close button, loads the switches from Preferences and then paints the day or night theme. After
 * that only onCheckedChanged writes preferences, and the night-mode switch also repaints this
 * screen at once. Keep-screen-on is stored inverted as the auto-dim flag, and RidingActivity
 * rereads both values when it resumes.
 */
package co.alreza.app.ui.workout.riding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.model.enumtype.DisplayMode;
import co.alreza.app.ui.custom.HeadingView;

public class RideSettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private HeadingView headingView;
    private View backgroundView;
    private TextView titleView;
    private TextView distanceView;
    private TextView timeView;
    /**
     * The four divider lines, recoloured together by both theme methods.
     */
    private View[] dividerViews;
    private Switch nightModeSwitch;
    private Switch voiceAlertSwitch;
    private Switch keepScreenOnSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_setting);

        backgroundView = findViewById(R.id.parent_view);
        titleView = (TextView) findViewById(R.id.ds_item_title);
        timeView = (TextView) findViewById(R.id.ds_ride_setting_duration);
        distanceView = (TextView) findViewById(R.id.ds_ride_setting_distance);
        dividerViews = new View[] {
            findViewById(R.id.ds_v_divider),
            findViewById(R.id.ds_v_second_divider),
            findViewById(R.id.ds_v_third_divider),
            findViewById(R.id.ds_v_fourth_divider)
        };

        // setupHeading must run before applyTheme, since both theme methods dereference
        // headingView and only setupHeading assigns it.
        setupHeading();
        initSwitches();
        applyTheme();
    }

    private void applyTheme() {
        if (Preferences.getDisplayMode() == DisplayMode.DAY) {
            applyDayTheme();
        } else {
            applyNightTheme();
        }
    }

    private void setupHeading() {
        headingView = (HeadingView) findViewById(R.id.v_heading);
        ImageButton rightButton = headingView.getHeadingRightButton();
        rightButton.setVisibility(View.VISIBLE);
        // The button shows no icon; its look comes only from the background drawable, which the
        // theme methods swap between day and night.
        rightButton.setImageResource(android.R.color.transparent);
        rightButton.setBackgroundResource(R.drawable.bg_heading_button_day);
        rightButton.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
    }

    private void initSwitches() {
        nightModeSwitch = (Switch) findViewById(R.id.sw_activate_night_mode);
        voiceAlertSwitch = (Switch) findViewById(R.id.sw_activate_voice_alert);
        keepScreenOnSwitch = (Switch) findViewById(R.id.sw_keep_screen_on);

        // Checked states are set before the listeners below are attached, so loading them does not
        // call onCheckedChanged, write the same values back or repaint the screen.
        voiceAlertSwitch.setChecked(Preferences.isVoiceAlertEnabled());
        // Keep-screen-on is the inverse of auto-dim: auto-dim false shows the switch as on.
        keepScreenOnSwitch.setChecked(!Preferences.getAutoDimEnabled());
        nightModeSwitch.setChecked(Preferences.getDisplayMode() == DisplayMode.NIGHT);

        nightModeSwitch.setOnCheckedChangeListener(this);
        voiceAlertSwitch.setOnCheckedChangeListener(this);
        keepScreenOnSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on view id because this one listener serves all three switches.
        switch (buttonView.getId()) {
            case R.id.sw_activate_night_mode:
                if (isChecked) {
                    // The preference is written before repainting; RidingActivity picks up the new
                    // mode in its onResume once this screen closes.
                    Preferences.setDisplayMode(DisplayMode.NIGHT);
                    applyNightTheme();
                } else {
                    Preferences.setDisplayMode(DisplayMode.DAY);
                    applyDayTheme();
                }
                break;
            case R.id.sw_activate_voice_alert:
                Preferences.setVoiceAlertEnabled(isChecked);
                break;
            case R.id.sw_keep_screen_on:
                // Stored inverted again: turning keep-screen-on on saves auto-dim as false, which
                // RidingActivity.onResume turns into FLAG_KEEP_SCREEN_ON.
                Preferences.setAutoDimEnabled(!isChecked);
                break;
        }
    }

    /**
     * Day palette: light background, dark text, the day button background and light dividers. Each
     * view touched here has a counterpart in applyNightTheme, so a view added to one method must
     * be added to the other.
     */
    private void applyDayTheme() {
        backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.light));

        titleView.setTextColor(ContextCompat.getColor(this, R.color.dark));
        distanceView.setTextColor(ContextCompat.getColor(this, R.color.dark));
        timeView.setTextColor(ContextCompat.getColor(this, R.color.dark));
        headingView.setHeadingTextColor(ContextCompat.getColor(this, R.color.dark));

        headingView.getHeadingRightButton().setBackgroundResource(R.drawable.bg_heading_button_day);

        for (View view : dividerViews) {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.divider_light));
        }
    }

    private void applyNightTheme() {
        backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.dark));

        titleView.setTextColor(ContextCompat.getColor(this, R.color.light));
        distanceView.setTextColor(ContextCompat.getColor(this, R.color.light));
        timeView.setTextColor(ContextCompat.getColor(this, R.color.light));
        headingView.setHeadingTextColor(ContextCompat.getColor(this, R.color.light));

        headingView.getHeadingRightButton().setBackgroundResource(R.drawable.bg_heading_button_night);

        for (View view : dividerViews) {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.placeholder_bg));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so this close animation replaces the default exit transition
        // on every close, including the one from the heading button.
        overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
    }
}
