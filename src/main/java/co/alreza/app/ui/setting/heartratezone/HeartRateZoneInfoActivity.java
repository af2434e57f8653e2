/*
 * Shows a static explanation of heart rate zones; its only control is the heading's right button,
 * which closes the screen with the close animation.
 */
package co.alreza.app.ui.setting.heartratezone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import co.alreza.app.R;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.ui.custom.HeadingView;

public class HeartRateZoneInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_zone_info);
        initHeadingButton();
    }

    private void initHeadingButton() {
        HeadingView view = (HeadingView) findViewById(R.id.what_is_heart_rate_zone_toolbar);
        // The heading's right button is made visible and given the night background, then used as
        // the close control.
        ImageButton button = view.getHeadingRightButton();
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.bg_heading_button_night);
        // Clicks are delivered to onDebouncedClick rather than onClick, and each one finishes this
        // activity.
        button.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                HeartRateZoneInfoActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        // The close animation replaces the default transition every time this screen finishes.
        super.finish();
        overridePendingTransition(R.anim.close_enter,
                R.anim.close_exit);
    }
}
