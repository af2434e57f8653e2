/*
 * Runs one ride page of seven display rows, each row bound to a DisplaySetting whose type comes
 * from Preferences under that row's display key. Views are looked up in onCreateView, settings are
 * bound in onActivityCreated and again on every onResume, and they are unbound in onStop. A row
 * tap reports the row's key to the host activity through RidingActivityListener. The value and
 * unit text views of all rows feed a RidePauseValueAnimator, which updateForWorkoutState starts or
 * stops; onResume recolors everything for the day or night mode stored in Preferences.
 */
package co.alreza.app.ui.workout.riding;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.model.customdisplay.DisplaySetting;
import co.alreza.app.model.enumtype.DisplayMode;
import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.model.manager.WorkoutManager;

public class DataPageFragment extends Fragment {
    public static String TAG = "DataPageFragment";

    /**
     * Slot i of rowViews, displayKeys and displaySettings all describe the same row.
     */
    private View[] rowViews = new View[7];
    private DisplaySetting[] displaySettings;
    private int[] displayKeys = new int[7];
    private RidingActivityListener listener;
    private View rootView;
    private View[] indicatorViews = new View[7];
    private RidePauseValueAnimator pauseAnimator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_page, container, false);
        // Rows and their keys are set here, so rowViews is filled before onActivityCreated reads
        // it.
        initIndicators();
        initRows();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Two slots per row: row i puts its value view at index 2i and its unit view at 2i+1, so
        // row 3 fills slots 6 and 7 of the fourteen.
        TextView[] displayTextViews = new TextView[rowViews.length * 2];
        for (int i = 0; i < rowViews.length; i++) {
            displayTextViews[i * 2] = (TextView) rowViews[i].findViewById(R.id.tv_display_value);
            displayTextViews[i * 2 + 1] = (TextView) rowViews[i].findViewById(R.id.tv_display_unit);
        }
        loadDisplaySettings();
        // The animator is built here, and onResume, which applies the theme through it, runs only
        // after this, so pauseAnimator is set before any theme call.
        pauseAnimator = new RidePauseValueAnimator(displayTextViews, getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        loadDisplaySettings();
        applyThemeFromPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();

        releaseDisplaySettings();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Holds the host as RidingActivityListener when it implements that interface; a failed
            // cast is swallowed and the field keeps its earlier value.
            listener = (RidingActivityListener) context;
        } catch (ClassCastException e) {}
    }

    private void initRows() {

        rowViews[0] = rootView.findViewById(R.id.vg_display_0);
        rowViews[1] = rootView.findViewById(R.id.vg_display_1);
        rowViews[2] = rootView.findViewById(R.id.vg_display_2);
        rowViews[3] = rootView.findViewById(R.id.vg_display_3);
        rowViews[4] = rootView.findViewById(R.id.vg_display_4);
        rowViews[5] = rootView.findViewById(R.id.vg_display_5);
        rowViews[6] = rootView.findViewById(R.id.vg_display_6);

        // event rides use their own set of display keys
        if (WorkoutManager.getInstance().getRideType().equals("event")) {
            displayKeys[0] = 12;
            displayKeys[1] = 13;
            displayKeys[2] = 14;
            displayKeys[3] = 15;
            displayKeys[4] = 16;
            displayKeys[5] = 17;
            displayKeys[6] = 18;
        } else {
            displayKeys[0] = 0;
            displayKeys[1] = 1;
            displayKeys[2] = 2;
            displayKeys[3] = 3;
            displayKeys[4] = 4;
            displayKeys[5] = 5;
            displayKeys[6] = 6;
        }

        for (int i = 0; i < rowViews.length; i++) {
            rowViews[i].setOnClickListener(rowClickListener);
            // The tag carries the key, not the row index, so a tap on row 2 of an event ride
            // reports 14.
            rowViews[i].setTag(displayKeys[i]);
        }

    }

    private void initIndicators() {
        indicatorViews = new View[7];
        indicatorViews[0] = rootView.findViewById(R.id.ind_data_page0);
        indicatorViews[1] = rootView.findViewById(R.id.ind_data_page1);
        indicatorViews[2] = rootView.findViewById(R.id.ind_data_page2);
        indicatorViews[3] = rootView.findViewById(R.id.ind_data_page3);
        indicatorViews[4] = rootView.findViewById(R.id.ind_data_page4);
        indicatorViews[5] = rootView.findViewById(R.id.ind_data_page5);
        indicatorViews[6] = rootView.findViewById(R.id.ind_data_page6);
    }

    /**
     * Rebuilds every setting from the current preferences, so a display type changed elsewhere
     * shows up when the user returns to this fragment.
     */
    private void loadDisplaySettings() {
        if (displaySettings == null)
            displaySettings = new DisplaySetting[7];
        for (int i = 0; i < displaySettings.length; i++) {
            // A setting still bound from the load in onActivityCreated is let go before it is
            // replaced; one already let go in onStop takes the second unbind harmlessly.
            if (displaySettings[i] != null) displaySettings[i].unbind();
            displaySettings[i] = new DisplaySetting(Preferences.getDisplayType(displayKeys[i]), 0);
            displaySettings[i].bind(rowViews[i]);
        }

        // Every reload, including the one in each onResume, ends by calling onPauseRequested on
        // the host.
        listener.onPauseRequested();
    }

    private void releaseDisplaySettings() {
        // Unbinds without clearing the array; the next loadDisplaySettings replaces each entry.
        for (DisplaySetting displaySetting : displaySettings)
            displaySetting.unbind();
    }

    // Display Mode
    private void applyDayTheme() {
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryLight));
        for (View row : rowViews) {
            ((TextView) row.findViewById(R.id.tv_display_value)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            ((TextView) row.findViewById(R.id.tv_display_unit)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        for (View indicator : indicatorViews)
            indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pdc_tint0));

        // The animator is given the day palette first, and refreshColors then runs on it.
        pauseAnimator.applyDayColors();
        pauseAnimator.refreshColors();
    }

    private void applyNightTheme() {
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.riding_bg_night));
        for (View row : rowViews) {
            ((TextView) row.findViewById(R.id.tv_display_value)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryLight));
            ((TextView) row.findViewById(R.id.tv_display_unit)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryLight));
        }
        for (View indicator : indicatorViews)
            indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pdc_tint1));

        pauseAnimator.applyNightColors();
        pauseAnimator.refreshColors();
    }

    private void applyThemeFromPreferences() {
        DisplayMode displayMode = Preferences.getDisplayMode();
        // Any mode other than DAY falls back to the night theme.
        if (displayMode == DisplayMode.DAY)
            applyDayTheme();
        else
            applyNightTheme();
    }

    // Methods
    public void updateForWorkoutState(WorkoutState state) {
        // Both pause states start the value animation and any other state stops it. This needs
        // onActivityCreated to have run, because pauseAnimator is null before then.
        if (state == WorkoutState.AUTO_PAUSE || state == WorkoutState.PAUSE)
            pauseAnimator.startPauseAnimation();
        else
            pauseAnimator.stopPauseAnimation();
    }

    // Listener
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reports the display key that initRows stored as the row's tag.
            listener.onDisplayContainerSelected((Integer)v.getTag());
        }
    };
}
