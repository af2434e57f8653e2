/*
 * Declares what the sign-up presenter can ask the screen to show (an error per field, connection
 * and dialog errors, or the dashboard), and the single call that hands it the typed values.
 */
package co.alreza.app.ui.signup;

import co.alreza.app.ui.base.BasePresenter;

/**
 * Contract between the sign-up screen and its presenter.
 */
public class SingUpContract {

    public interface View {

        void showNameError();

        void showEmailError();

        void showPasswordError();

        void showPasswordMismatchError();

        void showConnectionError();

        void showErrorDialog();

        void navigateToDashboard();
    }

    public interface Presenter extends BasePresenter {

        /**
         * All four values are Strings, so passing them in the wrong order still compiles.
         */
        void validateAndSignUp(String name, String password, String email, String confirmPassword);
    }
}
