/*
 * Runs the sign-up screen. onCreate builds the two presenters, binds the form views, underlines
 * the Facebook link text, and wires up clicks and password watching. The sign-up button hands the
 * four field values to the sign-up presenter. That presenter answers through the View methods
 * here: an error line in errorText, a dialog, or a jump to the dashboard. The Facebook text starts
 * the Facebook login presenter, and onActivityResult passes results back to that same presenter,
 * so initPresenters must run before either can fire.
 */
package co.alreza.app.ui.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Method;

import co.alreza.app.R;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.ui.custom.HeadingView;
import co.alreza.app.ui.dashboard.DashboardActivity;
import co.alreza.app.ui.login.facebooklogin.FacebookLoginContract;
import co.alreza.app.ui.login.facebooklogin.FacebookLoginPresenter;
import co.alreza.app.ui.login.facebooklogin.FacebookLoginViewImpl;
import co.alreza.app.ui.signup.presenter.SignUpPresenter;

public class SignUpActivity extends AppCompatActivity implements SingUpContract.View {
    /**
     * Created in initPresenters with this activity as its view; every show and navigate call below
     * comes from it.
     */
    private SingUpContract.Presenter signUpPresenter;

    private EditText nameInput, emailInput, passwordInput, confirmPasswordInput;
    private TextView errorText, facebookLoginText;
    private Button signUpButton;

    private FacebookLoginContract.Presenter facebookLoginPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        setupHeader();
        initPresenters();

        nameInput = ((EditText) findViewById(R.id.nameInput));
        emailInput = ((EditText) findViewById(R.id.emailInput));
        passwordInput = ((EditText) findViewById(R.id.passwordInput));
        confirmPasswordInput = ((EditText) findViewById(R.id.confirmPasswordInput));
        errorText = ((TextView) findViewById(R.id.errorText));
        facebookLoginText = ((TextView) findViewById(R.id.facebookLoginText));
        signUpButton = ((Button) findViewById(R.id.signUpButton));

        // custom color underline effect
        Spannable textSpan = new SpannableString(getString(R.string.login_with_facebook_login));
        // The span runs from index 0 to the full string length, and EXCLUSIVE_EXCLUSIVE stops it
        // from spreading to text inserted at either edge.
        textSpan.setSpan(new ColoredUnderlineSpan(ContextCompat.getColor(this, R.color.facebook_blue_color)),
                0, getString(R.string.login_with_facebook_login).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        facebookLoginText.setText(textSpan, TextView.BufferType.SPANNABLE);

        facebookLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginPresenter.login(SignUpActivity.this);
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments go in the presenter's order (name, password, email, confirmation),
                // which is not the order the fields are declared in.
                signUpPresenter.validateAndSignUp(nameInput.getText().toString(),
                        passwordInput.getText().toString(),
                        emailInput.getText().toString(),
                        confirmPasswordInput.getText().toString());
            }
        });
        passwordInput.addTextChangedListener(passwordWatcher);
        confirmPasswordInput.addTextChangedListener(passwordWatcher);

        setupTouchToHideKeyboard();
    }

    /**
     * The watcher is built when the activity object is created, so it already exists when onCreate
     * registers it on both password fields. It ignores the text passed in and reads both fields,
     * so an edit in either one re-checks the pair. For example, abc12 as password shows the
     * password error whatever the confirmation holds; abc123 with an empty confirmation shows the
     * mismatch; abc123 in both clears the message and hides the keyboard.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String password = passwordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();
            // Uses the same length check that the presenter applies to the password.
            if (password.length() < 6) {
                errorText.setText(R.string.sign_up_password_error);
            } else {
                if (confirmPassword.length() == 0 || !password.equals(confirmPassword)) {
                    errorText.setText(R.string.sign_up_password_mismatch);
                } else {
                    // success
                    errorText.setText("");
                    confirmPasswordInput.clearFocus();
                    ActivityUtils.hideKeyboard(SignUpActivity.this);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Each of these error methods overwrites the single errorText line, so only the latest message
     * is shown.
     */
    @Override
    public void showNameError() {
        errorText.setText(R.string.sign_up_name_error);
    }

    @Override
    public void showEmailError() {
        errorText.setText(R.string.sign_up_email_error);
    }

    @Override
    public void showPasswordError() {
        errorText.setText(R.string.sign_up_password_error);
    }

    @Override
    public void showPasswordMismatchError() {
        errorText.setText(R.string.sign_up_password_mismatch);
    }

    @Override
    public void showConnectionError() {
        ActivityUtils.showDismissDialog(this);
    }

    @Override
    public void showErrorDialog() {
        ActivityUtils.showMessageDialog(this,
                getString(R.string.invalid_user_dialog_title),
                getString(R.string.sign_up_email_exists));
    }

    @Override
    public void navigateToDashboard() {
        // CLEAR_TOP with SINGLE_TOP reuses a dashboard already in the back stack and drops
        // whatever sits above it. The action string marks the intent as a sign-up success.
        // finishAffinity then closes this activity and those below it in the task.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("co.alreza.app.ACTION_SIGN_UP_SUCCESS");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_up_from_bottom, R.anim.activity_stay_there);
        finishAffinity();
    }

    private void setupHeader() {
        HeadingView headingView = ((HeadingView) findViewById(R.id.headingView));
        // The heading's right button is reused as a close button with the clear icon.
        ImageButton back = headingView.getHeadingRightButton();
        back.setImageResource(R.drawable.ic_clear);
        back.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
    }

    private void initPresenters() {
        signUpPresenter = new SignUpPresenter(this);
        facebookLoginPresenter = new FacebookLoginPresenter(new FacebookLoginViewImpl(this));
        facebookLoginPresenter.start();
    }

    private void setupTouchToHideKeyboard() {
        View root = getWindow().getDecorView().getRootView();
        // The listener runs only for touches that no child view consumed, such as taps on empty
        // space. Returning false leaves the event unconsumed, so normal handling carries on.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideKeyboard(SignUpActivity.this);
                return false;
            }
        });
    }

    @Override
    public void finish() {
        // Every close path, including the header button, goes through here, so the slide-down
        // transition follows each finish.
        super.finish();
        overridePendingTransition(R.anim.activity_hold, R.anim.activity_slide_down_from_top);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookLoginPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * UpdateAppearance marks this span as changing only how text is drawn, not its size, so a
     * redraw is enough.
     */
    private class ColoredUnderlineSpan extends CharacterStyle implements UpdateAppearance {
        private final int color;

        private ColoredUnderlineSpan(final int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // colored underline through the hidden TextPaint API, plain underline when it is missing
            try {
                Class<?> cls = TextPaint.class;
                // getMethod finds only a public method taking exactly an int and a float. The
                // colour and 3f are passed to it, and any failure, such as NoSuchMethodException,
                // falls back to an underline in the text colour.
                Method m = cls.getMethod("setUnderlineText", new Class[]{Integer.TYPE, Float.TYPE});
                m.invoke(ds, this.color, 3f);
            } catch (Exception e) {
                ds.setUnderlineText(true);
            }
        }
    }
}
