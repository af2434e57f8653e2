/*
 * Dispatches app start. It starts DeviceConnector, then sends a signed-in user to the dashboard
 * and starts SyncService's download of previous participants. Anyone else goes to the launch
 * screen. Either way this activity finishes itself, and the Appsee session is started with a key
 * decrypted from Config.
 */
package co.alreza.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.alreza.app.R;
import co.alreza.app.Config;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.device.DeviceConnector;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.ui.dashboard.DashboardActivity;
import co.alreza.app.ui.launch.LaunchActivity;

import com.appsee.Appsee;

public class EntryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        DeviceConnector.start();

        if (User.currentUser() != null) {
            navigateToDashboard();
            SyncService.startDownloadPreviousParticipants();
        } else {
            navigateToLaunch();
        }

        // Still runs after navigation, because finish() only schedules this activity's
        // destruction.
        Appsee.start(Utils.decrypt(Config.Keys.APPSEE_KEY.value));
    }

    private void navigateToLaunch() {
        Intent intent = new Intent(this.getApplicationContext(), LaunchActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing launch screen in the task instead of
        // stacking a new one. finish() then removes this entry screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
        finish();
    }

    private void navigateToDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);

        // Extras and action are forwarded so that whatever data started this activity reaches the
        // dashboard.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }

        if (getIntent().getAction() != null) {
            intent.setAction(getIntent().getAction());
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter_alt, R.anim.open_exit_alt);
        finish();
    }
}
