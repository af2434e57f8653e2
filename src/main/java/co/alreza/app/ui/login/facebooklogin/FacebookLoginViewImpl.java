/*
 * Implements the Facebook login view on a host activity supplied by the caller. It shows and hides
 * a lazily created loading dialog, shows the account-not-found dialog and the server error toast,
 * and moves to the dashboard. Facebook errors and cancellation show nothing.
 */
package co.alreza.app.ui.login.facebooklogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import co.alreza.app.R;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.app.ui.dashboard.DashboardActivity;

/**
 * Faceboook login flow to decide result view based on presenter response
 */

public class FacebookLoginViewImpl implements FacebookLoginContract.View {

    private LoadingDialog loadingDialog;
    private Activity activity;

    public FacebookLoginViewImpl(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openDashboard() {
        navigateToDashboard();
    }

    @Override
    public void showFacebookError() {
    }

    @Override
    public void showFacebookCancelled() {
    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    @Override
    public void hideLoading() {
        setLoading(false);
    }

    @Override
    public void showAccountNotFoundDialog() {
        ActivityUtils.showMessageDialog(activity, activity.getString(R.string.account_not_found), activity.getString(R.string.OK));
    }

    @Override
    public void showServerError() {
        Toast.makeText(activity, "Server internal error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same lazy pattern as the email login screen: a hide before any show creates no dialog, and
     * the first show builds it for reuse.
     */
    private void setLoading(final boolean loading) {
        if (loadingDialog == null) {
            if (!loading) {
                return;
            }
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.setShowing(loading);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an existing dashboard brought to the top instead
     * of recreating it. finishAffinity then closes the host activity and those below it in its
     * task.
     */
    public void navigateToDashboard() {
        Intent intent = new Intent(activity, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.stay,R.anim.slide_out_left);
        activity.finishAffinity();
    }

}
