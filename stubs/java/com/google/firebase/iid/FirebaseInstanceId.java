// Stand-in for Firebase's FirebaseInstanceId: the push token is what the run gives it (setToken, a
// stand-in setter); null until then.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    /** Stand-in setter: the token the run has been given. */
    public void setToken(String token) {
        this.token = token;
    }
}
