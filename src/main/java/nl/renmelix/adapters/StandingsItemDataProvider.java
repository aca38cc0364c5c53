package nl.renmelix.adapters;

/**
 * A standings row; type 0 = group or table header (label in teamName), 1 = team.
 */
public class StandingsItemDataProvider extends ItemDataProvider {
    public String cid;
    public String sid;
    public String teamIdLogo;
    public String teamId;
    public String teamName;
    public String played;
    public String win;
    public String draw;
    public String lost;
    public String voor;
    public String tegen;
    public String saldo;
    public String points;
    public String groupKey;
    public Number pos;

    public StandingsItemDataProvider(Integer type) {
        super(type);
    }
}
