/*
 * Sends a sign-up request through Retrofit, stores the result locally and reports the outcome to
 * the listener given in the constructor. On success with a guest signed in, the guest record
 * becomes the new account, and local routes and achievements are handed to it. Without a guest,
 * the returned user is saved as is. Error responses and transport failures are turned into the
 * user-exists or network-error callbacks.
 */
package co.alreza.app.ui.signup;

import android.text.TextUtils;

import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.request.SignUpRequest;
import co.alreza.app.model.jsonmodel.response.SignUpResponse;
import co.alreza.app.model.jsonmodel.response.VDResponse;
import co.alreza.app.model.server.Server;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpInteractor {
    /**
     * Callbacks for the outcome of signUp; SignUpPresenter implements them and turns each one into
     * a screen update.
     */
    public interface OnSignUpFinishedListener {
        void onSignUpSuccess();
        void onNetworkError();
        void onUserExists();
    }

    private OnSignUpFinishedListener listener;

    public SignUpInteractor(OnSignUpFinishedListener listener) {
        this.listener = listener;
    }

    public void signUp(String name, String password, String email) {
        SignUpRequest signUpRequest = new SignUpRequest(name, password, email);
        // enqueue runs the call asynchronously and returns at once; the outcome arrives later in
        // onResponse or onFailure.
        Server.vdServer.signUp(signUpRequest).enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                if (response.isSuccessful()) {
                    SignUpResponse signUpResponse = response.body();
                    if (signUpResponse != null) {
                        if (User.currentUser() != null && User.currentUser().isGuest()) {
                            // turn the guest account into the registered user
                            User guest = User.currentUser();
                            guest.userId = signUpResponse.user.userId;
                            guest.fullName = signUpResponse.user.fullName;
                            guest.setToken(signUpResponse.token);
                            guest.email = signUpResponse.user.email;
                            // When the server sends no updatedAt, the current time in milliseconds
                            // is used, so the saved record always has a value.
                            guest.updatedAt = signUpResponse.user.updatedAt == null ? System.currentTimeMillis() : signUpResponse.user.updatedAt;
                            guest.save();

                            // This runs after guest.save. In the loop below, achievements with an
                            // empty user id get the current user's id, read after the guest record
                            // was updated and saved.
                            TripUtils.claimOrphanRoute();
                            List<Achievement> achievements = VDDbHelper.getAchievementDao().loadAll();
                            for (Achievement achievement : achievements) {
                                if (TextUtils.isEmpty(achievement.getUserId())) {
                                    achievement.setUserId(User.currentUser().userId);
                                    achievement.save();
                                }
                            }
                        } else {
                            // With no guest, the user object from the response is saved directly,
                            // after the token is attached to it.
                            User user = signUpResponse.user;
                            user.setToken(signUpResponse.token);
                            user.updatedAt = signUpResponse.user.updatedAt == null ? System.currentTimeMillis() : signUpResponse.user.updatedAt;
                            user.save();
                        }
                        listener.onSignUpSuccess();
                    }
                } else {
                    try {
                        // The error body is parsed as VDResponse, and code 3 maps to onUserExists.
                        // Other codes, an empty or non-JSON body and read failures map to onNetworkError.
                        VDResponse errorResponse = VDApplication.gson.fromJson(response.errorBody().string(), VDResponse.class);
                        if (errorResponse != null && errorResponse.code == 3) {
                            listener.onUserExists();
                        } else {
                            listener.onNetworkError();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onNetworkError();
                    } catch (JsonParseException e) {
                        listener.onNetworkError();
                    }
                }
            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                // Transport failures, such as no connection or a timeout, land here and are
                // reported the same way as unreadable error bodies.
                listener.onNetworkError();
            }
        });
    }
}
