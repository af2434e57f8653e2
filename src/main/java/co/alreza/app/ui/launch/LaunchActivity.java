/*
 * Launch screen that offers sign-up, email login, Facebook login, guest mode and a link to the
 * terms. One onClick switch routes the button taps. Login and sign-up open activities directly.
 * Facebook login goes through a Facebook presenter, which also receives the forwarded activity
 * results. Guest mode goes through LaunchPresenter, which calls back openDashboard. Both
 * presenters are created and started at the end of onCreate.
 */
package co.alreza.app.ui.launch;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.ui.dashboard.DashboardActivity;
import co.alreza.app.ui.launch.presenter.LaunchPresenter;
import co.alreza.app.ui.login.LoginActivity;
import co.alreza.app.ui.login.facebooklogin.FacebookLoginContract;
import co.alreza.app.ui.login.facebooklogin.FacebookLoginPresenter;
import co.alreza.app.ui.login.facebooklogin.FacebookLoginViewImpl;
import co.alreza.app.ui.signup.SignUpActivity;

public class LaunchActivity extends AppCompatActivity implements View.OnClickListener, LaunchContract.View {

    private LaunchContract.Presenter presenter;
    /**
     * Set in onCreate and needed by onActivityResult to pass the login result on.
     */
    private FacebookLoginContract.Presenter facebookPresenter;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        TextView signupBtn = (TextView) findViewById(R.id.textView_signup);
        View facebookLoginButton = findViewById(R.id.button_facebookLogin);
        LinearLayout loginBtn = (LinearLayout) findViewById(R.id.layout_login);
        TextView guestBtn = (TextView) findViewById(R.id.textView_guest);
        TextView termsTextView = (TextView) findViewById(R.id.textView_terms);

        signupBtn.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        guestBtn.setOnClickListener(this);
        // terms and condition
        String terms_text = termsTextView.getText().toString();
        // The link runs from the first occurrence of the terms phrase to the end of the text. For
        // a 40-character text with the phrase at index 25, the span covers 25 to 40.
        int startIndexOfLink = terms_text.indexOf(getString(R.string.msg_terms_conditions));
        int endIndexOfLink = terms_text.length();
        // A match at index 0 is handled like no match (-1), and in both cases the text stays
        // plain.
        if (startIndexOfLink > 0) {
            SpannableString spanLink = new SpannableString(terms_text);
            // A tap opens the terms page with ACTION_VIEW. The span is drawn green and underlined.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cycling-app.example/terms"));
                    startActivity(web);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(LaunchActivity.this, R.color.md_green_500));
                    ds.setUnderlineText(true);
                }
            };
            spanLink.setSpan(clickableSpan, startIndexOfLink, endIndexOfLink, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the ClickableSpan would not receive taps. The transparent
            // highlight hides the tap highlight.
            termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            termsTextView.setText(spanLink);
            termsTextView.setHighlightColor(Color.TRANSPARENT);
        }

        presenter = new LaunchPresenter(this);
        presenter.start();
        facebookPresenter = new FacebookLoginPresenter(new FacebookLoginViewImpl(this));
        facebookPresenter.start();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook login flow finish after its screen returns.
        facebookPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        // Views with any other id are ignored.
        switch (v.getId()) {
            case R.id.button_facebookLogin: {
                facebookPresenter.login(this);
                break;
            }
            case R.id.layout_login:
                openLogin();
                break;

            case R.id.textView_signup:
                openSignUp();
                break;

            case R.id.textView_guest:
                presenter.startAsGuest();
                break;

            default:
                break;
        }
    }

    public void openLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and removes the
        // activities above it, instead of stacking a new copy.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(loginIntent);
        // The new screen slides up while this one stays in place.
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    public void openSignUp() {
        Intent signupIntent = new Intent(this, SignUpActivity.class);
        // Starts sign-up with the create-profile action and the guest-from-signup extra set to
        // true.
        signupIntent.setAction("co.alreza.app.ACTION_CREATE_PROFILE");
        signupIntent.putExtra("co.alreza.app.GUEST_FROM_SIGNUP", true);
        signupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(signupIntent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    @Override
    public void openDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finishAffinity();
    }

}
