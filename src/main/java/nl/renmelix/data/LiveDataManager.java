/*
 * Downloads live.json on a single worker thread and takes its "games" map. When the raw text
 * differs from the previous download, it replaces the shared LiveResultData and sends a local
 * broadcast. The comparison and swap run on the main thread through the handler, so lastJson is
 * only touched there. Readers on any thread get the current snapshot through the volatile field.
 */
package nl.renmelix.data;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.renmelix.wk2014_base.FootballApplication;

/** Fetches {cloud_url}/live.json into a new LiveResultData. */
public class LiveDataManager {
    public interface LiveCallback {
        void onCallback(Throwable error, boolean refreshed);
    }

    private static LiveDataManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Starts empty, so callers get an object with no games before the first fetch; each refresh
     * replaces it rather than changing it.
     */
    private volatile LiveResultData liveResultData = new LiveResultData(Collections.emptyMap());
    /**
     * Raw text of the last accepted download; it is null at first, so the first non-null download
     * counts as refreshed.
     */
    private String lastJson;

    public static synchronized LiveDataManager getInstance() {
        if (instance == null) {
            instance = new LiveDataManager();
        }
        return instance;
    }

    public LiveResultData getLiveResultData() {
        return liveResultData;
    }

    /**
     * Calls back exactly once, on the main thread. When the data changed it first broadcasts
     * ON_UPDATE_LIVE_MATCHES; "fromBackground" is true unless this is the foreground start fetch
     * (allowWifi).
     */
    public void fetchData(final boolean allowWifi, final LiveCallback callback) {
        final String url = CommonDataManager.getInstance().cloudUrl() + "/live.json";
        executor.execute(() -> {
            try {
                final String json = CommonDataManager.download(url);
                Object games = CachedData.parse(json).get("games");
                // A missing or non-map "games" value gives an empty map, so the refresh still
                // proceeds with no games.
                final Map<String, Map<String, Object>> map = games instanceof Map ? (Map<String, Map<String, Object>>) games : Collections.emptyMap();
                handler.post(() -> {
                    boolean refreshed = !Objects.equals(json, lastJson);
                    // The new data is stored before the broadcast so receivers reading
                    // getLiveResultData see it; the callback comes after both.
                    if (refreshed) {
                        lastJson = json;
                        liveResultData = new LiveResultData(map);
                        Intent intent = new Intent(FootballApplication.ON_UPDATE_LIVE_MATCHES);
                        intent.putExtra("fromBackground", !allowWifi);
                        LocalBroadcastManager.getInstance(FootballApplication.getContext()).sendBroadcast(intent);
                    }
                    callback.onCallback(null, refreshed);
                });
            } catch (Throwable e) {
                // Download or parse failures leave the current data and lastJson untouched and
                // report refreshed as false.
                handler.post(() -> callback.onCallback(e, false));
            }
        });
    }
}
