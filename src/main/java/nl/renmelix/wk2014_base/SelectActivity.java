package nl.renmelix.wk2014_base;

import android.os.Bundle;
import android.os.Parcel;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import nl.renmelix.activity.StandardFragmentActivity;
import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.fragment.SelectRecycleFragment;
import nl.renmelix.state.SelectState;

/**
 * Picker screen. Group and "more" rows push a nested level into the same activity (back pops it);
 * the search action pushes the root state with enableSearch and filters its rows by the typed text.
 */
public abstract class SelectActivity<S extends SelectState> extends StandardFragmentActivity<S, SelectRecycleFragment> {

    private MenuItem searchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(this::onLevelChanged);
    }

    @Override
    protected SelectRecycleFragment createFragment() {
        return SelectRecycleFragment.newInstance(state);
    }

    public abstract void onItemSelected(ItemDataProvider item);

    public void push(S state) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, SelectRecycleFragment.newInstance(state))
                .addToBackStack(null)
                .commit();
    }

    private SelectState currentState() {
        SelectRecycleFragment fragment = getFragment();
        return fragment != null ? fragment.state : state;
    }

    private void onLevelChanged() {
        SelectState current = currentState();
        setToolbarTitle(current.title);
        setToolbarSubTitle(current.subTitle);
        if (searchItem != null && searchItem.isActionViewExpanded() && !current.enableSearch) {
            searchItem.collapseActionView();
        }
    }

    @SuppressWarnings("unchecked")
    private void pushSearch() {
        if (!currentState().enableSearch) {
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(state, 0);
            parcel.setDataPosition(0);
            S searchState = parcel.readParcelable(getClassLoader());
            parcel.recycle();
            searchState.enableSearch = true;
            push(searchState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select, menu);
        searchItem = menu.findItem(R.id.select_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                SelectRecycleFragment fragment = getFragment();
                if (fragment != null && fragment.state.enableSearch) {
                    fragment.setFilter(text);
                }
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                pushSearch();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (currentState().enableSearch) {
                    getSupportFragmentManager().popBackStack();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean canShowEmptyView() {
        return false;
    }
}
