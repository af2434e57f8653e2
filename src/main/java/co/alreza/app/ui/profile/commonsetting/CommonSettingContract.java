/*
 * Pairs the settings screen's view callbacks with the presenter actions that drive them; the
 * presenter pushes units, version, login state and logout progress back through View.
 */
package co.alreza.app.ui.profile.commonsetting;

import co.alreza.app.ui.base.BasePresenter;
import co.alreza.bluetooth.types.UnitType;

public class CommonSettingContract {
    interface View {
        void showUnits(UnitType type);

        void showVersion(String version);

        void showLogoutDialog(android.view.View.OnClickListener listener);

        void onSyncComplete();

        void showSyncRow();

        void showLoginRow();
    }

    interface Presenter extends BasePresenter {
        void updateUnits();

        void showVersion();

        void updateLoginState();

        void onSyncClick();

        void toggleUnits();
    }
}
