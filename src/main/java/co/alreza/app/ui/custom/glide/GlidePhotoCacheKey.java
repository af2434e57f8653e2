package co.alreza.app.ui.custom.glide;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Glide model for a presigned S3 URL. The signature in the query string changes with every
 * presign, so the cache key is the URL without it: one object keeps one cache entry.
 */
public class GlidePhotoCacheKey extends GlideUrl {

    public GlidePhotoCacheKey(String url) {
        super(url);
    }

    @Override
    public String getCacheKey() {
        String url = toStringUrl();
        int queryStart = url.indexOf('?');
        return queryStart < 0 ? url : url.substring(0, queryStart);
    }
}
