/*
 * Stores the app's user choices in Android SharedPreferences as static helpers. One file holds
 * comma-joined id lists: preferred competitions, live competitions, preferred teams, and the
 * competitions and teams chosen for notifications. A second file holds single values: an ad
 * counter, the last selected team and live area, and a version-stamped startup competition.
 * saveObject and readObject give each key its own file of Gson JSON. Lists are read by splitting
 * and written through one method that removes duplicates. The validate methods prune stored ids
 * against the data from CommonDataManager and write back only when something was dropped.
 */
package nl.renmelix.wk2014_base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.utils.ListUtils;
import nl.renmelix.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class Preferences {

    /**
     * File for the comma-joined id lists; PREFS_MISC_NAME is the file for the single-value
     * settings.
     */
    static final String PREFS_NAME = "PREFERENCES";
    static final String PREFS_MISC_NAME = "PREFERENCES_MISC";

    /**
     * The stored string, not the constant's name, is what saved data is found under, so changing
     * this value loses the notification teams already saved.
     */
    static final String PREF_TID_NOTIFICATION_ID = "PREF_FAV_TEAM_ID";
    static final String PREF_CID_NOTIFICATION_ID = "PREF_CID_NOTIFICATION_ID";

    private static final String AD_COUNTER = "AD_COUNTER";
    private static final String PREF_COMPETITIONS = "PREF_COMPETITIONS_LIST";
    private static final String PREF_LIVE_COMPETITIONS = "PREF_LIVE_COMPETITIONS_LIST";
    private static final String PREF_TEAMS = "PREF_TEAM_LIST";

    /**
     * Prefix on team ids that the helpers below add or strip, e.g. "tid_12" and "12".
     */
    private static final String TID = "tid_";
    private static final String TAG = LogUtils.makeLogTag(Preferences.class);


    private static final String LAST_SELECTED_TEAM = "LAST_SELECTED_TEAM";
    private static final String LAST_SELECTED_LIVE_AREA = "LAST_SELECTED_LIVE_AREA";
    private static final String DID_STARTUP_COMPETITION = "DID_STARTUP_COMPETITION";


    /**
     * Returns the installed versionName, or "0" when the package lookup fails; the value becomes
     * part of the startup competition record.
     */
    public static String getAppVersion(final Context callerContext) {
        final PackageManager pm = callerContext.getPackageManager();
        String versionName = "0";
        try {
            final PackageInfo pi = pm.getPackageInfo(
                    callerContext.getPackageName(), 0);
            versionName = pi.versionName;

        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return versionName;
    }

    /**
     * Each key gets its own preferences file named after the key, with the value stored under that
     * same key, so removeObject, saveObject and readObject must be given the same key string.
     */
    public static void removeObject(Context context, String key) {
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static void saveObject(Context context, String key, Object obj) {
        String data = new Gson().toJson(obj);
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, data).apply();
    }


    /**
     * Returns null both when nothing is stored and when the JSON can't be turned into type,
     * because any Throwable from Gson is caught.
     */
    public static <T> T readObject(Context context, String key, Class<T> type) {
        String data = context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null);
        try {
            return data == null? null : new Gson().fromJson(data, type);
        } catch (Throwable e) {
            return null;
        }
    }


    /**
     * Reads, increments and writes the counter, returning the new value, so the first call returns
     * 1. apply() writes to disk asynchronously but updates the in-memory value at once, so an
     * immediate next call sees the increase.
     */
    public static int updateAdCounter(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREFS_MISC_NAME, Context.MODE_PRIVATE);

        int counter = shared.getInt(AD_COUNTER, 0) + 1;

        shared.edit().putInt(AD_COUNTER, counter).apply();

        return counter;
    }


    /**
     * Gives null until setLastSelectedTeam has stored a value.
     */
    static String getLastSelectedTeam(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREFS_MISC_NAME, Context.MODE_PRIVATE);
        return shared.getString(LAST_SELECTED_TEAM, null);
    }

    static void setLastSelectedTeam(Context context, String value) {
        SharedPreferences shared = context.getSharedPreferences(PREFS_MISC_NAME, Context.MODE_PRIVATE);
        shared.edit().putString(LAST_SELECTED_TEAM, value).apply();
    }

    static String getLastSelectedLiveArea(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREFS_MISC_NAME, Context.MODE_PRIVATE);
        return shared.getString(LAST_SELECTED_LIVE_AREA, null);
    }

    static void setLastSelectedLiveArea(Context context, String value) {
        SharedPreferences shared = context.getSharedPreferences(PREFS_MISC_NAME, Context.MODE_PRIVATE);
        shared.edit().putString(LAST_SELECTED_LIVE_AREA, value).apply();
    }


    /**
     * Ties a competition to the running app version, e.g. version "3.0" and cid "12" give
     * "3.0#12".
     */
    static String formatStartupCompetition(Context context, String cid) {
        String version = getAppVersion(context);
        return version + "#" + cid;
    }

    static String getSavedStartupCompetition(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREFS_MISC_NAME, Context.MODE_PRIVATE);
        return shared.getString(DID_STARTUP_COMPETITION, null);
    }

    static void setDidStartupCompetition(Context context, String cid) {
        SharedPreferences shared = context.getSharedPreferences(PREFS_MISC_NAME, Context.MODE_PRIVATE);
        shared.edit().putString(DID_STARTUP_COMPETITION, formatStartupCompetition(context, cid)).apply();
    }

    /**
     * True only when the saved record equals the one built now, so after an app update the version
     * part differs and the same cid counts as unused again; a null cid or no saved record gives
     * false.
     */
    static boolean didAlreadyUseStartupCompetition(Context context, String cid) {
        if (cid == null) {
            return false;
        }
        String formatted = formatStartupCompetition(context, cid);
        String compare = getSavedStartupCompetition(context);

        return compare == null ? false : formatted.equals(compare);
    }


    /**
     * Returns null only when the key was never written; a stored empty string yields an empty
     * list, because StringUtils.split drops empty tokens. The result comes from Arrays.asList, so
     * it is fixed-size and callers that add or remove must copy it first.
     */
    private static List<String> getUserArray(Context context, String key) {
        String userTeamString = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, null);

        return userTeamString != null
                ? Arrays.asList(StringUtils.split(userTeamString, ","))
                : null;
    }

    /**
     * Duplicates are removed while keeping first-occurrence order, e.g. [a, b, a] is stored as
     * "a,b"; a null collection is stored as an empty string, which getUserArray later reads as an
     * empty list rather than null.
     */
    private static void setUserArray(Context context, String key, Collection<String> userTeams) {
        context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, StringUtils.join(userTeams == null ? Collections.emptyList() : new LinkedHashSet<String>(userTeams), ','))
                .apply();
    }


    /**
     * Always returns a new mutable ArrayList, empty when nothing is stored, so callers may change
     * it without touching the stored value.
     */
    public static List<String> getPreferredLiveCompetitions(Context context) {
        List<String> list = getUserArray(context, PREF_LIVE_COMPETITIONS);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /**
     * The cid goes through ListUtils.insertHead on a copy and the whole list is written back; if
     * the list then holds it twice, setUserArray keeps only its first occurrence.
     */
    static void addPreferredLiveCompetition(Context context, String cid) {
        List<String> list = getPreferredLiveCompetitions(context);
        ListUtils.insertHead(list, cid);
        setPreferredLiveCompetitions(context, list);
    }

    static void removePreferredLiveCompetition(Context context, String cid) {
        if (cid == null) {
            return;
        }
        List<String> list = getPreferredLiveCompetitions(context);
        // Removes the first match only, which is enough because stored lists hold no duplicates.
        list.remove(cid);
        setPreferredLiveCompetitions(context, list);
    }

    public static void setPreferredLiveCompetitions(Context context, Collection<String> competitions) {
        setUserArray(context, PREF_LIVE_COMPETITIONS, competitions);
    }


    /**
     * Replaces any earlier live selection with a default built from live men's and women's
     * competitions (main or local), main youth competitions and every competition chosen for
     * notifications.
     */
    static public void initPreferredLiveCompetitions(final Context context) {
        final CompetitionsInfo info = CommonDataManager.getInstance().competitionsInfo();

        // The TreeSet drops duplicates and sorts ids as strings, so "10" is stored before "9".
        final Set<String> liveCids = new TreeSet<>(info.mainOrLocalCids(info.liveMenCids()));
        liveCids.addAll(info.mainOrLocalCids(info.liveWomenCids()));

        final Set<String> liveYouthCids = info.mainCids(info.liveYouthCids());
        liveCids.addAll(liveYouthCids);
        liveCids.addAll(getNotificationCids(context));

        setUserArray(context, PREF_LIVE_COMPETITIONS, new ArrayList<>(liveCids));
    }


    public static List<String> getPreferredCompetitions(Context context){
        List<String> list = getUserArray(context, PREF_COMPETITIONS);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /**
     * Keeps a short list of competitions: the cid goes through ListUtils.insertHead, and the
     * result is cut with ListUtils.trunc at a limit of 5 before saving.
     */
    static void addPreferredCompetition(Context context, String cid) {
        List<String> list = getPreferredCompetitions(context);
        ListUtils.insertHead(list, cid);
        setPreferredCompetitions(context, new ArrayList<>(ListUtils.trunc(list, 5)));
    }

    public static void setPreferredCompetitions(Context context, Collection<String> competitions){
        setUserArray(context, PREF_COMPETITIONS, competitions);
    }

    /**
     * Keeps only ids among the visible competitions of the current CommonDataManager data, and
     * writes each list back only when its size shrank.
     */
    static void validatePreferredCompetitions(Context context) {
        CompetitionsInfo info = CommonDataManager.getInstance().competitionsInfo();

        List<String> current = new ArrayList<>(getPreferredCompetitions(context));

        int count = current.size();
        Set<String> cids = info.visibleCids(info.allCids());
        current.retainAll(cids);

        if (count != current.size()) {
            setPreferredCompetitions(context, current);
        }

        // Copied because getNotificationCids can return a fixed-size or immutable empty list, on
        // which retainAll throws when it has to remove items.
        List<String> notifys = new ArrayList<>(getNotificationCids(context));

        count = notifys.size();
        notifys.retainAll(cids);

        if (notifys.size() != count) {
            setNotificationCids(context, notifys);
        }
    }


    static void setDefaultNotifications(Context context) {

        // A null result means the key was never written; an empty saved list counts as set, so a
        // user who cleared all notifications is not given the defaults again.
        if (getUserArray(context, PREF_CID_NOTIFICATION_ID) == null) {
            List<String> defaults = Arrays.asList(context.getResources().getStringArray(R.array.notification_competitions));
            setUserArray(context, PREF_CID_NOTIFICATION_ID, defaults);
        }

        if (getUserArray(context, PREF_TID_NOTIFICATION_ID) == null) {
            // Team notifications start from the preferred teams, with any tid_ prefix stripped by
            // setNotificationTids.
            setNotificationTids(context, getPreferredTeams(context));
        }
    }


    /**
     * The result can't be changed: it is either the fixed-size list from getUserArray or an
     * immutable empty list.
     */
    public static List<String> getNotificationCids(Context context) {
        List<String> list = getUserArray(context, PREF_CID_NOTIFICATION_ID);
        return list == null ? Collections.<String>emptyList() : list;
    }

    public static void setNotificationCids(Context context, List<String> cids) {
        setUserArray(context, PREF_CID_NOTIFICATION_ID, cids);
    }

    public static void removeNotificationCid(Context context, String cid) {
        if (cid == null) {
            return;
        }
        List<String> list = new ArrayList<>(getNotificationCids(context));
        list.remove(cid);
        setNotificationCids(context, list);
    }

    /**
     * Appends the cid at the end only when absent; a null cid is not rejected here.
     */
    public static void addNotificationCid(Context context, final String cid) {
        List<String> list = new ArrayList<>(getNotificationCids(context));

        if (!list.contains(cid)) {
            list.add(cid);
            setNotificationCids(context, list);
        }
    }

    public static boolean containsNotificationCid(Context context, final String cid) {
        return getNotificationCids(context).contains(cid);
    }


    /**
     * Unlike the competition getters, this returns the fixed-size list from getUserArray when one
     * is stored, so callers must copy it before changing it.
     */
    static List<String> getPreferredTeams(Context context){
        List<String> list = getUserArray(context, PREF_TEAMS);
        return list == null ? new ArrayList<String>() : list;
    }

    static void setPreferredTeams(Context context, List<String> tids){
        setUserArray(context, PREF_TEAMS, tids);
    }



    public static List<String> getNotificationTids(Context context) {

        List<String> list = getUserArray(context, PREF_TID_NOTIFICATION_ID);
        return list == null ? Collections.<String>emptyList() : list;
    }

    /**
     * Nulls are skipped and every id is saved without the tid_ prefix, e.g. ["tid_7", null, "8"]
     * is stored as "7,8".
     */
    public static void setNotificationTids(Context context, List<String> tids) {

        List<String> stripped = new ArrayList<>();

        if (tids != null) {
            for (String tid : tids) {
                if (tid != null) {
                    stripped.add(removePrefixTid(tid));
                }
            }
        }
        setUserArray(context, PREF_TID_NOTIFICATION_ID, stripped);
    }


    public static void removeNotificationTid(Context context, String tid) {
        if (tid == null) {
            return;
        }

        List<String> list = new ArrayList<>(getNotificationTids(context));
        // The argument may carry the prefix or not; it is stripped to match the stored form.
        list.remove(removePrefixTid(tid));
        setUserArray(context, PREF_TID_NOTIFICATION_ID, list);
    }

    public static void addNotificationTid(Context context, String tid) {

        if (tid == null) {
            return;
        }
        List<String> list = new ArrayList<>(getNotificationTids(context));

        final String keep = removePrefixTid(tid);
        if (!list.contains(keep)) {
            list.add(keep);
            setUserArray(context, PREF_TID_NOTIFICATION_ID, list);
        }
    }


    /**
     * Narrows tids in place through the teams data, so the list passed in must be mutable.
     */
    static void filterValidTids(List<String> tids, boolean includeMen, boolean includeWomen, boolean includeYouth) {
        CommonDataManager.getInstance().teamsInfo().filterTids(tids, false, includeMen, includeWomen, includeYouth);
    }

    /**
     * Prunes preferred and notification team ids with the same flags, writing each list back only
     * when its size changed.
     */
    static void validatePreferenceTeams(Context context, boolean includeMen, boolean includeWomen, boolean includeYouth) {

        final List<String> current = new ArrayList<>(getPreferredTeams(context));
        final int count = current.size();

        filterValidTids(current, includeMen, includeWomen, includeYouth);
        if (count != current.size()) {
            setPreferredTeams(context, current);
        }

        // Stored notification ids are bare, so toTids gives a new mutable list with the prefix on
        // each before filtering; setNotificationTids strips it again on save.
        final List<String> notificationTids = toTids(getNotificationTids(context));
        final int notificationCount = notificationTids.size();

        filterValidTids(notificationTids, includeMen, includeWomen, includeYouth);
        if (notificationTids.size() != notificationCount) {
            setNotificationTids(context, notificationTids);
        }
    }


    /**
     * Checks the notification team list and accepts the tid with or without the prefix.
     */
    public static boolean containsFavoriteTeam(Context context, String tid) {
        if (tid == null) {
            return false;
        }
        return getNotificationTids(context).contains(removePrefixTid(tid));
    }


    /**
     * Prefixes every entry without checking, unlike addPrefixTid, so "7" becomes "tid_7" but
     * "tid_7" becomes "tid_tid_7".
     */
    public static List<String> toTids(List<String> tids) {
        List<String> list = new ArrayList<>();
        for (String tid : tids) {
            list.add(TID + tid);
        }
        return list;
    }

    /**
     * Both prefix helpers are idempotent: removePrefixTid("tid_12") and removePrefixTid("12") both
     * give "12", and null passes through.
     */
    public static String removePrefixTid(String tid) {
        if (tid == null) {
            return null;
        }
        return tid.startsWith(TID) ? tid.substring(TID.length()) : tid;
    }

    public static String addPrefixTid(String tid) {
        if (tid == null) {
            return null;
        }
        return tid.startsWith(TID) ? tid : TID + tid;
    }

}
