/*
 * Singleton that owns the eleven cached data files and the settings map from version.json. The
 * settings start from the last version json saved in preferences. refresh() downloads version.json
 * on one worker thread, then each file whose listed version differs from its cached one, and posts
 * the storing and the broadcasts back to the main thread. The settings getters read that map with
 * defaults, so they work before any refresh has succeeded.
 */
package nl.renmelix.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.renmelix.utils.Callback;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.utils.NumberUtils;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

/**
 * The shared data files (data/&lt;id&gt;.json) and the settings of {cloud_url}/version.json. The
 * bodies come from the disk cache at once; refresh() brings them up to date.
 */
public class CommonDataManager {
    private static final String TAG = LogUtils.makeLogTag(CommonDataManager.class);
    /**
     * Created lazily by getInstance from the application context.
     */
    private static CommonDataManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so two refresh calls run one after the other rather than side by
     * side.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced as a whole on the main thread by refresh. It is volatile so that readers on other
     * threads see the new map.
     */
    private volatile Map<String, Object> settings;
    /**
     * Set by onAppBackgrounded and cleared at the start of each refresh. The worker checks it
     * before each file download.
     */
    private volatile boolean cancelled;

    private final CompetitionsInfo competitionsInfo = new CompetitionsInfo("comps_info");
    private final TeamsInfo teamsInfo = new TeamsInfo("teams_info");
    private final I18nData i18n = new I18nData("i18n");
    private final NamesI18nData namesI18n = new NamesI18nData("names_i18n");
    private final CompsI18nData compsI18n = new CompsI18nData("comps_i18n");
    private final TeamsI18nData teamsI18n = new TeamsI18nData("teams_i18n");
    private final RoundsI18nData roundsI18n = new RoundsI18nData("rounds_i18n");
    private final ContinentsData continentsData = new ContinentsData("continents");
    private final TeamsSeasonsInfo teamsSeasonsInfo = new TeamsSeasonsInfo("teams_seasons");
    private final RankingData menRankingData = new RankingData("ranking_men");
    private final RankingData womenRankingData = new RankingData("ranking_women");
    /**
     * This order is the order in which refresh checks, downloads, stores and broadcasts the files.
     */
    private final List<CachedData<?, ?>> all = Arrays.asList(competitionsInfo, teamsInfo, i18n, namesI18n,
            compsI18n, teamsI18n, roundsI18n, continentsData, teamsSeasonsInfo, menRankingData, womenRankingData);

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CommonDataManager getInstance() {
        if (instance == null) {
            instance = new CommonDataManager(FootballApplication.getContext());
        }
        return instance;
    }

    private CommonDataManager(Context context) {
        this.context = context.getApplicationContext();
        String json = prefs().getString("version", null);
        // Without a saved version json the settings are empty, and every getter returns its
        // default.
        settings = json == null ? Collections.emptyMap() : CachedData.parse(json);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("version_data", Context.MODE_PRIVATE);
    }

    /**
     * Reads url as UTF-8 text. Call off the main thread. Fails with the Volley error that
     * FootballApplication.onError shows: anything but HTTP 200 is a ServerError.
     */
    static String download(String url) throws VolleyError {
        try {
            return read(url);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so it must be caught first to map to
            // TimeoutError and not to NoConnectionError.
            throw new TimeoutError();
        } catch (IOException e) {
            throw new NoConnectionError(e);
        }
    }

    private static String read(String url) throws IOException, ServerError {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 second limits for both connecting and reading.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status but 200, other 2xx codes included, fails before the body is read.
                throw new ServerError();
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Collects every byte before decoding once as UTF-8, so a multibyte character
                // split across two buffers still decodes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including the ServerError throw.
            connection.disconnect();
        }
    }

    private void broadcast(String action) {
        // sendBroadcastSync delivers to the receivers before it returns, so the broadcasts in
        // refresh keep their order.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(action));
    }

    /**
     * Fetches version.json, stores its settings and broadcasts ON_UPDATE_VERSION_DATA, then fetches
     * each file whose version differs. The fetched files are stored together before their ids are
     * broadcast, so a receiver of "comps_info" already finds the new i18n. All of that, and the
     * single callback, run on the main thread in this order.
     */
    public void refresh(Callback<Throwable> callback) {
        // Reset so that a backgrounding during an earlier refresh does not skip files in this one.
        cancelled = false;
        final String base = cloudUrl();
        executor.execute(() -> {
            Throwable error = null;
            final List<Object[]> fetched = new ArrayList<>();
            try {
                final String json = download(base + "/version.json");
                final Map<String, Object> newSettings = CachedData.parse(json);
                // Posted before the file loop, so receivers of ON_UPDATE_VERSION_DATA see the new
                // settings but still the old file bodies.
                handler.post(() -> {
                    settings = newSettings;
                    prefs().edit().putString("version", json).apply();
                    broadcast(FootballApplication.ON_UPDATE_VERSION_DATA);
                });
                for (final CachedData<?, ?> data : all) {
                    final int version = versionOf(newSettings, data.getId());
                    // A file not listed under versions gives -1 and is skipped, as is one already
                    // at the listed version. Once cancelled, the remaining files are skipped, but
                    // those already fetched are still stored.
                    if (cancelled || version < 0 || version == data.getVersion()) {
                        continue;
                    }
                    String body = download(base + "/data/" + data.getId() + ".json");
                    // Parsed here on the worker, so the main-thread task only writes and swaps.
                    fetched.add(new Object[]{data, body, CachedData.parse(body), version});
                }
            } catch (Throwable e) {
                // A failed download ends the loop. Files fetched before it are still stored below,
                // and the error goes to the callback.
                error = e;
            }
            final Throwable result = error;
            // Posted to the same Handler after the settings task, so it runs after that task.
            handler.post(() -> {
                List<String> updated = new ArrayList<>();
                for (Object[] file : fetched) {
                    CachedData<?, ?> data = (CachedData<?, ?>) file[0];
                    try {
                        // An IOException while writing one file is logged, and that file is left
                        // out of the broadcasts. The other files still update.
                        data.update(context, (String) file[1], (Map<?, ?>) file[2], (Integer) file[3]);
                        updated.add(data.getId());
                    } catch (IOException e) {
                        LogUtils.LOGE(TAG, e.getMessage(), e);
                    }
                }
                // Broadcasts start only after every file is stored, so each receiver already finds
                // all the new bodies.
                for (String id : updated) {
                    broadcast(id);
                }
                if (callback != null) {
                    // The callback gets null on success, else the error that stopped the worker.
                    callback.onCallback(result);
                }
            });
        });
    }

    private static int versionOf(Map<String, Object> settings, String id) {
        Object versions = settings.get("versions");
        Object version = versions instanceof Map ? ((Map<?, ?>) versions).get(id) : null;
        // Example: with {"versions":{"i18n":4}} this gives 4 for "i18n" and -1 for an id that is
        // not listed.
        return NumberUtils.safeCast(version, -1).intValue();
    }

    /** Stops fetching the remaining stale files of a running refresh. */
    public void onAppBackgrounded() {
        // Only the worker's file loop reads this, so a download already running still finishes.
        cancelled = true;
    }

    public boolean isUptoDate(CachedData<?, ?> data) {
        // A file that is not listed and was never cached also counts as up to date, since both
        // sides are -1.
        return versionOf(settings, data.getId()) == data.getVersion();
    }

    public String cloudUrl() {
        return context.getString(R.string.cloud_url);
    }

    public String commUrl() {
        return context.getString(R.string.comm_url);
    }

    public String poolUrl() {
        return context.getString(R.string.pool_url);
    }

    public CompetitionsInfo competitionsInfo() {
        return competitionsInfo;
    }

    public TeamsInfo teamsInfo() {
        return teamsInfo;
    }

    public I18nData i18n() {
        return i18n;
    }

    public NamesI18nData namesI18n() {
        return namesI18n;
    }

    public CompsI18nData compsI18n() {
        return compsI18n;
    }

    public TeamsI18nData teamsI18n() {
        return teamsI18n;
    }

    public RoundsI18nData roundsI18n() {
        return roundsI18n;
    }

    public ContinentsData continentsData() {
        return continentsData;
    }

    public TeamsSeasonsInfo teamsSeasonsInfo() {
        return teamsSeasonsInfo;
    }

    public RankingData menRankingData() {
        return menRankingData;
    }

    public RankingData womenRankingData() {
        return womenRankingData;
    }

    private boolean bool(String key, boolean dflt) {
        Object value = settings.get(key);
        // Only a JSON boolean counts. A string "true" gives the default.
        return value instanceof Boolean ? (Boolean) value : dflt;
    }

    private int integer(String key, int dflt) {
        return NumberUtils.safeCast(settings.get(key), dflt).intValue();
    }

    private String string(String key) {
        Object value = settings.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean includeMen() {
        return bool("includeMen", true);
    }

    public boolean includeWomen() {
        return bool("includeWomen", true);
    }

    public boolean includeYouth() {
        return bool("includeYouth", true);
    }

    public boolean includePool() {
        return bool("includePool", false);
    }

    public boolean shouldBlurIcons() {
        return bool("blurIcons", false);
    }

    public boolean countryApp() {
        return bool("countryApp", false);
    }

    public String startComp() {
        return string("startComp");
    }

    public List<String> getPoolSeasons() {
        Object seasons = settings.get("poolSeasons");
        List<String> result = new ArrayList<>();
        if (seasons instanceof List) {
            for (Object sid : (List<?>) seasons) {
                result.add((String) sid);
            }
        }
        return result;
    }

    public String supportMail() {
        return string("supportMail");
    }

    public String getAdType() {
        String adType = string("adType");
        // Gives "bf" when the settings hold no string adType.
        return adType == null ? "bf" : adType;
    }

    public int getAdFrequency() {
        // Clamped, so a setting of 0 or less becomes 1.
        return Math.max(1, integer("adFrequency", 2));
    }

    public int minUserNameLength() {
        return integer("minUserNameLength", 3);
    }

    public int maxUserNameLength() {
        return integer("maxUserNameLength", 20);
    }

    public int minPoolNameLength() {
        return integer("minPoolNameLength", 3);
    }

    public int maxPoolNameLength() {
        return integer("maxPoolNameLength", 30);
    }
}
