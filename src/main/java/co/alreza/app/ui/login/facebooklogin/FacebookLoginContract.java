package co.alreza.app.ui.login.facebooklogin;

import android.app.Activity;
import android.content.Intent;

import co.alreza.app.ui.base.BasePresenter;

/**
 * Contract between the Facebook login view and its presenter. The host activity forwards its
 * results to the presenter.
 */
public class FacebookLoginContract {

    public interface View {

        void openDashboard();

        void showFacebookError();

        void showFacebookCancelled();

        void showLoading();

        void hideLoading();

        void showAccountNotFoundDialog();

        void showServerError();
    }

    public interface Presenter extends BasePresenter {

        void login(Activity activity);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
