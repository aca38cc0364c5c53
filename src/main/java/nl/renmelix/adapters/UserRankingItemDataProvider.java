package nl.renmelix.adapters;

/**
 * A pool member ranking row; type 0 = member, 1 = the signed-in user.
 */
public class UserRankingItemDataProvider extends ItemDataProvider {
    public String id;
    public String uid;
    public String name;
    public String imageUrl;
    public String locale;
    public int score;
    public int rank;
    public int index;
    public int version;
}
