/*
 * Base for paged pool ranking lists within a season. fetch first gets user credentials and then
 * has the subclass's doLoadUsers load a page. For the first page it also calls doLoadMe and stores
 * the user's own row in me before reporting. Subclass loaders pass their raw page to didLoadUsers,
 * which decides whether the users are kept and updates hasNext for the Pagination interface. The
 * list itself is built by one shared TableRankingsContentProvider from this state and the call
 * args.
 */
package nl.renmelix.state;

import android.os.Parcel;

import androidx.fragment.app.Fragment;

import com.auth0.android.result.Credentials;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.renmelix.adapters.MemberRankingsRecycleAdapter;
import nl.renmelix.adapters.UserRankingItemDataProvider;
import nl.renmelix.contentproviders.Pagination;
import nl.renmelix.contentproviders.TableRankingsContentProvider;
import nl.renmelix.data.PoolDataManager;
import nl.renmelix.data.UserManager;
import nl.renmelix.utils.NumberUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

abstract public class PoolRankingsState extends SeasonState<List<UserRankingItemDataProvider>> implements Pagination {

    public static TableRankingsContentProvider<PoolRankingsState> contentProvider = new TableRankingsContentProvider<>();
    /**
     * The signed-in user's own row, set by setMe. It keeps its previous value whenever setMe
     * builds nothing.
     */
    public UserRankingItemDataProvider me;
    private boolean hasNext;


    PoolRankingsState(String cid, String sid){
        super(cid, sid);
    }

    public PoolRankingsState(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }

    /**
     * Builds nothing when there is no user profile. Ranking numbers come from data: score, rank
     * and index default to -1 when missing, and version (key v) defaults to 0. With null data the
     * row is stored only if setMeWhenNoRanking allows it, and then it holds just the identity
     * fields.
     */
    public void setMe(Map<String, Object> data) {

        UserRankingItemDataProvider dataProvider = new UserRankingItemDataProvider();
        UserManager userManager = UserManager.getInstance();
        UserManager.Profile profile = userManager.getUserProfile();
        if (profile != null) {
            if (data != null) {
                Number score = NumberUtils.safeCast(data.get("score"), null);
                dataProvider.score = score == null ? -1 : score.intValue();
                Number rank = NumberUtils.safeCast(data.get("rank"), null);
                dataProvider.rank = rank == null ? -1 : rank.intValue();
                Number index = NumberUtils.safeCast(data.get("index"), null);
                dataProvider.index = index == null ? -1 : index.intValue();
                Number version = NumberUtils.safeCast(data.get("v"), null);
                dataProvider.version = version == null ? 0 : version.intValue();
            }
            if (data != null || setMeWhenNoRanking()) {
                dataProvider.id = myId();
                dataProvider.uid = userManager.getUserId();
                dataProvider.locale = profile.getLocale();
                dataProvider.name = profile.getNickname();
                dataProvider.imageUrl = profile.getPictureURL();
                dataProvider.type = MemberRankingsRecycleAdapter.TYPE_USER_RANKING_ME;
                me = dataProvider;
            }
        }
    }

    @Override
    public List<UserRankingItemDataProvider> getData(Fragment fragment, Object... args) {

        return contentProvider.getData(this, args);
    }

    @Override
    public void fetch(final Fragment fragment, final FetchCallBack callBack) {

        UserManager userManager = UserManager.getInstance();
        userManager.getCredentials(new UserManager.CredentialsCallback() {
            @Override
            public void onSuccess(Credentials creds) {
                if (isFragmentUIActive(fragment)) {
                    Object[] args = callBack.args();
                    // The start index is args[0], or 0 when absent. The sort key is args[1], or
                    // null with fewer than two args. For example, args [20, "score"] load from
                    // index 20 sorted by score.
                    int index = ArrayUtils.isEmpty(args) ? 0 : NumberUtils.safeCast(args[0], 0).intValue();
                    String sortBy = ArrayUtils.isEmpty(args) || args.length <= 1 ? null : (String) args[1];
                    // The first page ignores any sort key and is followed by a request for the
                    // user's own ranking. Whether that request succeeds or fails, me is updated
                    // first. The users' result is then reported with its original exception.
                    if (index == 0) {
                        doLoadUsers(creds, 0, null, (exception, data) -> {
                            // Once the fragment's UI is no longer active, the remaining steps are
                            // skipped and the callback is not called.
                            if (isFragmentUIActive(fragment)) {
                                doLoadMe(creds, ranking -> {
                                    setMe(ranking);
                                    callBack.onCallback(exception, data);
                                }, failure -> {
                                    setMe(null);
                                    callBack.onCallback(exception, data);
                                });
                            }
                        });
                    } else {
                        doLoadUsers(creds, index, sortBy, callBack);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A credentials failure is reported as the fetch error.
                callBack.onCallback(e);
            }
        });
    }

    /**
     * Index of the first ranking entry. It is 0 when the list is null or empty, or when the entry
     * has no index.
     */
    private int firstIndex(List<Map> rankings) {
        if (rankings == null || rankings.size() == 0) {
            return 0;
        }
        Number index = NumberUtils.safeCast(rankings.get(0).get("index"), null);
        return index == null ? 0 : index.intValue();
    }
    void didLoadUsers(Map<String, Object> data, int index, FetchCallBack callBack) {
        try {
            if (data != null) {
                List<Map> users = Collections.emptyList();
                boolean noindex = false;
                Boolean b = (Boolean) data.get("noindex");
                if (b != null) {
                    noindex = b.booleanValue();
                }
                // Before filtering, a missing has_next counts as more pages being available.
                b = (Boolean) data.get("has_next");
                hasNext = b == null || b;

                int firstIndex = firstIndex((List<Map>) data.get("users"));
                boolean complete = false;
                // Users are kept only when the response is marked noindex or the requested index
                // is at or before the first returned index. For example, asking for 40 when the
                // first user has index 40 keeps the list, while asking for 50 reports an empty
                // list. When users are kept, a missing has_next means no further pages, and the
                // result is complete only for index 0.
                if (noindex || index <= firstIndex) {
                    users = (List<Map>) data.get("users");
                    users = users == null ? Collections.emptyList() : users;
                    b = (Boolean) data.get("has_next");
                    hasNext = b != null && b;
                    complete = index == 0;
                }
                // A missing message is passed on as an empty string.
                callBack.onCallback(null, users, complete, StringUtils.defaultString((String) data.get("message")));
            } else {
                callBack.onCallback(null);
            }
        } catch (Throwable t) {
            callBack.onCallback(t);
        }
    }

    @Override
    public String headerSubTitle() {
        return null;
    }


    /**
     * Subclasses return true to get their own row even when no ranking data came back.
     */
    public boolean setMeWhenNoRanking(){
        return false;
    }

    public abstract String myId();

    public abstract String uidForUser(Map user);

    public abstract void doLoadMe(Credentials creds, PoolDataManager.Success<Map> success, PoolDataManager.Failure fail);
    public abstract void doLoadUsers(Credentials credentials, int index, String sortBy, FetchCallBack callBack);

    @Override
    public boolean hasNext() {
        return hasNext;
    }
}
