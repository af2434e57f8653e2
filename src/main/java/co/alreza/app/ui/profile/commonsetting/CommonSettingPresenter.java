/*
 * Holds the settings screen's logic: it reads the unit preference and the current user, decides
 * what the view shows, and pushes the results back through the view callbacks. Unit changes are
 * written to Preferences and announced on the event bus. Logout starts only after the view's
 * confirmation dialog is accepted.
 */
package co.alreza.app.ui.profile.commonsetting;

import android.view.View;

import co.alreza.app.common.Preferences;
import co.alreza.app.model.event.WorkoutUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.service.SyncService;
import co.alreza.bluetooth.types.UnitType;

import org.greenrobot.eventbus.EventBus;

public class CommonSettingPresenter implements CommonSettingContract.Presenter {

    /**
     * The view passed at construction; each method calls back into it synchronously.
     */
    private CommonSettingContract.View view;

    public CommonSettingPresenter(CommonSettingContract.View view) {
        this.view = view;
    }

    @Override
    public void updateUnits() {
        view.showUnits(Preferences.getUnit());
    }

    @Override
    public void showVersion() {
        view.showVersion("2.0.0.5");
    }

    @Override
    public void updateLoginState() {
        // Guests get the login row, and any signed-in user gets the sync/logout row instead.
        if (User.currentUser().isGuest()) {
            view.showLoginRow();
        } else {
            view.showSyncRow();
        }
    }

    @Override
    public void onSyncClick() {
        view.showLogoutDialog(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout is started first, then the view swaps the dialog for a loading state; the
                // screen itself closes only when the logout event arrives.
                SyncService.startUserLogout();
                CommonSettingPresenter.this.view.onSyncComplete();
            }
        });
    }

    // Cycles AUTO -> METRIC -> IMPERIAL -> AUTO
    @Override
    public void toggleUnits() {
        // A value outside the three cases, such as null, is not saved, and the view then shows it
        // as read.
        UnitType current = Preferences.getUnit();
        if (current == UnitType.AUTO) {
            Preferences.setUnit(UnitType.METRIC);
        } else if (current == UnitType.METRIC) {
            Preferences.setUnit(UnitType.IMPERIAL);
        } else if (current == UnitType.IMPERIAL) {
            Preferences.setUnit(UnitType.AUTO);
        }
        CommonSettingPresenter.this.view.showUnits(Preferences.getUnit());
        // Posted after the new unit is saved, so subscribers that read Preferences see the new
        // value.
        EventBus.getDefault().post(new WorkoutUpdateEvent());
    }

    @Override
    public void start() {

    }
}
