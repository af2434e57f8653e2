package co.alreza.app.model.jsonmodel.request;

/**
 * Request body for a new account. The name goes out under the same key as User's fullName.
 */
public class SignUpRequest {
    private String fullName = null;
    private String password = null;
    private String email = null;

    public SignUpRequest(String fullName, String password, String email) {
        this.fullName = fullName;
        this.password = password;
        this.email = email;
    }
}
