// Stand-in for Firebase's AnalyticsConnectorImpl: the registered listeners by origin (zzbog) and the check
// whether an origin has one (zzfc), under the names the first commit's zza.java uses.
package com.google.firebase.analytics.connector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    final Map<String, Registration> zzbog = new ConcurrentHashMap<>();

    boolean zzfc(String origin) {
        return origin != null && zzbog.containsKey(origin);
    }

    /** An origin's registered listener. */
    static final class Registration {
        private final AnalyticsConnectorListener listener;

        Registration(AnalyticsConnectorListener listener) {
            this.listener = listener;
        }

        AnalyticsConnectorListener getListener() {
            return listener;
        }
    }
}
