package nl.renmelix.wk2014_base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.fragment.LiveRecycleFragment;
import nl.renmelix.state.FragmentState;

/**
 * The schedule pages of a tab screen, one LiveRecycleFragment per state. A page keeps its fragment
 * while an equal state stays in the list.
 */
class SchemaPagesAdapter<S extends FragmentState<List<ItemDataProvider>>> extends FragmentStateAdapter {

    private final List<S> states;

    SchemaPagesAdapter(FragmentActivity activity, List<S> states) {
        super(activity);
        this.states = states;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return LiveRecycleFragment.newInstance(states.get(position));
    }

    @Override
    public int getItemCount() {
        return states.size();
    }

    @Override
    public long getItemId(int position) {
        return states.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (S state : states) {
            if (state.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }
}
