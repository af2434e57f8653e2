/*
 * Lets a user request a password reset for an email address. A click handler checks the typed
 * address and either shows a format error or shows a loading dialog and sends a reset request to
 * the server. The asynchronous reply leads to one of three dialogs: success, account not found, or
 * a generic failure. The loading dialog is shared state and is hidden on every path before a
 * result dialog appears.
 */
package co.alreza.app.ui.forgotpassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.OnDebounceClickListener;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.jsonmodel.request.ResetPasswordRequest;
import co.alreza.app.model.jsonmodel.response.VDResponse;
import co.alreza.app.model.server.Server;
import co.alreza.app.ui.custom.HeadingView;
import co.alreza.app.ui.custom.viewmodel.dialog.LoadingDialog;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;

import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText emailInput;
    private TextView errorView;
    /**
     * Created lazily by setLoading the first time loading is turned on, and null until then.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        setupHeading();

        emailInput = (EditText) findViewById(R.id.editText_email);
        errorView = (TextView) findViewById(R.id.textView_emailError);
    }

    private void setupHeading() {
        HeadingView headingView = (HeadingView) findViewById(R.id.headingView);
        ImageButton headingRightButton = headingView.getHeadingRightButton();
        headingRightButton.setImageResource(R.drawable.ic_close_20);
        headingRightButton.setOnClickListener(new OnDebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
    }

    /**
     * Public with a single View parameter, the shape of a click handler. An invalid address only
     * shows the error text and sends nothing. A valid one clears the old error and shows loading
     * before the request is queued.
     */
    public void onForgotPassWordClick(final View view) {
        final String email = emailInput.getText().toString();
        if (!Utils.isValidEmail(email)) {
            errorView.setText(R.string.error_email_malformed);
        } else {
            errorView.setText("");
            setLoading(true);
            requestPasswordReset(email);
        }
    }

    /**
     * Turning loading off before any dialog exists returns without creating one. The failure path
     * inside onResponse calls this twice with false (here and in onRequestFailed), and the second
     * call just hides the dialog again.
     */
    private void setLoading(boolean loading) {
        if (loadingDialog == null) {
            if (!loading) return;
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setShowing(loading);
    }

    private void requestPasswordReset(String email) {
        ResetPasswordRequest request = new ResetPasswordRequest(email);
        // enqueue runs the request in the background. By default on Android, Retrofit delivers the
        // callback on the main thread, so dialogs can be shown from it.
        Server.vdServer.resetPassword(request).enqueue(new Callback<VDResponse>() {
            @Override
            public void onResponse(final Call<VDResponse> call, final Response<VDResponse> response) {
                setLoading(false);
                if (response.isSuccessful()) {
                    showResetSuccessDialog();
                } else {
                    VDResponse vdResponse;
                    try {
                        // A non-2xx reply has its error body parsed as a VDResponse. Code 2 shows
                        // the account-not-found alert, while a null result or any other code shows
                        // the generic failure.
                        vdResponse = VDApplication.gson.fromJson(response.errorBody().string(), VDResponse.class);
                        if (vdResponse != null && vdResponse.code == 2) {
                            showAccountNotFoundAlert();
                        } else {
                            onRequestFailed();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JsonParseException e) {
                        onRequestFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<VDResponse> call, Throwable t) {
                // Reached when no HTTP response was received at all, for example on a network
                // error.
                onRequestFailed();
            }
        });
    }

    private void showResetSuccessDialog() {
        // The okay button gets a null listener, so no extra action is attached to it.
        new VDAlertDialog(this).setIcon(R.drawable.ic_checked_filled)
                .setTitle(getString(R.string.msg_password_reset_success))
                .setMessage(getString(R.string.msg_password_reset_description))
                .setPositiveButton(getString(R.string.button_okay), null)
                .show();
    }

    private void showAccountNotFoundAlert() {
        // The title is the account-not-found message, but the body reuses the profile-update error
        // string.
        ActivityUtils.showMessageDialog(this, getString(R.string.msg_account_not_found_error),
                getString(R.string.error_update_profile_body));
    }

    private void onRequestFailed() {
        setLoading(false);
        ActivityUtils.showDismissDialog(this);
    }

}
