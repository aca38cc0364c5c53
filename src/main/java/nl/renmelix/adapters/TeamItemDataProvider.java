/*
 * Holds one FIFA ranking row: team key, rank, points, name and logo.
 */
package nl.renmelix.adapters;

/**
 * A FIFA ranking row.
 */
public class TeamItemDataProvider extends ItemDataProvider {
    public String teamKey;
    public Number rank;
    public Number points;
    public String teamName;
    public String teamLogo;
}
