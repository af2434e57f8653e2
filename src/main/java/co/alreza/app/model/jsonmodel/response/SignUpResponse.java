/*
 * Adds the new user and a token to the common response fields, both null until set. toString
 * prints the base fields, then the user and the token.
 */
package co.alreza.app.model.jsonmodel.response;

import co.alreza.app.model.jsonmodel.User;

public class SignUpResponse extends VDResponse {

    public User user = null;
    public String token = null;

    public SignUpResponse() {}

    @Override
    public String toString() {
        return String.format("SignUpResponse: {%s, user: %s, token: %s}",
                super.toString(), user, token);
    }
}
