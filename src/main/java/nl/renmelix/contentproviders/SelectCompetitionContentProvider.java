/*
 * Builds the flat list of rows for a competition picker from the shared competition data, choosing
 * what to list by the state's enableSearch flag and key. In search mode it lists every visible
 * men's, women's and youth competition in name order. Otherwise the key selects either the root
 * overview or one of the expanded "more_" lists, which group competitions under continent titles.
 * In the root overview each category shows a short selection plus a More row, and that row carries
 * a new state holding one of the "more_" keys that getData has a branch for. The private row
 * builder turns competition ids into competition rows and skips any id with no current season.
 */
package nl.renmelix.contentproviders;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SelectRecycleAdapter;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.CompsI18nData;
import nl.renmelix.data.ContinentsData;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.state.SelectCompetitionState;
import nl.renmelix.utils.ListUtils;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.Preferences;
import nl.renmelix.wk2014_base.R;

/**
 * Holds no fields, so each getData call reads the CommonDataManager singleton again and reflects
 * whatever data it holds at that moment.
 */
public class SelectCompetitionContentProvider implements ContentProvider<SelectCompetitionState, List<ItemDataProvider>> {

	/**
	 * The filter varargs are never read here; only state.enableSearch and state.key decide the
	 * rows. With search off and a key matching none of the branches below, the result is an empty
	 * list.
	 */
	@Override
	public List<ItemDataProvider> getData(SelectCompetitionState state, Object... filter) {
		final CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
		final ContinentsData continentsData = CommonDataManager.getInstance().continentsData();
		final NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();

		FootballApplication app = FootballApplication.getApplication();
		String mainCountry = app.getMainCountry();
		// Only the root branch uses preferredCompetitions, to decide on and fill the Recent
		// section.
		List<String> preferredCompetitions = Preferences.getPreferredCompetitions(app);
		Context applicationContext = FootballApplication.getApplication().getApplicationContext();

		List<ItemDataProvider> result = new ArrayList<>();
		if (state.enableSearch) {
			final CompsI18nData compsI18nData = CommonDataManager.getInstance().compsI18n();
			// The sets are copied into a mutable list so the other sets can be appended and the
			// list ordered by name. An id present in more than one of the three sets would be
			// listed twice. The return value of sortedCidsOnName is not used, so the final order
			// depends on that call reordering the list passed in.
			List<String> cids = new ArrayList<>(competitionsInfo.visibleMenCids());
			cids.addAll(competitionsInfo.visibleWomenCids());
			cids.addAll(competitionsInfo.visibleYouthCids());
			competitionsInfo.sortedCidsOnName(cids, namesI18nData, compsI18nData);
			createCompetitionTypes(cids, result, true, true);

		} else {
			// National club lists are shown as one collapsible dropdown per country, grouped under
			// continent titles, with the main country pulled out and placed first.
			if ("more_national_clubs_men".equals(state.key) || "more_national_clubs_women".equals(state.key)) {
				List<String> cids;
				if ("more_national_clubs_men".equals(state.key)) {
					cids = competitionsInfo.nationalClubCids(competitionsInfo.visibleMenCids());
				} else {
					cids = competitionsInfo.nationalClubCids(competitionsInfo.visibleWomenCids());
				}

				final Map<String, List<String>> competitionMap = competitionsInfo.groupByArea(cids);
				List<String> mainList = competitionMap.get(mainCountry);
				// The main country is removed from the per-continent list only when it has
				// competitions, because it then gets its own row above. If mainCountry is absent
				// from the map, there is nothing to remove and no extra row.
				List<String> countryList = new ArrayList<>(competitionMap.keySet());
				if (mainList != null) {
					countryList.remove(mainCountry);
				}
				// The pair holds continent codes in first and, at the same index in second, the
				// country keys of that continent. The loop below pairs continents.get(i) with
				// continentInfo.second.get(i), so the translated list must keep the order and
				// length of continentInfo.first.
				Pair<List<String>, List<List<String>>> continentInfo = continentsData.sortAndGroupByContinent(countryList, namesI18nData);
				List<String> continents = namesI18nData.translateContinents(continentInfo.first);

				// One provider is shared by every dropdown and only builds rows when a dropdown
				// asks for them. Those rows have no logo, and their detail is the season year, not
				// the location.
				SelectRecycleAdapter.DropDownItemDataProvider.ItemsProvider itemProvider = dropDownItem -> {
					List<ItemDataProvider> items = new ArrayList<>();
					// Each dropdown is created with a country key taken from competitionMap. The
					// lookup relies on that key coming back as dropDownItem.key; any other key
					// gives no list to build from.
					List<String> countryCids = competitionMap.get(dropDownItem.key);
					createCompetitionTypes(competitionsInfo.sortedCidsOnOrder(countryCids), items, false, false);
					return items;
				};

				// The main country is shown first, already expanded
				if (mainList != null) {
					SelectRecycleAdapter.GroupCountryDropDownDataProvider countryDropDownDataProvider = new SelectRecycleAdapter.GroupCountryDropDownDataProvider(
							SelectRecycleAdapter.TYPE_COUNTRY_DROP_DOWN, mainCountry);
					countryDropDownDataProvider.itemsProvider = itemProvider;
					// Marking the main country's dropdown as selected is what makes it open by
					// default, unlike the per-continent dropdowns below.
					countryDropDownDataProvider.selected = true;
					result.add(countryDropDownDataProvider);
				}

				for (int i = 0; i < continents.size(); i++) {
					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, continents.get(i)));
					for (String key : continentInfo.second.get(i)) {
						SelectRecycleAdapter.GroupCountryDropDownDataProvider countryDropDownDataProvider = new SelectRecycleAdapter.GroupCountryDropDownDataProvider(
								SelectRecycleAdapter.TYPE_COUNTRY_DROP_DOWN, key);
						countryDropDownDataProvider.itemsProvider = itemProvider;
						result.add(countryDropDownDataProvider);
					}

				}
			}

			// International club competitions are listed flat under each continent title, with
			// logos but with the season year as detail (showLocation false).
			if ("more_international_clubs_men".equals(state.key) || "more_international_clubs_women".equals(state.key)) {
				List<String> mCids = competitionsInfo.internationalClubCids("more_international_clubs_men".equals(state.key)
						? competitionsInfo.visibleMenCids() : competitionsInfo.visibleWomenCids());
				List<String> cids = competitionsInfo.sortedCidsOnAreaThanOrder(mCids);
				Pair<List<String>, List<List<String>>> continentsInfo = competitionsInfo.sortAndGroupByContinent(cids, continentsData);
				List<String> continents = namesI18nData.translateContinents(continentsInfo.first);

				for (int i = 0; i < continents.size(); i++) {
					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, continents.get(i)));
					createCompetitionTypes(continentsInfo.second.get(i), result, true, false);
				}
			}

			// National-team competitions differ from the club list above only in showing year and
			// location as the detail.
			if ("more_international_national_men".equals(state.key) || "more_international_national_women".equals(state.key)) {
				List<String> mCids = competitionsInfo.internationalNationalCids("more_international_national_men".equals(state.key)
						? competitionsInfo.visibleMenCids() : competitionsInfo.visibleWomenCids());
				List<String> cids = competitionsInfo.sortedCidsOnAreaThanOrder(mCids);
				Pair<List<String>, List<List<String>>> continentsInfo = competitionsInfo.sortAndGroupByContinent(cids, continentsData);
				List<String> continents = namesI18nData.translateContinents(continentsInfo.first);
				for (int i = 0; i < continents.size(); i++) {
					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, continents.get(i)));
					createCompetitionTypes(continentsInfo.second.get(i), result, true, true);
				}
			}

			if ("more_youth".equals(state.key)) {
				List<String> cids = competitionsInfo.sortedCidsOnAreaThanOrder(competitionsInfo.visibleYouthCids());
				Pair<List<String>, List<List<String>>> continentsInfo = competitionsInfo.sortAndGroupByContinent(cids, continentsData);
				List<String> continents = namesI18nData.translateContinents(continentsInfo.first);
				for (int i = 0; i < continents.size(); i++) {
					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, continents.get(i)));
					createCompetitionTypes(continentsInfo.second.get(i), result, true, true);
				}
			}

			// The root overview adds its sections in a fixed order: Recent, national clubs (men,
			// women), international clubs (men, women), national teams (men, women), then youth. A
			// section is added only when its id list is non-empty.
			if ("root".equals(state.key)) {
				boolean hasMenClubs;
				boolean hasWomenClubs;

				Set<String> menCids = competitionsInfo.visibleMenCids();
				List<String> nationalClubCidsMen = competitionsInfo.nationalClubCids(menCids);
				List<String> internationalClubCidsMen = competitionsInfo.internationalClubCids(menCids);
				List<String> internationalNationalCidsMen = competitionsInfo.internationalNationalCids(menCids);
				Set<String> womenCids = competitionsInfo.visibleWomenCids();
				List<String> nationalClubCidsWomen = competitionsInfo.nationalClubCids(womenCids);
				List<String> internationalClubCidsWomen = competitionsInfo.internationalClubCids(womenCids);
				List<String> internationalNationalCidsWomen = competitionsInfo.internationalNationalCids(womenCids);

				// These flags decide the Men/Women subtitles. A gender subtitle is shown only when
				// the other gender also has competitions; for example, with no women's club
				// competitions, the men's club sections get a null subtitle.
				hasMenClubs = (internationalClubCidsMen.size() + nationalClubCidsMen.size()) > 0;
				hasWomenClubs = (internationalClubCidsWomen.size() + nationalClubCidsWomen.size()) > 0;

				boolean hasMenNational;
				boolean hasWomenNational;

				hasMenNational = internationalNationalCidsMen.size() > 0;
				hasWomenNational = internationalNationalCidsWomen.size() > 0;

				// Recent needs at least two preferred competitions and more than five visible
				// competitions overall. For example, 2 preferred with 6 visible shows it, while 2
				// preferred with 5 visible does not.
				if (preferredCompetitions.size() > 1 && competitionsInfo.visibleCids(competitionsInfo.allCids()).size() > 5) {
					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, applicationContext.getString(R.string.recent)));
					createCompetitionTypes(preferredCompetitions, result, true, true);
				}
				if (nationalClubCidsMen.size() > 0) {
					String subtitle;
					String title = applicationContext.getString(R.string.national_club);
					if (hasWomenClubs) {
						subtitle = applicationContext.getString(R.string.men);
					} else {
						subtitle = null;
					}

					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title, subtitle));

					// Only the main national club competitions are shown at root. The rest are
					// reached through the More row.
					List<String> cids = competitionsInfo.mainCids(nationalClubCidsMen);

					// Put the first local competition in front when it is not a main one
					List<String> localCids = competitionsInfo.sortedCidsOnOrder(competitionsInfo.localCids(nationalClubCidsMen));
					if (localCids.size() > 0) {
						String localCid = localCids.get(0);
						if (!cids.contains(localCid)) {
							cids.add(0, localCid);
						}
					}

					// nationalClubCids is used only for its size. The More row appears when there are
					// more national club competitions than the ones shown, e.g. 12 in total against 4
					// shown.
					List<String> nationalClubCids = competitionsInfo.sortedCidsOnOrderThanArea(nationalClubCidsMen);
					createCompetitionTypes(cids, result, true, true);

					if (nationalClubCids.size() > cids.size()) {
						result.add(getMoreItemDataProvider(state, "more_national_clubs_men", title, subtitle));
					}
				}

				// These are the same steps as the men's block, except that the subtitle depends on
				// whether any men's club competitions exist.
				if (nationalClubCidsWomen.size() > 0) {
					String title = applicationContext.getString(R.string.national_club);
					String subtitle;
					if (hasMenClubs) {
						subtitle = applicationContext.getString(R.string.women);
					} else {
						subtitle = null;
					}
					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title, subtitle));

					List<String> cids = competitionsInfo.mainCids(nationalClubCidsWomen);
					List<String> localCids = competitionsInfo.sortedCidsOnOrder(competitionsInfo.localCids(nationalClubCidsWomen));
					if (localCids.size() > 0) {
						String localCid = localCids.get(0);
						if (!cids.contains(localCid)) {
							cids.add(0, localCid);
						}
					}

					List<String> nationalClubCids = competitionsInfo.sortedCidsOnOrderThanArea(nationalClubCidsWomen);
					createCompetitionTypes(cids, result, true, true);

					if (nationalClubCids.size() > cids.size()) {
						result.add(getMoreItemDataProvider(state, "more_national_clubs_women", title, subtitle));
					}
				}

				if (internationalClubCidsMen.size() > 0) {
					String title = applicationContext.getString(R.string.international_club);
					String subtitle;
					if (hasWomenClubs) {
						subtitle = applicationContext.getString(R.string.men);
					} else {
						subtitle = null;
					}

					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title, subtitle));

					List<String> sortedCids = competitionsInfo.sortedCidsOnAreaThanOrder(internationalClubCidsMen);
					// The number of ids kept is decided by ListUtils.firstRangeItems. The More row
					// below is added only when it returned fewer ids than sortedCids holds.
					List<String> cids = ListUtils.firstRangeItems(sortedCids, 2, 2);
					createCompetitionTypes(cids, result, true, true);
					if (sortedCids.size() > cids.size()) {
						result.add(getMoreItemDataProvider(state, "more_international_clubs_men", title, subtitle));
					}
				}

				if (internationalClubCidsWomen.size() > 0) {
					String title = applicationContext.getString(R.string.international_club);
					String subtitle;
					if (hasMenClubs) {
						subtitle = applicationContext.getString(R.string.women);
					} else {
						subtitle = null;
					}

					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title, subtitle));
					List<String> sortedCids = competitionsInfo.sortedCidsOnAreaThanOrder(internationalClubCidsWomen);
					List<String> cids = ListUtils.firstRangeItems(sortedCids, 2, 2);
					createCompetitionTypes(cids, result, true, true);
					if (sortedCids.size() > cids.size()) {
						result.add(getMoreItemDataProvider(state, "more_international_clubs_women", title, subtitle));
					}
				}

				if (internationalNationalCidsMen.size() > 0) {
					String title = applicationContext.getString(R.string.national);
					String subtitle;
					// Unlike the club sections, the men's national-team subtitle also appears when
					// women have only national-team competitions and no club competitions.
					if (hasWomenNational || hasWomenClubs) {
						subtitle = applicationContext.getString(R.string.men);
					} else {
						subtitle = null;
					}

					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title, subtitle));
					List<String> sortedCids = competitionsInfo.sortedCidsOnAreaThanOrder(internationalNationalCidsMen);
					// The national-team sections call firstRangeItems with 4 as their first count
					// argument, where the club and youth sections use 2.
					List<String> cids = ListUtils.firstRangeItems(sortedCids, 4, 2);
					createCompetitionTypes(cids, result, true, true);
					if (sortedCids.size() > cids.size()) {
						result.add(getMoreItemDataProvider(state, "more_international_national_men", title, subtitle));
					}
				}

				if (internationalNationalCidsWomen.size() > 0) {
					String title = applicationContext.getString(R.string.national);
					String subtitle;
					if (hasMenNational || hasMenClubs) {
						subtitle = applicationContext.getString(R.string.women);
					} else {
						subtitle = null;
					}

					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title, subtitle));
					List<String> sortedCids = competitionsInfo.sortedCidsOnAreaThanOrder(internationalNationalCidsWomen);
					List<String> cids = ListUtils.firstRangeItems(sortedCids, 4, 2);
					createCompetitionTypes(cids, result, true, true);
					if (sortedCids.size() > cids.size()) {
						result.add(getMoreItemDataProvider(state, "more_international_national_women", title, subtitle));
					}
				}

				Set<String> youthCids = competitionsInfo.visibleYouthCids();
				// Youth has no gender split, so both its title and its More row carry a null
				// subtitle.
				if (youthCids.size() > 0) {
					String title = applicationContext.getString(R.string.youth);
					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title));
					List<String> sortedCids = competitionsInfo.sortedCidsOnAreaThanOrder(youthCids);
					List<String> cids = ListUtils.firstRangeItems(sortedCids, 2, 2);
					createCompetitionTypes(cids, result, true, true);
					if (sortedCids.size() > cids.size()) {
						result.add(getMoreItemDataProvider(state, "more_youth", title, null));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Appends one competition row per id to result, in the order of cids. The caller passes either
	 * getData's own result or a dropdown's item list. showLogo false stores a null logo.
	 * showLocation picks year-and-location over the season year as the detail text.
	 */
	private void createCompetitionTypes(List<String> cids, List<ItemDataProvider> result, boolean showLogo, boolean showLocation) {
		final CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
		final NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
		final CompsI18nData compsI18nData = CommonDataManager.getInstance().compsI18n();

		for (String cid : cids) {
			SelectRecycleAdapter.CompetitionItemDataProvider dataProvider = new SelectRecycleAdapter.CompetitionItemDataProvider(SelectRecycleAdapter.TYPE_COMPETITION_ITEM);
			dataProvider.cid = cid;

			String sid = competitionsInfo.currentSid(cid);
			// An id without a current season gets no row at all. The list can therefore end up
			// shorter than cids, and the More checks in getData compare id counts, not row counts.
			if (sid != null) {
				dataProvider.sid = sid;

				if (showLogo) {
					dataProvider.logoCompetition = competitionsInfo.logoForCompetition(dataProvider.cid, dataProvider.sid);
				} else {
					dataProvider.logoCompetition = null;
				}
				dataProvider.name = competitionsInfo.localizedNameForCid(dataProvider.cid, namesI18nData, compsI18nData);

				dataProvider.detail =
						(showLocation) ? competitionsInfo.getYearLocation(dataProvider.cid, dataProvider.sid, namesI18nData) :
								competitionsInfo.getSeasonYear(dataProvider.cid, dataProvider.sid);

				result.add(dataProvider);
			}
		}
	}

	/**
	 * Wraps a fresh child state in a TYPE_MORE row. The state is built from the parent's key, the
	 * section's "more_" key and the section's title and subtitle, so the expanded list can show
	 * the same heading.
	 */
	private SelectRecycleAdapter.MoreItemDataProvider<SelectCompetitionState> getMoreItemDataProvider(SelectCompetitionState parentState,
			String internalKey, String mainTitle, String subTitle) {
		SelectCompetitionState state = new SelectCompetitionState(parentState.key, internalKey, mainTitle, subTitle, false);
		return new SelectRecycleAdapter.MoreItemDataProvider<>(SelectRecycleAdapter.TYPE_MORE, state);
	}

}
