/*
 * Checks the sign-up form and passes valid input to SignUpInteractor. It then relays the
 * interactor's results to the view as navigation, a dialog or a connection error.
 */
package co.alreza.app.ui.signup.presenter;

import android.text.TextUtils;

import co.alreza.app.ui.signup.SignUpInteractor;
import co.alreza.app.ui.signup.SingUpContract;

public class SignUpPresenter implements SignUpInteractor.OnSignUpFinishedListener, SingUpContract.Presenter {
    private SignUpInteractor interactor;
    private SingUpContract.View view;

    public SignUpPresenter(SingUpContract.View view) {
        this.view = view;
        interactor = new SignUpInteractor(this);
    }

    @Override
    public void start() { }

    @Override
    public void validateAndSignUp(String name, String password, String email, String confirmPassword) {
        // Checks stop at the first failure, in this order: name, email, password length, match.
        // For example, an empty email with a 3-character password shows only the email error.
        if (TextUtils.isEmpty(name)) {
            view.showNameError();
        } else if (TextUtils.isEmpty(email)) {
            view.showEmailError();
        } else if (password.length() < 6) {
            view.showPasswordError();
        } else if (!password.equals(confirmPassword)) {
            view.showPasswordMismatchError();
        } else {
            interactor.signUp(name, password, email);
        }
    }

    @Override
    public void onSignUpSuccess() {
        view.navigateToDashboard();
    }

    @Override
    public void onNetworkError() {
        view.showConnectionError();
    }

    @Override
    public void onUserExists() {
        view.showErrorDialog();
    }
}
