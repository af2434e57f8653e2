/*
 * Receiver the value handlers write to: the title from initialize, values as data changes, and
 * workout state changes.
 */
package co.alreza.app.model.customdisplay;

import co.alreza.app.model.enumtype.WorkoutState;

public interface DisplayValueHandlerDelegate {

    void setTitle(String title);

    void setValue(String value);

    void onStateChanged(WorkoutState state);
}
