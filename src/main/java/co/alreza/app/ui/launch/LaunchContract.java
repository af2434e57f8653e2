/*
 * Pairs a launch view that can open the dashboard with a presenter that starts guest mode.
 */
package co.alreza.app.ui.launch;

import co.alreza.app.ui.base.BasePresenter;

public class LaunchContract {

    public interface View {

        void openDashboard();
    }

    public interface Presenter extends BasePresenter {

        void startAsGuest();
    }

}
