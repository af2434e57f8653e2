/*
 * Holds one email address, set at construction and not readable through any accessor.
 */
package co.alreza.app.model.jsonmodel.request;

public class ResetPasswordRequest {
    private String email = null;

    public ResetPasswordRequest(String email) {
        this.email = email;
    }
}
