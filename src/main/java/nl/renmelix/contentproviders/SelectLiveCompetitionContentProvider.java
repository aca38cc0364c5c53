/*
 * Builds the rows of a checkable competition picker limited to live competitions. Each row is
 * marked selected when its id appears in the collection passed as the first filter argument, and
 * with no filter argument the result is empty. Search mode lists all live men's, women's and youth
 * competitions by name. Otherwise the key selects the root overview or the expanded national-club
 * list, which is grouped by continent and country. At root, local competitions of the main country
 * come first; international and youth sections are listed in full, and only the national club
 * sections get More rows.
 */
package nl.renmelix.contentproviders;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.adapters.SelectRecycleAdapter;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.CompetitionsInfo;
import nl.renmelix.data.CompsI18nData;
import nl.renmelix.data.ContinentsData;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.state.SelectLiveCompetitionState;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

public class SelectLiveCompetitionContentProvider implements ContentProvider<SelectLiveCompetitionState, List<ItemDataProvider>> {

	@Override
	public List<ItemDataProvider> getData(SelectLiveCompetitionState state, Object... filter) {
		final CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
		final ContinentsData continentsData = CommonDataManager.getInstance().continentsData();
		final NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
		String mainCountry = FootballApplication.getApplication().getMainCountry();

		// The filter check runs before any row is built. The first filter element is cast without
		// a check, so anything other than a collection of strings fails here or when contains is
		// called later.
		if (filter == null || filter.length == 0) {
			return Collections.emptyList();
		}
		@SuppressWarnings("unchecked")
		final Collection<String> selectedCids = (Collection<String>)filter[0];

		Context applicationContext = FootballApplication.getApplication().getApplicationContext();

		List<ItemDataProvider> result = new ArrayList<>();
		if (state.enableSearch) {
			final CompsI18nData compsI18nData = CommonDataManager.getInstance().compsI18n();
			List<String> cids = new ArrayList<>(competitionsInfo.liveMenCids());
			cids.addAll(competitionsInfo.liveWomenCids());
			cids.addAll(competitionsInfo.liveYouthCids());
			competitionsInfo.sortedCidsOnName(cids, namesI18nData, compsI18nData);
			createCompetitionTypes(cids, selectedCids, result, true, true);

		} else {

			if ("more_national_clubs_men".equals(state.key) || "more_national_clubs_women".equals(state.key)) {
				List<String> cids;
				if ("more_national_clubs_men".equals(state.key)) {
					cids = competitionsInfo.nationalClubCids(competitionsInfo.liveMenCids());
				} else {
					cids = competitionsInfo.nationalClubCids(competitionsInfo.liveWomenCids());
				}

				// No country is pulled out here: every country with live national club
				// competitions, the main one included, sits under its continent title and starts
				// collapsed.
				final Map<String, List<String>> competitionMap = competitionsInfo.groupByArea(cids);
				List<String> countryList = new ArrayList<>(competitionMap.keySet());
				Pair<List<String>, List<List<String>>> continentInfo = continentsData.sortAndGroupByContinent(countryList, namesI18nData);
				List<String> continents = namesI18nData.translateContinents(continentInfo.first);

				// The dropdown rows are checkable, and their selected state comes from the
				// selectedCids captured when getData ran.
				SelectRecycleAdapter.DropDownItemDataProvider.ItemsProvider itemProvider = dropDownItem -> {
					List<ItemDataProvider> items = new ArrayList<>();
					List<String> countryCids = competitionMap.get(dropDownItem.key);
					createCompetitionTypes(competitionsInfo.sortedCidsOnOrder(countryCids), selectedCids, items, false, false);
					return items;
				};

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
			if ("root".equals(state.key)) {

				Set<String> menCids = competitionsInfo.liveMenCids();
				Set<String> womenCids = competitionsInfo.liveWomenCids();
				List<String> nationalClubCidsMen = competitionsInfo.nationalClubCids(menCids);
				List<String> nationalClubCidsWomen = competitionsInfo.nationalClubCids(womenCids);

				// Local competitions of both genders are merged into one list. That list feeds the
				// first section, titled with the translated main-country name, and is later
				// removed from the national club sections so those ids are not shown twice.
				List<String> localCids = competitionsInfo.localCids(nationalClubCidsMen);
				localCids.addAll(competitionsInfo.localCids(nationalClubCidsWomen));

				List<String> mainCidsMen = competitionsInfo.mainCids(nationalClubCidsMen);
				List<String> mainCidsWomen = competitionsInfo.mainCids(nationalClubCidsWomen);

				List<String> internationalClubCidsMen = competitionsInfo.internationalClubCids(menCids);
				List<String> internationalClubCidsWomen = competitionsInfo.internationalClubCids(womenCids);
				List<String> internationalNationalCidsMen = competitionsInfo.internationalNationalCids(menCids);
				List<String> internationalNationalCidsWomen = competitionsInfo.internationalNationalCids(womenCids);

				// These flags only decide whether a section gets a Men or Women subtitle,
				// following the same rule as the full competition picker.
				boolean hasMenClubs = (internationalClubCidsMen.size() + nationalClubCidsMen.size()) > 0;
				boolean hasWomenClubs = (internationalClubCidsWomen.size() + nationalClubCidsWomen.size()) > 0;
				boolean hasMenNational = internationalNationalCidsMen.size() > 0;
				boolean hasWomenNational = internationalNationalCidsWomen.size() > 0;

				if (localCids.size() > 0) {
					String title = namesI18nData.translateArea(mainCountry);
					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title));
					createCompetitionTypes(competitionsInfo.sortedCidsOnOrder(localCids), selectedCids, result, true, true);
				}

				if (nationalClubCidsMen.size() > 0) {
					String title = applicationContext.getString(R.string.national_club);
					String subtitle;
					if (hasWomenClubs) {
						subtitle = applicationContext.getString(R.string.men);
					} else {
						subtitle = null;
					}
					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title, subtitle));

					// Main and selected competitions, without the local ones shown above
					Set<String> cids = new TreeSet<>(mainCidsMen);
					// Selected ids are narrowed to this gender's live national club competitions,
					// so a selected competition that is not live or is of the other gender adds
					// nothing here.
					List<String> selectedNationalClubCids = competitionsInfo.nationalClubCids(selectedCids);
					selectedNationalClubCids.retainAll(nationalClubCidsMen);
					cids.addAll(selectedNationalClubCids);
					cids.removeAll(localCids);

					// When removing local ids empties the set, the selected ids are put back even
					// if they are local. For example, with main {A}, selected {A} and A local, the
					// set becomes {} and then {A} again, so A appears both in the local section
					// and here.
					if (cids.size() == 0) {
						cids.addAll(selectedNationalClubCids);
					}
					List<String> sortedCids = competitionsInfo.sortedCidsOnAreaThanOrder(cids);
					createCompetitionTypes(sortedCids, selectedCids, result, true, true);
					// The More row appears when there are more live national club competitions
					// than ids kept; for example, 10 live ones against 3 kept adds it.
					if (nationalClubCidsMen.size() > cids.size()) {
						result.add(getMoreItemDataProvider(state, "more_national_clubs_men", title, subtitle));
					}
				}

				if (nationalClubCidsWomen.size() > 0) {
					String title = applicationContext.getString(R.string.national_club);
					String subtitle;
					if (hasMenClubs) {
						subtitle = applicationContext.getString(R.string.women);
					} else {
						subtitle = null;
					}
					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title, subtitle));
					// These are the same steps as the men's block, using the women's main and
					// selected ids and the women's More key.
					Set<String> cids = new TreeSet<>(mainCidsWomen);
					List<String> selectedNationalClubCids = competitionsInfo.nationalClubCids(selectedCids);
					selectedNationalClubCids.retainAll(nationalClubCidsWomen);
					cids.addAll(selectedNationalClubCids);
					cids.removeAll(localCids);

					if (cids.size() == 0) {
						cids.addAll(selectedNationalClubCids);
					}
					List<String> sortedCids = competitionsInfo.sortedCidsOnAreaThanOrder(cids);
					createCompetitionTypes(sortedCids, selectedCids, result, true, true);
					if (nationalClubCidsWomen.size() > cids.size()) {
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

					// International and national-team sections list every live competition, with
					// no cut-off and no More row.
					List<String> sortedCids = competitionsInfo.sortedCidsOnAreaThanOrder(internationalClubCidsMen);
					createCompetitionTypes(sortedCids, selectedCids, result, true, true);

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
					createCompetitionTypes(sortedCids, selectedCids, result, true, true);

				}

				if (internationalNationalCidsMen.size() > 0) {
					String title = applicationContext.getString(R.string.national);
					String subtitle;
					if (hasWomenNational || hasWomenClubs) {
						subtitle = applicationContext.getString(R.string.men);
					} else {
						subtitle = null;
					}

					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title, subtitle));
					List<String> sortedCids = competitionsInfo.sortedCidsOnAreaThanOrder(internationalNationalCidsMen);
					createCompetitionTypes(sortedCids, selectedCids, result, true, true);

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
					createCompetitionTypes(sortedCids, selectedCids, result, true, true);

				}

				Set<String> youthCids = competitionsInfo.liveYouthCids();
				// Youth needs more than one live competition. A single live youth competition gets
				// no root section and appears only in search mode, since there is no "more_youth"
				// branch here.
				if (youthCids.size() > 1) {
					String title = applicationContext.getString(R.string.youth);
					result.add(new SelectRecycleAdapter.TitleItemDataProvider(SelectRecycleAdapter.TYPE_TITLE, title));
					List<String> sortedCids = competitionsInfo.sortedCidsOnAreaThanOrder(youthCids);
					createCompetitionTypes(sortedCids, selectedCids, result, true, true);
				}
			}
		}
		return result;
	}

	/**
	 * Matches the full picker's row builder but makes checkable rows. The selected flag is set
	 * before the season check, though a row without a current season is dropped anyway.
	 */
	private void createCompetitionTypes(List<String> cids, Collection<String> selectedCids, List<ItemDataProvider> result, boolean showLogo, boolean showLocation) {
		final CompetitionsInfo competitionsInfo = CommonDataManager.getInstance().competitionsInfo();
		final NamesI18nData namesI18nData = CommonDataManager.getInstance().namesI18n();
		final CompsI18nData compsI18nData = CommonDataManager.getInstance().compsI18n();

		for (String cid : cids) {
			SelectRecycleAdapter.CompetitionItemDataProvider dataProvider =
					new SelectRecycleAdapter.CompetitionItemDataProvider(SelectRecycleAdapter.TYPE_CHECK_COMPETITION_ITEM);
			dataProvider.cid = cid;
			dataProvider.selected = selectedCids.contains(cid);

			String sid = competitionsInfo.currentSid(cid);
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
	 * The child state carries the parent's key, the national club "more_" key and the section
	 * heading. getData has a branch for both of the national club keys it is given.
	 */
	private SelectRecycleAdapter.MoreItemDataProvider<SelectLiveCompetitionState> getMoreItemDataProvider(SelectLiveCompetitionState parentState,
			String internalKey, String mainTitle, String subTitle) {
		SelectLiveCompetitionState state = new SelectLiveCompetitionState(parentState.key, internalKey, mainTitle, subTitle, false);
		return new SelectRecycleAdapter.MoreItemDataProvider<>(SelectRecycleAdapter.TYPE_MORE, state);
	}

}
