/*
 * Base activity for screens with the app toolbar. onCreate installs a touch listener on the
 * window's root view that hides the soft keyboard. setUpToolbar must be called by subclasses after
 * their layout is set, because it looks up vd_toolbar and back_button. It installs the toolbar as
 * the action bar with its title hidden, then wires the back button to onBackPressed.
 */
package co.alreza.app.controller.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.utils.ActivityUtils;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for every subclass, so touching outside text fields always dismisses the keyboard.
        setupTouchHideKeyboard(this);
    }

    /**
     * The default action bar title is hidden. Titles are shown through title_text_view by
     * setTitleText.
     */
    public void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.vd_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        setUpBackButton();
    }

    public void setUpBackButton() {
        // The layout must contain back_button, because the listener is set without a null check.
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.title_text_view)).setText(text);
    }

    protected void setupTouchHideKeyboard(final Activity activity) {
        // Set up touch listener for non-text box views to hide keyboard.
        getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideKeyboard(activity);
                // Returning false leaves the touch unconsumed, so normal handling still happens
                // after the keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * Returns null until setUpToolbar has run.
     */
    protected Toolbar getToolbar() {
        return toolbar;
    }
}
