/*
 * Holds one access token in a field named access_token, fixed at construction and without a
 * getter.
 */
package co.alreza.app.model.jsonmodel.request;

public class FacebookLoginRequest {
    private String access_token = null;

    public FacebookLoginRequest(String access_token) {
        this.access_token = access_token;
    }
}
