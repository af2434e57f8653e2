/*
 * Base fragment whose layout holds its own toolbar. initViews, called with the fragment's inflated
 * view, installs vd_toolbar as the host activity's action bar with the default title hidden. It
 * then caches the title view and the four optional toolbar buttons. Subclasses reach the buttons
 * through the getters, which return null before initViews or when the layout lacks that button.
 */
package co.alreza.app.controller.base;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import co.alreza.app.R;

public abstract class BaseToolbarFragment extends Fragment {
    private Toolbar toolbar;
    private TextView titleView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private Button primaryButton;
    private Button secondaryButton;

    /**
     * The host must be an AppCompatActivity because of the casts. Each fragment that calls this
     * replaces the activity's support action bar with its own toolbar.
     */
    protected void initViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.vd_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        titleView = (TextView) view.findViewById(R.id.toolbar_title);

        leftButton = (ImageButton) view.findViewById(R.id.toolbar_left_button);
        rightButton = (ImageButton) view.findViewById(R.id.toolbar_right_button);

        primaryButton = (Button) view.findViewById(R.id.toolbar_primary_button);
        secondaryButton = (Button) view.findViewById(R.id.toolbar_secondary_button);
    }

    /**
     * Silently ignored before initViews or when the layout has no toolbar_title.
     */
    protected void setTitle(String title){
        if (titleView != null){
            titleView.setText(title);
        }
    }

    public ImageButton getLeftButton() {
        return leftButton;
    }

    public ImageButton getRightButton() {
        return rightButton;
    }

    public Button getPrimaryButton() {
        return primaryButton;
    }

    public Button getSecondaryButton() {
        return secondaryButton;
    }
}
