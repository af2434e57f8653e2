// Stand-in for the Facebook SDK's LoginManager, with no sign-in service behind it: logInWithReadPermissions
// starts the sign-in screen for result (ACTION_LOGIN, request code REQUEST_CODE, the permissions in
// EXTRA_PERMISSIONS); the run answers as that screen, and the result, handed on by the caller's
// CallbackManager, reaches the registered FacebookCallback: RESULT_OK with an EXTRA_ACCESS_TOKEN is a
// success with that token, an EXTRA_ERROR is an error, anything else a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
                String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && token != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(token)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)), REQUEST_CODE);
    }
}
