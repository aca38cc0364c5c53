/*
 * Row model for one match that doubles as the fragment state of the match detail page. update
 * merges dictionary values into its fields and fills team names and logos from the loaded team
 * data. The Parcelable methods write the row type, sixteen strings, the live flag and the kick-off
 * time in a fixed order that read and the copy constructor rely on. fetch and getData delegate to
 * one MatchContentProvider shared by all instances, with getData removing detail rows the fragment
 * currently hides, and two instances are equal when their class and matchId match.
 */
package nl.renmelix.adapters;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import nl.renmelix.contentproviders.MatchContentProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.TeamsInfo;
import nl.renmelix.fragment.MatchDetailRecycleFragment;
import nl.renmelix.state.FetchCallBack;
import nl.renmelix.state.FragmentState;
import nl.renmelix.utils.NumberUtils;

/**
 * One match, filled from a GAME dict (schedule merged with live values). It is also the state of
 * the match detail page, whose rows come from MatchContentProvider.
 */
public class MatchItemDataProvider extends ItemDataProvider implements FragmentState<List<ItemDataProvider>> {
    /**
     * Static, so every match uses the same provider instance.
     */
    public static MatchContentProvider contentProvider = new MatchContentProvider();

    public String matchId;
    public String cid;
    public String sid;
    public String round;
    public String group;
    public String t1;
    public String t2;
    public String t1_name;
    public String t2_name;
    public String t1_logo;
    public String t2_logo;
    public String score1;
    public String score2;
    public boolean live;
    public String minuteInfo;
    public String ws;
    public String venue;
    public Date dateTime;

    public MatchItemDataProvider(Integer type) {
        super(type);
    }

    /**
     * A copy of other with another view type.
     */
    public MatchItemDataProvider(Integer type, MatchItemDataProvider other) {
        super(type);
        // Round-trips other through a parcel to copy every field without listing them again; the
        // leading type int is skipped so the type given here is kept.
        Parcel parcel = Parcel.obtain();
        other.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        parcel.readInt(); // other's type
        read(parcel);
        parcel.recycle();
    }

    protected MatchItemDataProvider(Parcel in) {
        super(in.readInt());
        read(in);
    }

    private void read(Parcel in) {
        // Sized to the sixteen strings writeToParcel writes and filled in the same order; changing
        // one side means changing the other.
        String[] s = new String[16];
        in.readStringArray(s);
        matchId = s[0]; cid = s[1]; sid = s[2]; round = s[3]; group = s[4]; t1 = s[5]; t2 = s[6];
        t1_name = s[7]; t2_name = s[8]; t1_logo = s[9]; t2_logo = s[10]; score1 = s[11]; score2 = s[12];
        minuteInfo = s[13]; ws = s[14]; venue = s[15];
        live = in.readInt() == 1;
        long time = in.readLong();
        // Long.MIN_VALUE marks a missing date.
        dateTime = time == Long.MIN_VALUE ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeStringArray(new String[]{matchId, cid, sid, round, group, t1, t2, t1_name, t2_name,
                t1_logo, t2_logo, score1, score2, minuteInfo, ws, venue});
        out.writeInt(live ? 1 : 0);
        // An unset date is written as Long.MIN_VALUE, which read turns back into null.
        out.writeLong(dateTime == null ? Long.MIN_VALUE : dateTime.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MatchItemDataProvider> CREATOR = new Parcelable.Creator<MatchItemDataProvider>() {
        public MatchItemDataProvider createFromParcel(Parcel in) {
            return new MatchItemDataProvider(in);
        }

        public MatchItemDataProvider[] newArray(int size) {
            return new MatchItemDataProvider[size];
        }
    };

    /**
     * Copies the GAME keys that are present; team names and logos come from
     * teams_info, or from the placeholders "p1"/"p2" while a team is not known yet. Missing keys
     * keep their value, so a live dict can be applied over a scheduled one.
     */
    public void update(Map<String, Object> game) {
        if (game == null) {
            return;
        }
        // containsKey rather than a null check: a key present with a null value clears the field,
        // an absent key leaves it. Values must be Strings or the cast throws. Example: a live dict
        // holding only s1 = 2, s2 = 1 and live = true sets the scores to "2" and "1" and keeps the
        // date and teams.
        if (game.containsKey("mid")) matchId = (String) game.get("mid");
        if (game.containsKey("cid")) cid = (String) game.get("cid");
        if (game.containsKey("sid")) sid = (String) game.get("sid");
        if (game.containsKey("round")) round = (String) game.get("round");
        if (game.containsKey("group")) group = (String) game.get("group");
        if (game.containsKey("t1")) t1 = (String) game.get("t1");
        if (game.containsKey("t2")) t2 = (String) game.get("t2");
        if (game.containsKey("s1")) score1 = score(game.get("s1"));
        if (game.containsKey("s2")) score2 = score(game.get("s2"));
        if (game.containsKey("live")) live = Boolean.TRUE.equals(game.get("live"));
        if (game.containsKey("minuteInfo")) minuteInfo = (String) game.get("minuteInfo");
        if (game.containsKey("ws")) ws = (String) game.get("ws");
        if (game.containsKey("venue")) venue = (String) game.get("venue");
        // time is read only here; a date without a time gives a day-only value.
        if (game.containsKey("date")) dateTime = date((String) game.get("date"), (String) game.get("time"));

        CommonDataManager cdm = CommonDataManager.getInstance();
        TeamsInfo teamsInfo = cdm.teamsInfo();
        // Names and logos are recomputed from the current t1 and t2 on every update, using this
        // dict's p1 and p2 (null if absent); without team data they keep their previous values.
        if (teamsInfo != null) {
            Map team1 = teamsInfo.teamByTid(t1);
            Map team2 = teamsInfo.teamByTid(t2);
            t1_name = teamsInfo.translatedName(cdm.namesI18n(), cdm.teamsI18n(), team1, t1, (String) game.get("p1"));
            t2_name = teamsInfo.translatedName(cdm.namesI18n(), cdm.teamsI18n(), team2, t2, (String) game.get("p2"));
            t1_logo = teamsInfo.teamLogo(team1);
            t2_logo = teamsInfo.teamLogo(team2);
        }
    }

    private static String score(Object value) {
        Number n = NumberUtils.safeCast(value, null);
        // Truncated to int, so 2.0 becomes "2"; a value safeCast cannot turn into a number gives
        // null.
        return n == null ? null : Integer.toString(n.intValue());
    }

    /**
     * "2026-12-12" and "17:00" (UTC); without a time only the day is kept.
     */
    private static Date date(String date, String time) {
        if (date == null) {
            return null;
        }
        // Without a time the day is parsed as midnight in the device's default time zone; with
        // one, the combined value is read as UTC.
        SimpleDateFormat df = new SimpleDateFormat(time == null ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.US);
        if (time != null) {
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return df.parse(time == null ? date : date + " " + time);
        } catch (ParseException e) {
            // An unparsable value sets dateTime to null rather than failing the update.
            return null;
        }
    }

    public String normalizedScore1() {
        return score1;
    }

    public String normalizedScore2() {
        return score2;
    }

    @Override
    public void fetch(Fragment fragment, FetchCallBack callBack) {
        // The fragment is not passed on to the provider.
        contentProvider.fetch(this, callBack);
    }

    /**
     * All rows from the provider, without detail rows of closed sections or of the other side.
     */
    @Override
    public List<ItemDataProvider> getData(Fragment fragment, Object... args) {
        List<ItemDataProvider> rows = contentProvider.getData(this, args);
        if (!(fragment instanceof MatchDetailRecycleFragment) || rows == null) {
            // No filtering when the fragment is of another kind or the provider returned no list.
            return rows;
        }
        MatchDetailRecycleFragment f = (MatchDetailRecycleFragment) fragment;
        List<ItemDataProvider> result = new ArrayList<>();
        for (ItemDataProvider row : rows) {
            if (row instanceof MatchDetailRecycleAdapter.DetailItemDataProvider) {
                MatchDetailRecycleAdapter.DetailItemDataProvider detail = (MatchDetailRecycleAdapter.DetailItemDataProvider) row;
                // Example: with section "stats" open and side LEFT, a stats line for LEFT is kept,
                // while a stats line for RIGHT and any line of a closed section are dropped; the
                // match row and section headers always pass.
                if ((detail.section != null && (f.getOpenSections() == null || !f.isSectionSelected(detail.section)))
                        || (detail.side != null && detail.side != f.getSide())) {
                    continue;
                }
            }
            result.add(row);
        }
        return result;
    }

    @Override
    public int pageIndex() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Only matchId counts, so copies with another view type are equal, and two rows without an
        // id are equal too.
        return Objects.equals(matchId, ((MatchItemDataProvider) o).matchId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(matchId);
    }
}
