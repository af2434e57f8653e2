/*
 * Resolves a Firebase Dynamic Link when this activity is created or gets a new intent, stores the
 * link's type and id in Preferences, then starts EntryActivity and finishes. The success and
 * failure listeners both end with that same hand-off, so a link that cannot be read still opens
 * the app normally.
 */
package co.alreza.app.controller.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.alreza.app.common.Preferences;
import co.alreza.app.ui.EntryActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class DeepLinkActivity extends Activity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveDeepLink();
    }

    @Override
    protected void onCreate(@Nullable Bundle save) {
        super.onCreate(save);
        resolveDeepLink();
    }

    private void resolveDeepLink() {
        // Each listener is passed this activity, so the Tasks API ties it to the activity's
        // lifecycle and drops it once the activity stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(this.getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        handleDynamicLink(pendingDynamicLinkData);
                    }

                    public void handleDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
                        // With no link data, or data that carries no link, Preferences are left
                        // untouched and only the hand-off to EntryActivity runs.
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        if (deepLink != null) {
                            String type = deepLink.getQueryParameter("type");
                            String id = deepLink.getQueryParameter("id");
                            // Any type other than exactly "event", including a missing parameter,
                            // is stored as "route". For example ?type=event&id=42 stores "event"
                            // and "42", while ?type=trail stores "route". The id is stored as
                            // read, even when absent.
                            if ("event".equals(type)) {
                                Preferences.setSharedType("event");
                            } else {
                                Preferences.setSharedType("route");
                            }
                            Preferences.setSharedId(id);
                        }
                        Intent i = new Intent(getApplicationContext(), EntryActivity.class);
                        startActivity(i);
                        finish();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Intent i = new Intent(getApplicationContext(), EntryActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
    }

}
