/*
 * Base for the value handlers: attach registers with the WorkoutManager singleton, stores the
 * delegate and runs initialize. detach unregisters and drops the delegate. Subclasses override
 * workout callbacks to push formatted text through the delegate, and state changes are forwarded
 * as they are.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.model.enumtype.WorkoutState;
import co.alreza.app.model.manager.AbstractWorkoutManagerListener;
import co.alreza.app.model.manager.WorkoutManager;

public abstract class DisplayValueHandler extends AbstractWorkoutManagerListener {

    protected DisplayValueHandlerDelegate delegate;

    public void attach(DisplayValueHandlerDelegate delegate) {
        WorkoutManager.getInstance().addListener(this);
        // The delegate must be set before initialize, because every subclass initialize writes to
        // it.
        this.delegate = delegate;
        initialize();
    }

    public void detach() {
        WorkoutManager.getInstance().removeListener(this);
        this.delegate = null;
    }

    protected void initialize() {
        // Subclasses that call super get "--" before their own title and values.
        this.delegate.setValue("--");
    }

    @Override
    public void onStateChanged(WorkoutState state) {
        this.delegate.onStateChanged(state);
    }
}
