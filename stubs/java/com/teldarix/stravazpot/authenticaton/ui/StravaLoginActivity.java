// Stand-in for StravaZpot's StravaLoginActivity (com.teldarix.stravazpot.authenticaton.ui): shows the authorize
// page in the WebView of the first commit's com.teldarix.stravazpot.R layout and, when the page goes to the
// redirect URI, finishes with the code from it under RESULT_CODE (RESULT_OK), or RESULT_CANCELED when the
// redirect carries no code (access denied).
package com.teldarix.stravazpot.authenticaton.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldarix.stravazpot.R;

public class StravaLoginActivity extends Activity {

    public static final String EXTRA_LOGIN_URL = "StravaLoginActivity.EXTRA_LOGIN_URL";
    public static final String EXTRA_REDIRECT_URL = "StravaLoginActivity.EXTRA_REDIRECT_URL";
    public static final String RESULT_CODE = "StravaLoginActivity.RESULT_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strava_login);

        final String redirectURL = getIntent().getStringExtra(EXTRA_REDIRECT_URL);
        WebView loginWebView = (WebView) findViewById(R.id.login_webview);
        loginWebView.getSettings().setJavaScriptEnabled(true);
        loginWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (redirectURL == null || !url.startsWith(redirectURL))
                    return false;
                String code = Uri.parse(url).getQueryParameter("code");
                Intent result = new Intent();
                result.putExtra(RESULT_CODE, code);
                setResult(code == null ? RESULT_CANCELED : RESULT_OK, result);
                finish();
                return true;
            }
        });
        loginWebView.loadUrl(getIntent().getStringExtra(EXTRA_LOGIN_URL));
    }
}
