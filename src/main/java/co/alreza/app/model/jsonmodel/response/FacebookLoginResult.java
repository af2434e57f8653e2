/*
 * Declares no fields or methods, so an instance carries no data.
 */
package co.alreza.app.model.jsonmodel.response;

public class FacebookLoginResult {
}
