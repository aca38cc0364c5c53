package nl.renmelix.data;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.FootballApplication;

/**
 * The body of the served file data/&lt;id&gt;.json, loaded from the disk cache (files dir) when
 * present, else empty. CommonDataManager replaces it when the version data lists a newer version.
 */
public abstract class CachedData<K, V> {
    private static final String TAG = LogUtils.makeLogTag(CachedData.class);
    static final Gson GSON = new Gson();

    private final String id;
    private volatile Map<K, V> body = Collections.emptyMap();
    private volatile int version = -1;

    protected CachedData(String id) {
        this.id = id;
        Context context = FootballApplication.getContext();
        File file = file(context);
        if (file.exists()) {
            try {
                body = parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                version = prefs(context).getInt(id, -1);
            } catch (Exception e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
            }
        }
    }

    public String getId() {
        return id;
    }

    public Map<K, V> body() {
        return body;
    }

    public int getVersion() {
        return version;
    }

    @SuppressWarnings("unchecked")
    static <K, V> Map<K, V> parse(String json) {
        Map<K, V> map = GSON.fromJson(json, Map.class);
        return map == null ? Collections.emptyMap() : map;
    }

    /** Stores the downloaded json (already parsed into map) as the new body of this version. */
    @SuppressWarnings("unchecked")
    void update(Context context, String json, Map<?, ?> map, int version) throws IOException {
        Files.write(file(context).toPath(), json.getBytes(StandardCharsets.UTF_8));
        prefs(context).edit().putInt(id, version).apply();
        this.body = (Map<K, V>) map;
        this.version = version;
    }

    private File file(Context context) {
        return new File(context.getFilesDir(), id + ".json");
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cached_data", Context.MODE_PRIVATE);
    }
}
