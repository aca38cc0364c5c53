/*
 * Describes one page of live content per area key. createStates builds one state per group and
 * uses each group's list position as its page index. pageTitle picks its wording from the area
 * key's prefix. The page's items come from one shared LiveContentProvider that is given this
 * state. fetch does no loading and completes its callback at once. Parceling writes the area and
 * then the index, and the parcel constructor reads them back in that order.
 */
package nl.renmelix.state;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.contentproviders.LiveContentProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.CompsI18nData;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.utils.UIUtils;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

public class LiveState implements PageState, FragmentState<List<ItemDataProvider>> {

    private static final String TAG = LogUtils.makeLogTag(LiveState.class);
    /**
     * Shared by every LiveState. getData hands it this state, so the provider decides which items
     * belong to the area.
     */
    public static LiveContentProvider contentProvider = new LiveContentProvider();


    /**
     * Area key that selects the title style in pageTitle. It is also the only field used by equals
     * and hashCode.
     */
    public String area;
    /**
     * Position of this page in the list built by createStates, returned as pageIndex.
     */
    public int index;

    private LiveState(String area, int index) {

        this.area = area;
        this.index = index;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: the area string, then the index
     * int.
     */
    private LiveState(Parcel in) {
        this.area = in.readString();
        this.index = in.readInt();
    }

    /**
     * Builds one state per group and uses each group's list position as its page index. For
     * example, groups [x, y] give (x, 0) and (y, 1), and an empty list gives an empty result.
     */
    public static List<LiveState> createStates(List<String> groups) {
        List<LiveState> states = new ArrayList<>();
        for (int i =0; i < groups.size(); ++i){
            states.add(new LiveState(groups.get(i), i));
        }
        return states;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(area);
        parcel.writeInt(index);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LiveState that = (LiveState) o;
        // The index is ignored, so states for the same area at different positions compare equal.
        return area.equals(that.area);
    }

    @Override
    public int hashCode() {
        return Objects.hash(area);
    }

    @Override
    public String toString() {
        return "LiveState{" +
                "area='" + area + '\'' +
                '}';
    }

    @Override
    public int pageIndex() {
        return index;
    }

    @Override
    public String headerTitle() {
        return emptyTitle();
    }

    public static String emptyTitle() {
        Context context = FootballApplication.getContext();
        return context.getResources().getString(R.string.live);
    }

    @Override
    public String headerSubTitle() {
        return null;
    }

    @Override
    public CharSequence pageTitle(Context context){
        NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
        CompsI18nData compsI18nData = CommonDataManager.getInstance().compsI18n();
        CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
        Resources resources = context.getResources();

        try {
            // The area prefix picks the title. A cid_ area gets the competition abbreviation plus
            // its localized subtitle. A live area gets the matches label with today's weekday and
            // date as subtitle. Any other area gets the translated area name with no subtitle.
            boolean isCid = area.startsWith("cid_");
            boolean isLive = area.startsWith("live");
            String firstElement = isCid ? competitionsInfo.localizedAbbrNameForCid(area, namesI18nData, compsI18nData) :
                    isLive ? resources.getString(R.string.matches_label) : namesI18nData.translateArea(area);
            String subTitleElement = isCid ? competitionsInfo.getLocalizedSubtitleForCid(area, namesI18nData) : null;
            String subTitle = isLive ? DateUtils.formatDateTime(context, Calendar.getInstance().getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE) : subTitleElement;
            return UIUtils.createTitleWithSubTitle(firstElement, subTitle, context.getColor(R.color.textColorSub));
        } catch (Exception e){
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
        return area;
    }

    @Override
    public List<ItemDataProvider> getData(Fragment fragment, Object... args) {
        return contentProvider.getData(this);
    }

    @Override
    public void fetch(Fragment fragment, FetchCallBack callback) {
        // No remote load happens here; the callback is completed at once with null.
        callback.onCallback(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LiveState> CREATOR = new Parcelable.Creator<LiveState>() {
        public LiveState createFromParcel(Parcel in) {
            return new LiveState(in);
        }

        public LiveState[] newArray(int size) {
            return new LiveState[size];
        }
    };
}
