/*
 * Base screen that gives subclasses a toolbar with a left and right text button, a left and right
 * image button and a custom title. Debounced clicks on each button are forwarded to an overridable
 * hook that does nothing by default. A subclass must set a content view containing the toolbar and
 * then call `setupToolbar`, because `setToolbarTitle`, `applyColors` and the getters use the
 * fields it fills. Touches that reach the window's root view also hide the soft keyboard.
 */
package co.alreza.app.controller.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.OnDebounceClickListener;

public abstract class TwoButtonToolbarActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed from onCreate so every subclass screen gets the keyboard-hiding behavior
        // without calling it itself.
        hideKeyboardOnTouch(this);
    }

    /**
     * Call after setContentView; until this runs, every toolbar field is null and the title, color
     * and getter methods would fail.
     */
    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is turned off because the layout's own title view shows the text
            // instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        titleView = (TextView) findViewById(R.id.app_toolbar_title);
        rightButton = (Button) toolbar.findViewById(R.id.app_toolbar_button_right);
        leftButton = (Button) toolbar.findViewById(R.id.app_toolbar_button_left);
        leftImageButton = (ImageButton) toolbar.findViewById(R.id.app_toolbar_image_button_left);
        rightImageButton = (ImageButton) toolbar.findViewById(R.id.app_toolbar_image_button_right);

        // Image buttons start hidden; a subclass shows the ones it needs through the getters.
        leftImageButton.setVisibility(View.GONE);
        rightImageButton.setVisibility(View.GONE);

        rightButton.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                onToolBarRightButtonClick();
            }
        });

        leftButton.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                onToolBarLeftButtonClick();
            }
        });

        leftImageButton.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                onToolBarLeftImageButtonClick();
            }
        });

        rightImageButton.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                onToolBarRightImageButtonClick();
            }
        });

        ActivityUtils.applyElevation(toolbar, this);
    }

    public void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    /**
     * No-op hooks; a subclass overrides only the buttons it uses, and taps on the others do
     * nothing.
     */
    protected void onToolBarRightButtonClick() {}
    protected void onToolBarLeftButtonClick() {}
    protected void onToolBarLeftImageButtonClick() {}
    protected void onToolBarRightImageButtonClick() {}


    @SuppressWarnings("unused")
    public Button getLeftButton() {
        return leftButton;
    }

    @SuppressWarnings("unused")
    public Button getRightButton() {
        return rightButton;
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public ImageButton getRightImageButton() {
        return rightImageButton;
    }

    /**
     * Recolors the toolbar, both text buttons and the title; the image buttons keep their colors,
     * and setupToolbar must have run first.
     */
    public void applyColors() {
        int textColor = ContextCompat.getColor(this, R.color.text_primary);
        int backgroundColor = ContextCompat.getColor(this, R.color.app_black);
        toolbar.setBackgroundColor(backgroundColor);
        leftButton.setTextColor(textColor);
        rightButton.setTextColor(textColor);
        titleView.setTextColor(textColor);
        titleView.setBackgroundColor(backgroundColor);
    }

    protected void hideKeyboardOnTouch(final Activity activity) {
        getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ActivityUtils.hideKeyboard(activity);
                // Returning false leaves the touch unconsumed, so normal touch handling carries on
                // after the keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * Closes the screen through the shared helper rather than a bare finish(), so the exit runs
     * that helper's transition.
     */
    public void closeScreen() {
        ActivityUtils.finishWithTransition(this);
    }
}
