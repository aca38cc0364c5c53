/*
 * Base of the screens of one competition season. cid and sid are set by the constructor or read
 * back from a Parcel, and the header methods resolve them through CommonDataManager's
 * CompetitionsInfo and its i18n data.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;

/**
 * A state of one season (sid) of a competition (cid). The header shows the competition name,
 * its season and its logo.
 */
public abstract class SeasonState<T> implements PageState, FragmentState<T> {

    public String cid;
    public String sid;

    public SeasonState(String cid, String sid) {
        this.cid = cid;
        this.sid = sid;
    }

    protected SeasonState(Parcel in) {
        // Reads cid then sid, the order writeToParcel writes them; subclasses read their own
        // fields after this.
        this.cid = in.readString();
        this.sid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(sid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CharSequence pageTitle(Context context) {
        return null;
    }

    @Override
    public String headerTitle() {
        CommonDataManager dm = CommonDataManager.getInstance();
        // The competition name is localized with both the names and the competitions i18n data.
        return dm.competitionsInfo().localizedNameForCid(cid, dm.namesI18n(), dm.compsI18n());
    }

    @Override
    public String headerSubTitle() {
        CommonDataManager dm = CommonDataManager.getInstance();
        return dm.competitionsInfo().getYearLocation(cid, sid, dm.namesI18n());
    }

    @Override
    public String headerImage() {
        CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
        // The logo depends on the season as well as the competition.
        return competitionsInfo.logoForCompetition(cid, sid);
    }
}
