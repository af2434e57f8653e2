/*
 * Creates a new guest user and saves it through User.
 */
package co.alreza.app.ui.launch;

import co.alreza.app.model.jsonmodel.User;

public class LaunchInteractor {

    public void createGuestUser() {
        User.newGuest().save();
    }
}
