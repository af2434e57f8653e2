/*
 * Runs Facebook sign-in and then the app's own server login with the Facebook token. start must
 * run before login: it creates the CallbackManager and registers the callback that results
 * forwarded through onActivityResult are dispatched into. On Facebook success a Graph profile
 * request is sent, and when it completes the token is passed to LoginInteractor. The outcome
 * returns through the OnLoginFinishedListener methods here and is shown on the view.
 */
package co.alreza.app.ui.login.facebooklogin;

import android.app.Activity;
import android.content.Intent;

import co.alreza.app.ui.login.LoginInteractor;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Facebook login flow to decide callback result
 */
public class FacebookLoginPresenter implements LoginInteractor.OnLoginFinishedListener, FacebookLoginContract.Presenter {

    private FacebookLoginContract.View view;
    private LoginInteractor loginInteractor;

    /**
     * Null until start runs, so onActivityResult depends on start having been called first.
     */
    private CallbackManager callbackManager;

    /**
     * Set on each Facebook success and read again when the profile request completes.
     */
    private AccessToken accessToken;

    public FacebookLoginPresenter(final FacebookLoginContract.View view) {
        this.view = view;
        loginInteractor = new LoginInteractor(this);
    }

    @Override
    public void start() {
        registerFacebookCallback();
    }

    private void registerFacebookCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        view.showFacebookCancelled();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        view.showFacebookError();
                    }

                    public void handleLoginResult(LoginResult loginResult) {
                        accessToken = loginResult.getAccessToken();
                        // The server login waits for the Graph me request to complete and starts
                        // whatever that request's outcome. Only the token is sent; the profile
                        // JSON and response are not read.
                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                        loginInteractor.loginWithFacebook(accessToken.getToken());
                                        // Loading appears only once the server login starts, not
                                        // during the Facebook dialog or the Graph request.
                                        view.showLoading();
                                    }
                                });

                        loginInteractor.requestFacebookProfile(request);
                    }
                });
    }

    @Override
    public void login(Activity activity) {
        // Asks only for the public_profile and email read permissions. The result comes back
        // through onActivityResult into the registered callback.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess() {
        view.hideLoading();
        view.openDashboard();
    }

    @Override
    public void onAccountNotFound() {
        view.hideLoading();
        view.showAccountNotFoundDialog();
    }

    /**
     * A network error only dismisses the loading dialog; no message is shown, unlike on the email
     * login screen.
     */
    @Override
    public void onNetworkError() {
        view.hideLoading();
    }

    @Override
    public void onServerError() {
        view.hideLoading();
        view.showServerError();
    }
}
