/*
 * Wraps a single token string given at construction; the field is public and can be reassigned.
 */
package co.alreza.app.model.jsonmodel.request;

public class PushToken {
    public String token;

    public PushToken(String token) {
        this.token = token;
    }
}
