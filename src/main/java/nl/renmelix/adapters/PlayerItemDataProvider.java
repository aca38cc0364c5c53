/*
 * Holds one squad row's player fields: ids, type, position and name.
 */
package nl.renmelix.adapters;

/**
 * A squad row.
 */
public class PlayerItemDataProvider extends ItemDataProvider {
    public String pid;
    public String playerType;
    public String position;
    public String tid;
    public String playerName;
}
