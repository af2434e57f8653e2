// Stand-in for StravaZpot's StravaLogin (com.teldarix.stravazpot.authenticaton.api): builds the Intent that opens
// StravaLoginActivity on Strava's authorize page (host as in AuthenticationConfig).
package com.teldarix.stravazpot.authenticaton.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teldarix.stravazpot.authenticaton.ui.StravaLoginActivity;
import com.teldarix.stravazpot.common.api.AuthenticationConfig;

public class StravaLogin {

    private final Context context;
    private int clientID;
    private String redirectURI;
    private ApprovalPrompt approvalPrompt;
    private AccessScope accessScope;

    private StravaLogin(Context context) {
        this.context = context;
    }

    public static StravaLogin withContext(Context context) {
        return new StravaLogin(context);
    }

    public StravaLogin withClientID(int clientID) {
        this.clientID = clientID;
        return this;
    }

    public StravaLogin withRedirectURI(String redirectURI) {
        this.redirectURI = redirectURI;
        return this;
    }

    public StravaLogin withApprovalPrompt(ApprovalPrompt approvalPrompt) {
        this.approvalPrompt = approvalPrompt;
        return this;
    }

    public StravaLogin withAccessScope(AccessScope accessScope) {
        this.accessScope = accessScope;
        return this;
    }

    public Intent makeIntent() {
        // The host comes from this stub's AuthenticationConfig, so setting the strava.base.url
        // system property moves the authorize page as well as the token exchange.
        Uri.Builder url = Uri.parse(AuthenticationConfig.create().build().getBaseURL() + "/oauth/authorize").buildUpon()
                .appendQueryParameter("client_id", String.valueOf(clientID))
                .appendQueryParameter("redirect_uri", redirectURI)
                .appendQueryParameter("response_type", "code");
        if (approvalPrompt != null)
            url.appendQueryParameter("approval_prompt", approvalPrompt.toString());
        if (accessScope != null)
            url.appendQueryParameter("scope", accessScope.toString());
        Intent intent = new Intent(context, StravaLoginActivity.class);
        intent.putExtra(StravaLoginActivity.EXTRA_LOGIN_URL, url.build().toString());
        intent.putExtra(StravaLoginActivity.EXTRA_REDIRECT_URL, redirectURI);
        return intent;
    }
}
