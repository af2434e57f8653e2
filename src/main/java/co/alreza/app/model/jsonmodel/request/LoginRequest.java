package co.alreza.app.model.jsonmodel.request;

/**
 * Request body for the email sign-in; the field names are sent as the JSON keys.
 */
public class LoginRequest {
    private String email = null;
    private String password = null;
    private boolean rememberMe;

    public LoginRequest(String email, String password, boolean rememberMe) {
        this.email = email;
        this.password = password;
        this.rememberMe = rememberMe;
    }
}
