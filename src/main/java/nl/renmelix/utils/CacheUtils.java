package nl.renmelix.utils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

public final class CacheUtils {
    private CacheUtils() {
    }

    /** A cache entry for a response whose headers forbid caching; the caller sets the TTLs. */
    public static Cache.Entry overrideNoCacheEntry(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        entry.allResponseHeaders = response.allHeaders;
        if (response.headers != null) {
            entry.etag = response.headers.get("ETag");
            String date = response.headers.get("Date");
            entry.serverDate = date == null ? 0 : HttpHeaderParser.parseDateAsEpoch(date);
            String lastModified = response.headers.get("Last-Modified");
            entry.lastModified = lastModified == null ? 0 : HttpHeaderParser.parseDateAsEpoch(lastModified);
        }
        return entry;
    }
}
