// Stand-in for StravaZpot's AuthenticationAPI (com.teldarix.stravazpot.authenticaton.api): trades the code from
// the login page for an access token, POST <base>/oauth/token (form client_id, client_secret, code, grant_type),
// reading access_token from the JSON answer. A failed exchange throws IllegalStateException.
package com.teldarix.stravazpot.authenticaton.api;

import com.teldarix.stravazpot.authenticaton.model.AppCredentials;
import com.teldarix.stravazpot.authenticaton.model.LoginResult;
import com.teldarix.stravazpot.authenticaton.model.Token;
import com.teldarix.stravazpot.common.api.AuthenticationConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AuthenticationAPI {

    private final AuthenticationConfig config;

    public AuthenticationAPI(AuthenticationConfig config) {
        this.config = config;
    }

    public GetTokenRequest getTokenForApp(AppCredentials credentials) {
        return new GetTokenRequest(credentials);
    }

    public class GetTokenRequest {
        private final AppCredentials credentials;
        private String code;

        GetTokenRequest(AppCredentials credentials) {
            this.credentials = credentials;
        }

        public GetTokenRequest withCode(String code) {
            this.code = code;
            return this;
        }

        public LoginResult execute() {
            Request request = new Request.Builder()
                    .url(config.getBaseURL() + "/oauth/token")
                    .post(new FormBody.Builder()
                            .add("client_id", String.valueOf(credentials.getClientID()))
                            .add("client_secret", credentials.getClientSecret())
                            .add("code", code)
                            .add("grant_type", "authorization_code")
                            .build())
                    .build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful())
                    throw new IllegalStateException("Strava token exchange failed: HTTP " + response.code());
                JSONObject json = new JSONObject(response.body().string());
                // Only access_token is read from the answer, so unlike StravaZpot, whose
                // LoginResult also carries the athlete, no athlete comes back from this stub.
                return new LoginResult(new Token(json.getString("access_token")));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Strava token exchange failed", e);
            }
        }
    }
}
