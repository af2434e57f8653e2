/*
 * Shows the user's maximum heart rate and five heart-rate zones derived from it. The user can edit
 * the maximum through a single-value picker or open an explanation screen. The maximum is read
 * from and saved to the current user, and every change rewrites the maximum text and recomputes
 * all five zone ranges.
 */
package co.alreza.app.ui.setting.heartratezone;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.controller.base.numberPicker.OnValueSetListener;
import co.alreza.app.controller.base.numberPicker.SinglePickerFragment;
import co.alreza.app.model.container.PickerValues;
import co.alreza.app.model.jsonmodel.User;

public class HeartRateZoneActivity extends AppCompatActivity {

    private TextView maxHeartRateText;
    private TextView zone5Text;
    private TextView zone4Text;
    private TextView zone3Text;
    private TextView zone2Text;
    private TextView zone1Text;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_zone);
        initToolbar();
        // Views must be found before showMaxHeartRate and updateZoneTexts write into them.
        initViews();
        showMaxHeartRate();
        updateZoneTexts();
    }

    private void showMaxHeartRate(){
        int userMax = User.currentUser().getMaxHeartRate();
        maxHeartRateText.setText(String.valueOf(userMax));
    }

    private void initViews() {
        maxHeartRateText = (TextView) findViewById(R.id.max_heart_rate_text_view);
        zone5Text = (TextView) findViewById(R.id.zone5_text_view);
        zone4Text = (TextView) findViewById(R.id.zone4_text_view);
        zone3Text = (TextView) findViewById(R.id.zone3_text_view);
        zone2Text = (TextView) findViewById(R.id.zone2_text_view);
        zone1Text = (TextView) findViewById(R.id.zone1_text_view);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.event_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void onWhatIsHeartRateZoneClick(View view) {
        Intent intent = new Intent(this, HeartRateZoneInfoActivity.class);
        // Uses the same flags and open animation as the settings screen, so an existing info
        // screen in the task is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter,
                R.anim.open_exit);
    }

    public void onHeartRateZoneEditClick(View view) {
        showEditPicker();
    }

    private void showEditPicker() {
        int userMax = User.currentUser().getMaxHeartRate();
        SinglePickerFragment fragment = SinglePickerFragment.newInstance(R.string.dialog_title_max_heart_rate,
                new PickerValues(userMax, 199, 100), new OnValueSetListener() {
            @Override
            public void onValueSet(int... values) {
                // Only the first picked value is used; the text, the stored user and the zone
                // ranges are updated together.
                int max = values[0];
                maxHeartRateText.setText(String.valueOf(max));
                User.currentUser().setMaxHeartRate(max);
                // The dirty flag is set before save so the saved record carries it.
                User.currentUser().dirty = true;
                User.currentUser().save();
                updateZoneTexts();
            }
        });
        // The tag identifies the picker in the fragment manager.
        fragment.show(getSupportFragmentManager(), "picker_dialog");
    }

    private void updateZoneTexts() {
        int userMax = User.currentUser().getMaxHeartRate();
        // Worked example with a maximum of 180: zone 5 is 171-180, zone 4 is 158-171, zone 3 is
        // 139-158, zone 2 is 117-139 and zone 1 is 90-117. Math.round rounds halves up, and each
        // zone's upper end is the next zone's lower bound, so neighbouring zones share one value.
        double max = userMax;
        // Lower bound of each zone as a fraction of the maximum heart rate
        int zone5Min = (int) Math.round(max * 0.95);
        int zone4Min = (int) Math.round(max * 0.88);
        int zone3Min = (int) Math.round(max * 0.77);
        int zone2Min = (int) Math.round(max * 0.65);
        int zone1Min = (int) Math.round(max * 0.5);
        // The unit label from resources is appended to every range.
        String bpmText = getResources().getString(R.string.unit_bpm);

        zone5Text.setText(zone5Min + "-" + userMax + " " + bpmText);
        zone4Text.setText(zone4Min + "-" + zone5Min + " " + bpmText);
        zone3Text.setText(zone3Min + "-" + zone4Min + " " + bpmText);
        zone2Text.setText(zone2Min + "-" + zone3Min + " " + bpmText);
        zone1Text.setText(zone1Min + "-" + zone2Min + " " + bpmText);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.close_enter,
                R.anim.close_exit);
    }

    /**
     * Closes through finish, so the close animation plays.
     */
    public void onNavigationButtonClick(View view) {
        finish();
    }
}
