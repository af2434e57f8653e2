/*
 * Sends email or Facebook sign-in requests to the server and turns each reply into a call on
 * OnLoginFinishedListener. Both login methods enqueue the same Retrofit callback. A successful
 * reply from either path saves the returned user with its token, gives unowned achievements that
 * user's id, reconnects the web socket and starts the notification download before reporting
 * success. Error replies are parsed as a VDResponse whose code selects account-not-found or server
 * error, and transport failures report a network error. requestFacebookProfile only sets the
 * profile fields on a Graph request and runs it asynchronously; the caller supplies its completion
 * callback.
 */
package co.alreza.app.ui.login;

import android.os.Bundle;
import android.text.TextUtils;

import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.request.FacebookLoginRequest;
import co.alreza.app.model.jsonmodel.request.LoginRequest;
import co.alreza.app.model.jsonmodel.response.LoginResponse;
import co.alreza.app.model.jsonmodel.response.VDResponse;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.service.SyncService;
import co.alreza.app.model.socket.WebSocketManager;

import com.facebook.GraphRequest;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginInteractor {

    private static final String TAG = "LoginInteractor";

    public interface OnLoginFinishedListener {

        void onAccountNotFound();

        void onNetworkError();

        void onServerError();

        void onLoginSuccess();
    }

    private OnLoginFinishedListener listener;

    public LoginInteractor(OnLoginFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by login and loginWithFacebook, so both sign-in paths end in the same storage steps
     * and listener calls. Retrofit on Android delivers these callbacks on the main thread by
     * default.
     */
    private Callback<LoginResponse> callback = new Callback<LoginResponse>() {
        @Override
        public void onResponse(final Call<LoginResponse> call, final Response<LoginResponse> response) {
            VDLog.logInfo(TAG, "Login onResponse:" + response);

            if (response.isSuccessful()) {
                LoginResponse loginResponse = response.body();
                if (loginResponse == null) {
                    listener.onServerError();
                } else {
                    // The socket is closed here and reopened only after the new user and its token
                    // have been saved below.
                    WebSocketManager.getWebSocketManager().closeSocket();

                    User user = loginResponse.user;
                    // The token arrives on the response rather than inside the user object, so it
                    // is copied onto the user before saving.
                    user.setToken(loginResponse.token);

                    // The new user gets needUploadGuestRoute, and claimOrphanRoute runs, only when
                    // a current user already exists and at least one route is saved. The claim
                    // waits for the save, which makes the new user the current one.
                    boolean claimRoute = false;
                    if (User.currentUser() != null) {
                        if (TripUtils.countSavedRoutes() > 0) {
                            user.needUploadGuestRoute = true;
                            claimRoute = true;
                        }
                    }

                    user.save();
                    if (claimRoute) TripUtils.claimOrphanRoute();

                    //Update userId for saved achievement
                    List<Achievement> achievements = VDDbHelper.getAchievementDao().loadAll();
                    // Only achievements whose user id is null or empty are taken over;
                    // achievements that already have an owner keep their id.
                    for (Achievement entity : achievements) {
                        if (TextUtils.isEmpty(entity.getUserId())) {
                            entity.setUserId(user.userId);
                            entity.save();
                        }
                    }

                    WebSocketManager.getWebSocketManager().connectWebSocket();

                    SyncService.startDownloadNotifications();

                    listener.onLoginSuccess();
                }
            } else {
                // Handles a non-2xx reply. Error code 1 means account not found, and any other
                // code is a server error: a body with code 1 calls onAccountNotFound, and code 5
                // calls onServerError. Malformed JSON is a server error, and failing to read the
                // body is a network error. Anything else thrown, such as an empty body parsing to
                // null, falls to the last catch as a server error.
                try {
                    String errorBody = response.errorBody().string();
                    VDResponse error = VDApplication.gson.fromJson(errorBody, VDResponse.class);
                    if (error.code == 1) {
                        listener.onAccountNotFound();
                    } else {
                        listener.onServerError();
                    }
                    VDLog.logInfo(TAG, "forgot password error response: " + error);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    listener.onServerError();
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onNetworkError();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onServerError();
                }
            }
        }

        @Override
        public void onFailure(final Call<LoginResponse> call, final Throwable t) {
            listener.onNetworkError();
        }
    };

    public void login(String email, String password) {
        // Credentials are sent exactly as given; the presenter has already checked them before
        // this call.
        LoginRequest request = new LoginRequest(email, password, true);
        Server.vdServer.signIn(request).enqueue(callback);
    }

    public void loginWithFacebook(String accessToken) {
        FacebookLoginRequest request = new FacebookLoginRequest(accessToken);
        Server.vdServer.signInWithFacebook(request).enqueue(callback);
    }

    /**
     * The caller builds the request with its own completion callback; this step only limits the
     * returned profile to the listed fields.
     */
    public void requestFacebookProfile(GraphRequest request) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
