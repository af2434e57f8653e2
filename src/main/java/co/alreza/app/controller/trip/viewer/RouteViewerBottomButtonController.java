/*
 * Sets the visibility of the route viewer's start, select and back-to-ride buttons from the mode
 * string and the active workout. bindViews must run before refreshState, which recomputes both
 * flags on every call.
 */
package co.alreza.app.controller.trip.viewer;

import android.view.View;
import android.widget.Button;

import co.alreza.app.R;
import co.alreza.app.model.manager.WorkoutManager;

public class RouteViewerBottomButtonController {

    private Button actionButton;
    private Button selectButton;
    private Button backToRideButton;
    private View rootView;
    private String mode;
    private String routeId;
    private boolean isSelectionMode;
    private boolean isRiding;

    public RouteViewerBottomButtonController(View rootView,String routeId,String mode){
        this.rootView = rootView;
        this.routeId = routeId;
        this.mode = mode;
    }

    protected void bindViews(){
        actionButton = (Button) rootView.findViewById(R.id.start_button);
        selectButton = (Button) rootView.findViewById(R.id.select_button);
        backToRideButton = (Button) rootView.findViewById(R.id.back_to_ride_button);
    }

    protected void refreshState(){
        // Riding needs an active workout whose route id equals this one.
        isRiding =  WorkoutManager.getInstance().getWorkout() != null && routeId.equals(WorkoutManager.getInstance().getRouteId());
        isSelectionMode = "selection".equals(mode);

        // The whole bar is made visible on every refresh.
        rootView.setVisibility(View.VISIBLE);
        // Start hides in selection mode or while riding. Riding in selection mode shows both
        // select and back-to-ride.
        actionButton.setVisibility(isSelectionMode || isRiding?View.GONE:View.VISIBLE);
        backToRideButton.setVisibility(isRiding ? View.VISIBLE : View.GONE);
        selectButton.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
    }
}
