/*
 * Downloads JSON documents from URLs built by constructUrl and remembers each parsed map by URL
 * until its expiry time. fetch answers from that memory while the entry is fresh; otherwise it
 * downloads on one of two worker threads. Either way the callback is posted to the main looper.
 */
package nl.renmelix.data;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.renmelix.state.FetchCallBack;

/**
 * Fetches per-item JSON documents (playerdata, standings, stats, teamdata) and keeps each in
 * memory until its expiration has passed.
 */
public class DataManager {
    private static DataManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * URL to {expiry time in ms as a Long, parsed map}; guarded by its own monitor because workers
     * write it and callers read it.
     */
    private final Map<String, Object[]> cache = new HashMap<>();

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public String constructUrl(String type, String id) {
        return CommonDataManager.getInstance().cloudUrl() + "/" + type + "/" + id + ".json";
    }

    /** Calls back once on the main thread with (null, map) or (error). */
    public void fetch(final String url, final int expirationMs, final FetchCallBack callBack) {
        synchronized (cache) {
            Object[] entry = cache.get(url);
            // An entry counts as fresh until its expiry time is reached; a hit is still posted, so
            // the callback never runs inside fetch.
            if (entry != null && (Long) entry[0] > System.currentTimeMillis()) {
                handler.post(() -> callBack.onCallback(null, entry[1]));
                return;
            }
        }
        executor.execute(() -> {
            try {
                Map<String, Object> map = CachedData.parse(CommonDataManager.download(url));
                synchronized (cache) {
                    // Expiry counts from the end of the download: with 60000 ms and a download
                    // finished at t, hits are served until t + 60000. Failures are not stored.
                    cache.put(url, new Object[]{System.currentTimeMillis() + expirationMs, map});
                }
                handler.post(() -> callBack.onCallback(null, map));
            } catch (Throwable e) {
                handler.post(() -> callBack.onCallback(e));
            }
        });
    }
}
