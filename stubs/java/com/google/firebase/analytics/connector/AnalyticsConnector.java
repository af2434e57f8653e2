// Stand-in for Firebase's AnalyticsConnector: the handle and listener types that the first commit's
// zza.java (a handle that unregisters an origin's listener) implements and calls.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {
    interface AnalyticsConnectorHandle {
        void unregister();
    }

    interface AnalyticsConnectorListener {
        void onMessageTriggered(int id, Bundle extras);
    }
}
