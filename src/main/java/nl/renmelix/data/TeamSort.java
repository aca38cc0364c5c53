package nl.renmelix.data;

/** Declaration order is the sort order of teams that share a name. */
public enum TeamSort {
    TeamSortDefault, TeamSortMen, TeamSortWomen, TeamSortYouth
}
