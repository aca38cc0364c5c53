package nl.renmelix.data;

/** Per-team names keyed by tid ("tid_12"). */
public class TeamsI18nData extends CachedData<String, String> {
    public TeamsI18nData(String id) {
        super(id);
    }

    public String nameFor(String tid) {
        return body().get(tid);
    }
}
