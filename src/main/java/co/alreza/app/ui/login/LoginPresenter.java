/*
 * Validates the login form and relays interactor results to the login view. Invalid input is
 * reported without any network call, and valid input shows loading and starts the request. Each
 * interactor callback then hides loading and shows the matching outcome.
 */
package co.alreza.app.ui.login;

import android.text.TextUtils;

import co.alreza.app.common.utils.Utils;

public class LoginPresenter implements LoginContract.Presenter, LoginInteractor.OnLoginFinishedListener {

    private LoginContract.View view;
    private LoginInteractor interactor;

    public LoginPresenter(LoginContract.View view) {
        this.view = view;
        interactor = new LoginInteractor(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void login(String email, String password) {
        if (!Utils.isValidEmail(email)) {
            view.showEmailError();
        } else if (TextUtils.isEmpty(password)) {
            view.showPasswordError();
        } else {
            view.showLoading();
            interactor.login(email, password);
        }
    }

    @Override
    public void onLoginSuccess() {
        view.hideLoading();
        view.openDashboard();
    }

    @Override
    public void onAccountNotFound() {
        view.showAccountNotFoundDialog();
        view.hideLoading();
    }

    @Override
    public void onNetworkError() {
        view.showDismissDialog();
        view.hideLoading();
    }

    @Override
    public void onServerError() {
        view.showServerError();
        view.hideLoading();
    }
}
