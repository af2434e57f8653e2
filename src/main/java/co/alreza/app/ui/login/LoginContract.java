/*
 * Declares what the login presenter can ask the screen to show: field errors, loading state,
 * dialogs, or the dashboard. It also declares the single login call that the screen makes with the
 * typed email and password.
 */
package co.alreza.app.ui.login;

import co.alreza.app.ui.base.BasePresenter;

/**
 * Contract between the email login screen and its presenter.
 */
public class LoginContract {

    public interface View {

        void openDashboard();

        void showAccountNotFoundDialog();

        void showServerError();

        void showEmailError();

        void showPasswordError();

        void showLoading();

        void hideLoading();

        void showDismissDialog();
    }

    public interface Presenter extends BasePresenter {

        void login(String email, String password);
    }
}
