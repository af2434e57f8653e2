// Stand-in for Firebase's FirebaseDynamicLinks, with no link service behind it: a long link
// (https://<domain>/?link=<deep link>&...) is shortened to https://<domain>/<up to 4 characters worked out
// from the long link>, and remembered, so getDynamicLink gives the deep link back for an intent whose
// data is that short link or a long link. An intent with no data gives null data, as the library does.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    private final Map<Uri, Uri> longLinks = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    synchronized Task<ShortDynamicLink> shorten(Uri longLink) {
        if (longLink == null || longLink.getAuthority() == null || longLink.getQueryParameter("link") == null) {
            return Tasks.forException(new IllegalArgumentException("not a long dynamic link: " + longLink));
        }
        String suffix = Integer.toString(Math.floorMod(longLink.toString().hashCode(), 36 * 36 * 36 * 36), 36);
        Uri shortLink = new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority())
                .path(suffix).build();
        longLinks.put(shortLink, longLink);
        return Tasks.forResult(new ShortDynamicLink(shortLink));
    }

    public synchronized Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri longLink = longLinks.containsKey(data) ? longLinks.get(data) : data;
        String link = longLink.getQueryParameter("link");
        if (link == null) {
            return Tasks.forException(new IllegalArgumentException("not a dynamic link: " + data));
        }
        return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link)));
    }
}
