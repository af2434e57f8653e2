// Stand-in for the Facebook SDK's GraphRequest, with no Graph service behind it: a "me" request answers,
// on the main looper, with the profile the run has given for the request's access token (setProfile, a
// stand-in setter), cut down to the fields the "fields" parameter names (all without one); with no
// profile for the token the callback gets null.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final Map<String, JSONObject> profiles = new HashMap<>();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** Stand-in setter: the profile that a "me" request with this access token answers. */
    public static synchronized void setProfile(String accessToken, JSONObject profile) {
        profiles.put(accessToken, profile);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject profile;
        synchronized (GraphRequest.class) {
            profile = profiles.get(accessToken.getToken());
        }
        String fields = parameters.getString("fields");
        final JSONObject answer = profile == null || fields == null ? profile : new JSONObject();
        if (answer != profile) {
            try {
                for (String field : fields.split(",")) {
                    answer.putOpt(field.trim(), profile.opt(field.trim()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer, new GraphResponse(answer));
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
