/*
 * Hosts ProfileFragment for the user id passed in the "co.alreza.app.EXTRA_USER_ID" extra, under a
 * toolbar titled with the profile title, and closes with a slide-down animation.
 */
package co.alreza.app.ui.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;

import co.alreza.app.R;
import co.alreza.app.controller.base.BaseToolbarActivity;

public class ProfileActivity extends BaseToolbarActivity {

    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        userId = getIntent().getStringExtra("co.alreza.app.EXTRA_USER_ID");
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            ProfileFragment fragment = ProfileFragment.newInstance(userId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
        setUpToolbar();
        setTitleText(getString(R.string.title_profile));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_down_out);
    }
}
