// Stand-in for StravaZpot's AuthenticationConfig (com.teldarix.stravazpot.common.api): where Strava's sign-in is
// served. The host comes from the system property strava.base.url (a replacement on this machine), else Strava's
// public host.
package com.teldarix.stravazpot.common.api;

public class AuthenticationConfig {

    private final String baseURL;

    private AuthenticationConfig(String baseURL) {
        this.baseURL = baseURL;
    }

    public static Builder create() {
        return new Builder();
    }

    /** Scheme and host without a trailing slash, e.g. https://www.strava.com. */
    public String getBaseURL() {
        return baseURL;
    }

    public static class Builder {
        public AuthenticationConfig build() {
            return new AuthenticationConfig(System.getProperty("strava.base.url", "https://www.strava.com").replaceAll("/$", ""));
        }
    }
}
