/*
 * The two app kinds that appCompetitionType picks from the countryApp setting.
 */
package nl.renmelix.data;

public enum CompetitionType {
    CompetitionTypeInternational, CompetitionTypeNational
}
