/*
 * Receives Firebase token refresh callbacks and reads the current token, which is always logged. A
 * non-empty token is stored in Preferences before an upload is started through SyncService.
 */
package co.alreza.app.model.service;

import android.text.TextUtils;

import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.VDLog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class VDFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        VDLog.logDebug("VDFirebaseInstanceIDService", "Refreshed token: " + refreshedToken);

        // A null or empty token is neither stored nor uploaded.
        if (TextUtils.isEmpty(refreshedToken)) {
            return;
        }
        Preferences.setPushToken(refreshedToken);
        syncAfterTokenRefresh();
    }

    private void syncAfterTokenRefresh() {
        SyncService.startUploadPushToken();
    }
}
