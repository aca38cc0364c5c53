package nl.renmelix.adapters;

/**
 * A statistics row (player, team and count).
 */
public class StatsItemDataProvider extends ItemDataProvider {
    public String tid;
    public String teamLogo;
    public String playerName;
    public String count;
    public String teamName;
    public String pid;
    public Number pos;
}
