/*
 * Hosts a SensorFragment in the shared fragment-container layout, under a toolbar titled with the
 * sensor string.
 */
package co.alreza.app.ui.dashboard.sensor;

import android.os.Bundle;
import android.support.annotation.Nullable;

import co.alreza.app.R;
import co.alreza.app.controller.base.BaseToolbarActivity;

public class SensorActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            SensorFragment fragment = SensorFragment.newInstance();

            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }

        setUpToolbar();
        setTitleText(getString(R.string.sensor));
    }
}
