/*
 * Drives the email and password sign-in screen: onCreate inflates the layout, wires the inputs and
 * buttons, and hands validation and the network call to a LoginPresenter created with this
 * activity as its view. Submitting with either the login button or the keyboard Done action reads
 * both fields and calls presenter.login. The presenter then calls back into the show and hide
 * methods here to report errors, toggle the loading dialog or open the dashboard. One error text
 * view is shared: presenter errors write to it, and any edit of the email field clears it.
 */
package co.alreza.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import co.alreza.app.R;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.ui.custom.HeadingView;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.app.ui.dashboard.DashboardActivity;
import co.alreza.app.ui.forgotpassword.ForgotPasswordActivity;

public class LoginActivity extends AppCompatActivity implements LoginContract.View {

    private LoginContract.Presenter presenter;
    private LoadingDialog loadingDialog;

    private EditText emailInput;
    private EditText passwordInput;
    private TextView errorView;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupHeadingView();

        presenter = new LoginPresenter(this);

        emailInput = (EditText) findViewById(R.id.email_input);
        // Clears the error text on each change to the email field. User edits arrive only after
        // onCreate has assigned errorView further down.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                errorView.setText("");
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        passwordInput = (EditText) findViewById(R.id.password_input);
        // Only the Done IME action submits and returns true to consume the event; any other action
        // returns false so the default editor handling still runs.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int i, final KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        errorView = (TextView) findViewById(R.id.error);

        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                attemptLogin();
            }
        });
        findViewById(R.id.forgot_pass_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openForgotPassword();
            }
        });

        setupTouchListener();

        presenter.start();

    }

    /**
     * Hides the keyboard before the presenter can show an error or the loading dialog. The raw
     * field text, including empty strings, goes to the presenter, which does all validation.
     */
    private void attemptLogin() {
        ActivityUtils.hideKeyboard(LoginActivity.this);
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        presenter.login(email, password);
    }

    /**
     * Any touch that reaches the window's root view hides the keyboard. Returning false leaves the
     * event unconsumed, so normal touch handling continues.
     */
    protected void setupTouchListener() {
        getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                ActivityUtils.hideKeyboard(LoginActivity.this);
                return false;
            }
        });
    }

    @Override
    public void openDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public void showAccountNotFoundDialog() {
        ActivityUtils.showMessageDialog(this, getString(R.string.account_not_found), getString(R.string.OK));
    }

    @Override
    public void showServerError() {
        Toast.makeText(this, "Server internal error", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmailError() {
        errorView.setText(R.string.err_email_invalid);
    }

    @Override
    public void showPasswordError() {
        errorView.setText(R.string.err_password_invalid);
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
    public void showDismissDialog() {
        ActivityUtils.showDismissDialog(this);
    }

    /**
     * Creates the dialog lazily on the first show, so a hide before any show returns without
     * building one. For example, hideLoading first does nothing; a later showLoading builds the
     * dialog, and every later call reuses it.
     */
    private void setLoading(final boolean loading) {
        if (loadingDialog == null) {
            if (!loading) {
                return;
            }
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setShowing(loading);
    }

    /**
     * Puts a close icon on the heading's right button. A debounced click finishes the activity
     * through the overridden finish below, so it gets the slide-right exit.
     */
    private void setupHeadingView() {
        HeadingView headingView = (HeadingView) findViewById(R.id.login_heading);
        ImageButton ib = headingView.getHeadingRightButton();
        ib.setImageResource(R.drawable.ic_close);
        ib.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(final View v) {
                finish();
            }
        });
    }

    /**
     * This activity stays on the stack, so the forgot-password screen returns here. The stay and
     * slide_out_left animations play for the opening transition.
     */
    private void openForgotPassword() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
    }

    /**
     * overridePendingTransition must follow super.finish for the slide-right pair to apply to this
     * close. Every finish, including the heading close button, uses it.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
