/*
 * Holds one integer diff, set by the constructor and visible only within its package.
 */
package co.alreza.app.model.jsonmodel.request;

public class UpdateViewsRequest {
    int diff;

    public UpdateViewsRequest(int diff) {
        this.diff = diff;
    }
}
