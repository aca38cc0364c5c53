/*
 * Application object that holds the app-wide selections (team, live area, competition with season,
 * pool competition with season) and keeps live match data refreshed while the app is in front.
 * onCreate sets the static instance and context, creates two notification channels, registers
 * three local broadcast receivers and then runs startup, which seeds preferred teams and picks the
 * first selections from preferences and CommonDataManager data. The receivers re-run that
 * selection logic when version, competitions or teams data arrives. Process lifecycle events drive
 * refreshing: ON_START clears the pool cache and runs initRefresh (commons, then live, then a live
 * refresh every 60 s), and ON_STOP cancels the schedule. onError and onMessage show Snackbars.
 */
package nl.renmelix.wk2014_base;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.DataManager;
import nl.renmelix.data.LiveDataManager;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.data.PoolDataManager;
import nl.renmelix.data.SchemaDataManager;
import nl.renmelix.data.TeamsI18nData;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.data.UpdateResult;
import nl.renmelix.data.UserManager;
import nl.renmelix.utils.Callback;
import nl.renmelix.utils.ListUtils;
import nl.renmelix.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements ActivityLifecycleCallbacks only with empty methods; the SharedPreferences listener
 * and the process-lifecycle observer hooks are the ones that act.
 */
public class FootballApplication extends Application implements Application.ActivityLifecycleCallbacks, SharedPreferences.OnSharedPreferenceChangeListener, LifecycleObserver {

    /**
     * Notification channel ids passed to createNotificationChannel; the OS keys channels by id, so
     * changing these strings creates new channels next to the old ones.
     */
    static final String CATEGORY_MATCH_EVENT = "CATEGORY_MATCH_EVENT";
    static final String CATEGORY_FULL_TIME = "CATERGORY_FULL_TIME";
    /**
     * Local broadcast actions: ON_APP_BACKGROUNDED and ON_UPDATE_COMP_FROM_COMPS_INFO are sent
     * here, and ON_UPDATE_VERSION_DATA is received here.
     */
    public static final String ON_APP_BACKGROUNDED = "ON_APP_BACKGROUNDED";
    public static final String ON_UPDATE_COMP_FROM_COMPS_INFO = "ON_UPDATE_COMP_FROM_COMPS_INFO";
    public static final String ON_UPDATE_VERSION_DATA = "ON_UPDATE_VERSION_DATA";
    public static final String ON_UPDATE_LIVE_MATCHES = "ON_UPDATE_LIVE_MATCHES";
    public static final String ON_UPDATE_SCHEMADATA = "ON_UPDATE_SCHEMADATA";
    /**
     * Seconds, used both as the initial delay and as the delay between live refresh runs.
     */
    public static final int SCHEDULER_REFRESH_INTERVAL = 60;
    private final static String TAG = LogUtils.makeLogTag(FootballApplication.class);
    /**
     * Set in onCreate and null before it; the static connectivity checks dereference it, so they
     * need onCreate to have run.
     */
    private static Context applicationContext = null;
    private static FootballApplication footballApplication;
    /**
     * Handle of the single periodic live refresh; it is cancelled before each reschedule, on
     * ON_STOP and in onTerminate.
     */
    private ScheduledFuture<?> scheduledFuture;
    protected String selectedArea;
    protected String selectedTeam;
    protected String selectedCompetition;
    protected String selectedSeason;
    protected String selectedPoolCompetition;
    protected String selectedPoolSeason;
    private CommonDataManager commonDataManager;
    private UserManager userManager;
    private SchemaDataManager schemaDataManager;
    private LiveDataManager liveDataManager;
    private DataManager dataManager;
    private PoolDataManager poolDataManager;
    /**
     * True while a live fetch runs. It is set inside the synchronized refreshLive but cleared in
     * the fetch callback, so it is volatile to make that write visible.
     */
    private volatile boolean mRefreshLive = false;
    /**
     * Callbacks from refreshLive calls made while a fetch was running; the running fetch hands
     * them its error and then empties this list.
     */
    private final List<Callback<Throwable>> mPendingLiveCallbacks = new ArrayList<>();
    /**
     * Makes startup run its body once per process, even if it is called again.
     */
    private boolean mStarted;
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Set by onRefreshVersionData when live competitions were seeded from competitions info that
     * was not up to date; onRefreshCompsInfo re-seeds once and resets it.
     */
    private boolean mDoReInitLiveCompetitions = false;
    private Drawable defaultCompetitionLogo;

    /**
     * Unlike the restore path in updateStartTeam, this also persists the team as the last selected
     * one.
     */
    public void setSelectedTeam(String selectedTeamId) {
        selectedTeam = selectedTeamId;
        Preferences.setLastSelectedTeam(this, selectedTeamId);
    }

    public void setSelectedArea(String selectedArea) {
        this.selectedArea = selectedArea;
        Preferences.setLastSelectedLiveArea(this, selectedArea);
    }

    /**
     * Loaded lazily and cached; if the resource yields null, the next call tries again. The tinted
     * instance is shared by every caller.
     */
    public Drawable getDefaultCompetitionLogo() {
        if(defaultCompetitionLogo == null) {
            defaultCompetitionLogo = AppCompatResources.getDrawable(this, R.drawable.default_competition);
            if (defaultCompetitionLogo != null) {
                defaultCompetitionLogo.setTint(getColor(R.color.color_green));
            }
        }
        return defaultCompetitionLogo;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only changes to the team or competition notification-id preferences reach FCM; other
        // keys are ignored. The listener is registered in startup.
        if(Preferences.PREF_TID_NOTIFICATION_ID.equals(key) || Preferences.PREF_CID_NOTIFICATION_ID.equals(key)) {
            FCMMessageService.notificationPreferencesChanged(this);
        }
    }

    private void createNotificationChannel(String id, CharSequence name) {
        // A null id creates nothing, and below API 26 the method does nothing. Badges are turned
        // off for both channels.
        if (id != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setShowBadge(false);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * On new version data, re-picks the pool and schema competitions. If the live feature is on
     * and no preferred live competitions are stored, it seeds them now.
     */
    private final BroadcastReceiver onRefreshVersionData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initPoolCompetition();
            initSchemaCompetition();
            if(context.getResources().getBoolean(R.bool.include_live)) {
                if(ListUtils.isEmpty(Preferences.getPreferredLiveCompetitions(context))) {
                    Preferences.initPreferredLiveCompetitions(context);
                    CommonDataManager common = CommonDataManager.getInstance();
                    // Seeding may have used stale competitions info; if so, the flag asks
                    // onRefreshCompsInfo to seed again once fresh info arrives.
                    mDoReInitLiveCompetitions = ! common.isUptoDate(common.competitionsInfo());
                }
            }
        }
    };

    /**
     * On "comps_info", drops preferred competitions that are no longer valid before choosing the
     * schema competition, so the choice sees the cleaned list.
     */
    private final BroadcastReceiver onRefreshCompsInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Preferences.validatePreferredCompetitions(context);
            initSchemaCompetition();
            if(context.getResources().getBoolean(R.bool.include_live)) {
                if(mDoReInitLiveCompetitions) {
                    Preferences.initPreferredLiveCompetitions(context);
                }
                // Reset even when false, so the re-seed happens at most once per version-data
                // update.
                mDoReInitLiveCompetitions = false;
            }
        }
    };

    /**
     * On "teams_info", prunes preferred teams by the men/women/youth flags of the loaded data
     * before seeding, so the start team comes from the pruned list.
     */
    private final BroadcastReceiver onRefreshTeamsInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonDataManager common = CommonDataManager.getInstance();
            Preferences.validatePreferenceTeams(context,
                    common.includeMen(), common.includeWomen(), common.includeYouth());
            // A first start had no teams yet: seed the preferred and start team now.
            updatePreferredTeams();
            updateStartTeam();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before startup: updatePreferredTeams reaches getMainCountry through
        // getApplication(), which returns this static field.
        footballApplication = this;
        applicationContext = getApplicationContext();
        // Registering the process lifecycle observer is what makes onAppForegrounded and
        // onAppBackgrounded run.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        createNotificationChannel(CATEGORY_MATCH_EVENT, getString(R.string.favs_score));
        createNotificationChannel(CATEGORY_FULL_TIME, getString(R.string.favs_final_score));
        registerActivityLifecycleCallbacks(this);
        initImageLoader();
        commonDataManager = CommonDataManager.getInstance();
        schemaDataManager = SchemaDataManager.getInstance();
        liveDataManager = LiveDataManager.getInstance();
        dataManager = DataManager.getInstance();
        poolDataManager = PoolDataManager.getInstance();

        // The receivers are registered before startup, so data broadcast during startup is still
        // handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(onRefreshCompsInfo, new IntentFilter("comps_info"));
        LocalBroadcastManager.getInstance(this).registerReceiver(onRefreshVersionData, new IntentFilter(ON_UPDATE_VERSION_DATA));
        LocalBroadcastManager.getInstance(this).registerReceiver(onRefreshTeamsInfo, new IntentFilter("teams_info"));
        startup();
    }

    public void startup() {
        if(!mStarted) {
            mStarted = true;
            // Preferred teams are seeded before updateStartTeam because the start team is chosen
            // from that list.
            updatePreferredTeams();
            Preferences.setDefaultNotifications(this);
            SharedPreferences preferences =  getSharedPreferences(Preferences.PREFS_NAME, MODE_PRIVATE);
            preferences.registerOnSharedPreferenceChangeListener(this);
            updateStartTeam();
            initSchemaCompetition();
            initPoolCompetition();
            selectedArea = Preferences.getLastSelectedLiveArea(this);
        }
    }

    private void updatePreferredTeams() {
        // Acts only when no preferred teams are stored. With no main country, an empty list is
        // stored; on a first start the teams data may be empty too, so the teams_info receiver
        // calls this again.
        if(ListUtils.isEmpty(Preferences.getPreferredTeams(this))) {
            CommonDataManager common = CommonDataManager.getInstance();
            TeamsInfo teamsInfo = common.teamsInfo();
            NamesI18nData namesI18n = common.namesI18n();
            TeamsI18nData teamsI18n = common.teamsI18n();
            String mainCountry = getApplication().getMainCountry();
            List<String> teamsTids = new ArrayList<>();
            if(mainCountry != null) {
                teamsTids.addAll(teamsInfo.teamTidsForCountryCode(mainCountry, true, common.includeMen(), common.includeWomen(), false));
                teamsInfo.sortAndFilterEmptyTeamIds(namesI18n, teamsI18n, teamsTids);
            }
            Preferences.setPreferredTeams(this, teamsTids);
        }
    }

    private void updateStartTeam() {
        // Only when no team is selected yet. The last selected team is kept if it is still
        // preferred; otherwise the first preferred team is selected and persisted.
        if(StringUtils.isEmpty(selectedTeam)) {
            List<String> preferredTeams = Preferences.getPreferredTeams(this);
            String tid = Preferences.getLastSelectedTeam(this);
            if(preferredTeams.contains(tid)) {
                selectedTeam = tid;
            } else {
                setSelectedTeam(ListUtils.first(preferredTeams));
            }
        }
    }

    private void initPoolCompetition() {
        String cid = selectedPoolCompetition;
        String sid = selectedPoolSeason;
        // Acts only if the pool competition or season is empty. It takes the first pool season and
        // its competition, and it sets both or clears both, so the pair never holds just one
        // value.
        if(StringUtils.isEmpty(cid) || StringUtils.isEmpty(sid)) {
            sid = ListUtils.first(CommonDataManager.getInstance().getPoolSeasons());
            CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
            cid = sid == null ? null : competitionsInfo.cidForSid(sid);
            if (sid != null && cid != null) {
                setSelectedPoolCompetition(cid, sid);
            } else {
                setSelectedPoolCompetition(null, null);
            }
        }
    }

    /**
     * Chooses the schema competition: a current selection that is not visible is dropped. The
     * server startComp, or else the bundle default, wins once when it has not been used at startup
     * before. With no valid selection, it takes the first preferred competition, or the bundle
     * default, and falls back to defaultCompetitionCid when that choice is not visible.
     */
    private void initSchemaCompetition() {
        String cid = selectedCompetition;
        CommonDataManager common = CommonDataManager.getInstance();
        CompetitionsInfo competitionsInfo = common.competitionsInfo();
        Set<String> visibleCids = competitionsInfo.visibleCids(competitionsInfo.allCids());
        if(cid != null) {
            if(!visibleCids.contains(cid)) {
                cid = null;
            }
        }
        String defaultCid = common.startComp();
        // Example: startComp "x" is not visible and the resource default is "y", so "y" is tried;
        // if "y" is not visible either, no default applies.
        if(defaultCid == null || !visibleCids.contains(defaultCid)) {
            defaultCid = getBundleDefaultCompetition();
        }
        if(defaultCid != null && !visibleCids.contains(defaultCid)) {
            defaultCid = null;
        }
        // A startup default is recorded in preferences the first time it is applied, so later
        // calls keep the user's selection instead of forcing it again.
        if(defaultCid != null && !Preferences.didAlreadyUseStartupCompetition(this, defaultCid)) {
            Preferences.setDidStartupCompetition(this, defaultCid);
            cid = defaultCid;
        } else if(cid == null) {
            List<String> visibleFollowedCids =Preferences.getPreferredCompetitions(this);
            // Preferences.getPreferredCompetitions is used with no visibility filter here, which
            // is why the visibility check follows.
            if(visibleFollowedCids.size() == 0) {
                cid = getBundleDefaultCompetition();
            } else {
                cid = visibleFollowedCids.get(0);
            }
            if(cid == null || !visibleCids.contains(cid)) {
                cid = defaultCompetitionCid();
            }
        }
        if(cid != null) {
            String currentSid = competitionsInfo.currentSid(cid);
            // Only the season is compared: the selection is stored and
            // ON_UPDATE_COMP_FROM_COMPS_INFO is broadcast only when the current sid of cid differs
            // from selectedSeason.
            if(!Objects.equals(selectedSeason, currentSid)) {
                setSelectedCompetition(cid, currentSid);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ON_UPDATE_COMP_FROM_COMPS_INFO));
            }
        }
    }

    public void refreshCommons(Callback<Throwable> callback) {
        commonDataManager.refresh(callback);
    }

    /**
     * Returns the first visible main competition in area-then-order sort, or else the first
     * visible cid at all.
     */
    private String defaultCompetitionCid() {
        CompetitionsInfo comps = CommonDataManager.getInstance().competitionsInfo();
        Set<String> visibleCids = comps.visibleCids(comps.allCids());
        List<String> mainCids = comps.mainCids(visibleCids);
        mainCids = comps.sortedCidsOnAreaThanOrder(mainCids);
        // The LinkedHashSet removes duplicate cids while keeping the sorted order.
        String cid = ListUtils.first(new LinkedHashSet<>(mainCids));
        if(cid == null) {
            cid = ListUtils.first(visibleCids);
        }
        return cid;
    }

    private String getBundleDefaultCompetition() {
        // trimToNull makes a blank resource mean "no bundle default".
        return StringUtils.trimToNull(getResources().getString(R.string.default_competition));
    }

    private String localCountryCode() {
        String countryCode = getResources().getConfiguration().locale.getCountry();
        // Locale country codes are returned as they are, which may be empty, except "GB", which
        // becomes "england".
        if("GB".equals(countryCode)) {
            countryCode = "england";
        }
        return countryCode;
    }

    public String getMainCountry() {
        String countryCode = localCountryCode();
        String teamsCountry = getResources().getString(R.string.default_country);
        boolean maincountryApp = CommonDataManager.getInstance().countryApp();
        // The bundled country is used only for a country app with a non-empty resource. Example:
        // resource "nl" with countryApp true gives "nl"; with countryApp false, a GB locale gives
        // "england".
        return !StringUtils.isEmpty(teamsCountry) && maincountryApp ? teamsCountry : countryCode;
    }

    /**
     * True when mobile data is connected or Wi‑Fi is switched on; enabled Wi‑Fi does not by itself
     * mean a connection.
     */
    public static boolean isDataAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        boolean dataAvailable = telephonyManager != null && telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
        WifiManager wifiManager = (WifiManager) applicationContext.getApplicationContext().getSystemService(WIFI_SERVICE);
        if(wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            dataAvailable = true;
        }
        return dataAvailable;
    }

    public static boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        // Check for network connections
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Requires an active network that is both available and connected or connecting.
            if ((ni != null) && (ni.isAvailable()) && (ni.isConnectedOrConnecting()))
                connected = true;
        }
        return connected;
    }
    /**
     * Chains the refresh steps: common data first, then a live fetch that allows Wi‑Fi, then the
     * periodic schedule. Each step runs even if the one before it reported an error.
     */
    public void initRefresh() {
        refreshCommons((error) -> {
            // Periodic runs pass allowWifi false and no callback.
            Runnable executeRefreshLive = () -> {
                refreshLive(false, null);
            };
            LogUtils.LOGI(TAG, "FINISHED COMMONS");
            refreshLive(true, (e) -> {
                LogUtils.LOGI(TAG, "FINISHED LIVE");
                if (mScheduledExecutorService == null) {
                    // Created once and reused; its single thread runs refreshes one after another.
                    mScheduledExecutorService = new ScheduledThreadPoolExecutor(1);
                }
                // The fixed delay is measured from the end of one run, so the first scheduled
                // refresh runs 60 s after this live fetch. Only while in front (the app may have
                // gone to the background meanwhile); onAppBackgrounded cancels the one handle.
                if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    if (scheduledFuture != null) {
                        // Cancelling first keeps repeated foreground entries from stacking
                        // periodic tasks.
                        scheduledFuture.cancel(true);
                    }
                    scheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(executeRefreshLive,
                            FootballApplication.SCHEDULER_REFRESH_INTERVAL, FootballApplication.SCHEDULER_REFRESH_INTERVAL,
                            TimeUnit.SECONDS);
                }
            });
        });
    }

    /**
     * Overlapping calls start no second fetch while one is running; their callbacks get the result
     * of the running fetch, so refresh spinners always stop and initRefresh always schedules.
     */
    public synchronized void refreshLive(boolean allowWifi, Callback<Throwable> callback) {
        if(mRefreshLive) {
            if(callback != null) {
                mPendingLiveCallbacks.add(callback);
            }
        } else {
            mRefreshLive = true;
            LogUtils.LOGD(TAG, "REFRESHING LIVE");
            // The requester's own callback runs first, then the queued ones. The flag is cleared
            // only after all of them ran.
            LiveDataManager.getInstance().fetchData(allowWifi, (error, refreshed) -> {
                if(callback != null) {
                    callback.onCallback(error);
                }
                // Copying and clearing before the loop keeps callbacks added while it runs from
                // touching the list being iterated.
                List<Callback<Throwable>> pending = new ArrayList<>(mPendingLiveCallbacks);
                mPendingLiveCallbacks.clear();
                for(Callback<Throwable> pendingCallback : pending) {
                    pendingCallback.onCallback(error);
                }
                mRefreshLive = false;
            });
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // cancel(true) also interrupts a refresh that is running at that moment.
        if(scheduledFuture != null && !scheduledFuture.isCancelled()) {
            scheduledFuture.cancel(true);
        }
        CommonDataManager.getInstance().onAppBackgrounded();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ON_APP_BACKGROUNDED));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // Pool data is reloaded fresh on each return to the foreground, and the refresh chain
        // starts over.
        PoolDataManager.getInstance().clearCache();
        initRefresh();
    }

    /**
     * Empty hook that subclasses can override; onCreate calls it before the data managers are
     * fetched.
     */
    protected void initImageLoader() {

    }

    /**
     * The activity lifecycle callbacks are registered but do nothing here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public int getCompetitionColor(String cid) {
        CompetitionsInfo compInfo = CommonDataManager.getInstance().competitionsInfo();
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        return Color.parseColor(compInfo.getHeaderColorForCid(cid));
    }

    /**
     * Every non-null error is logged; a Snackbar appears only with a parentView and a known error
     * type, and other types are only logged.
     */
    public void onError(Throwable error, View parentView) {
        if(error != null) {
            LogUtils.LOGE(TAG, error.getMessage(), error);
            if (parentView != null) {
                CharSequence errorBody = null;
                boolean noConnection = error instanceof NoConnectionError;
                // In Volley, NoConnectionError is a NetworkError subtype and all the types are
                // VolleyErrors, so the specific branches must come before NetworkError and
                // VolleyError. No connection on a device that is offline gives the recoverable
                // text; on a device that seems online it gives the connect error.
                if (noConnection && (!checkInternetConnection() || !FootballApplication.isDataAvailable())) {
                    errorBody = getText(R.string.com_auth0_lock_recoverable_error_subtitle);
                } else if (error instanceof TimeoutError) {
                    errorBody = getText(R.string.httpErrorTimeout);
                } else if (noConnection) {
                    errorBody = getText(R.string.httpErrorConnect);
                } else if (error instanceof AuthFailureError) {
                    errorBody = getText(R.string.httpErrorAuth);
                } else if (error instanceof ServerError) {
                    errorBody = getText(R.string.httpErrorIO);
                } else if (error instanceof NetworkError) {
                    errorBody = getText(R.string.httpError);
                } else if (error instanceof ParseError) {
                    errorBody = getText(R.string.errorUnknown);
                } else if (error instanceof VolleyError) {
                    errorBody = getText(R.string.httpErrorIO);
                } else if (error instanceof UpdateResult.UpdateResultException) {
                    errorBody = error.getLocalizedMessage();
                }
                if (errorBody != null) {
                    // Stays until dismissed. The empty listener is needed for the OK button to
                    // show, and tapping it dismisses the bar.
                    Snackbar errorSnackbar = Snackbar.make(parentView, errorBody, Snackbar.LENGTH_INDEFINITE)
                            .setBackgroundTint(getColor(R.color.colorError))
                            .setTextColor(getColor(R.color.colorOnError))
                            .setActionTextColor(getColor(R.color.colorOnError))
                            .setAction(getResources().getString(android.R.string.ok), (v) -> {

                            });
                    // Raises the text limit to four lines so that longer messages are not cut
                    // short.
                    TextView snackBarText = errorSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    snackBarText.setMaxLines(4);
                    errorSnackbar.show();
                }
            }
        }
    }

    public void onMessage(String message, View parentView) {
        // A null message is ignored; parentView must not be null here.
        if(message != null) {
            Snackbar errorSnackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_LONG);
            TextView snackBarText = errorSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            snackBarText.setMaxLines(4);
            errorSnackbar.show();
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated environments, so on devices it is the ON_STOP
        // handler that stops the schedule.
        if(scheduledFuture != null && !scheduledFuture.isCancelled()) {
            scheduledFuture.cancel(true);
        }
    }

    public static FootballApplication getApplication() {
        // Null until onCreate has run.
        return footballApplication;
    }

    public static Context getContext() {
        return applicationContext;
    }

    public String getSelectedArea() {
        return selectedArea;
    }

    public String getSelectedCompetition() {
        return selectedCompetition;
    }

    public String getSelectedPoolCompetition() {
        return selectedPoolCompetition;
    }

    public String getSelectedPoolSeason() {
        return selectedPoolSeason;
    }

    public String getSelectedSeason() {
        return selectedSeason;
    }
    public String getSelectedTeam() {
        return selectedTeam;
    }
    /**
     * Sets the pair in memory only; unlike setSelectedTeam, nothing is persisted.
     */
    public void setSelectedCompetition(String cid, String season) {
        selectedCompetition = cid;
        selectedSeason = season;
    }

    /**
     * Callers pass both values or both nulls, as initPoolCompetition does, to keep the pair
     * consistent.
     */
    public void setSelectedPoolCompetition(String cid, String season) {
        selectedPoolCompetition = cid;
        selectedPoolSeason = season;
    }

}
