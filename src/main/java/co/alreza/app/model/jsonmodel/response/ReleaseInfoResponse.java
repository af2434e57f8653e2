/*
 * Adds release info, a nested holder of version and platform strings, to the common response
 * fields.
 */
package co.alreza.app.model.jsonmodel.response;

public class ReleaseInfoResponse extends VDResponse{
    public ReleaseInfoBean releaseInfo;

    public static class ReleaseInfoBean  {
        public String version;
        public String platform;
    }
}
