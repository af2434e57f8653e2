/*
 * Base class for most response types here, holding an integer code, a message and a boolean
 * result. toString prints all three.
 */
package co.alreza.app.model.jsonmodel.response;

public class VDResponse {
    private static final String TAG = VDResponse.class.getSimpleName();

    public int code;
    public String message;
    public boolean result;

    @Override
    public String toString() {
        return String.format("VDResponse {code = %d, message = %s, result:%b}",
                code, message, result);
    }
}
