package co.alreza.app.ui.workout.riding;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.model.manager.WorkoutManager;

/**
 * Shows the ride screen's action buttons that fit the page and the workout state. The map button
 * is on the data page and the back button on the map page. Stop is offered only while paused, and
 * the close button only while no workout is running. The action button is selected while riding.
 */
public class RideActionPresenter {

    private View actionButton;
    private TextView mapButton;
    private View backButton;
    private TextView stopButton;
    private View closeButton;

    private boolean mapPageShown;
    private WorkoutState state;

    public RideActionPresenter(View root) {
        actionButton = root.findViewById(R.id.ib_ride_action);
        mapButton = (TextView) root.findViewById(R.id.btn_ride_map);
        backButton = root.findViewById(R.id.ib_ride_back);
        stopButton = (TextView) root.findViewById(R.id.btn_ride_stop);
        closeButton = root.findViewById(R.id.ib_ride_close);

        // State callbacks that came before this presenter existed are not repeated.
        updateState(WorkoutManager.getInstance().getState());
    }

    public void applyDayMode() {
        mapButton.setTextColor(ContextCompat.getColor(mapButton.getContext(), R.color.dark));
        stopButton.setTextColor(ContextCompat.getColor(stopButton.getContext(), R.color.dark));
    }

    public void applyNightMode() {
        mapButton.setTextColor(ContextCompat.getColor(mapButton.getContext(), R.color.light));
        stopButton.setTextColor(ContextCompat.getColor(stopButton.getContext(), R.color.light));
    }

    public void showDataPageActions() {
        mapPageShown = false;
        refresh();
    }

    public void showMapPageActions() {
        mapPageShown = true;
        refresh();
    }

    public void updateState(WorkoutState state) {
        this.state = state;
        refresh();
    }

    private void refresh() {
        mapButton.setVisibility(mapPageShown ? View.GONE : View.VISIBLE);
        backButton.setVisibility(mapPageShown ? View.VISIBLE : View.GONE);
        stopButton.setVisibility(state == WorkoutState.PAUSE || state == WorkoutState.AUTO_PAUSE ? View.VISIBLE : View.INVISIBLE);
        closeButton.setVisibility(state == WorkoutState.STOP ? View.VISIBLE : View.GONE);
        actionButton.setSelected(state == WorkoutState.RIDING);
    }
}
