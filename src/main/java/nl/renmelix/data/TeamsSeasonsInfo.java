package nl.renmelix.data;

import java.util.ArrayList;
import java.util.List;

/** The seasons each team plays: { tid: [sid...] }. */
public class TeamsSeasonsInfo extends CachedData<String, List<String>> {
    public TeamsSeasonsInfo(String id) {
        super(id);
    }

    /** A fresh mutable copy (callers retainAll on it), or null for an unknown tid. */
    public List<String> sidsByTid(String tid) {
        List<String> sids = body().get(tid);
        return sids == null ? null : new ArrayList<>(sids);
    }
}
