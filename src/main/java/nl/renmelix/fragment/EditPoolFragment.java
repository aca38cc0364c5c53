package nl.renmelix.fragment;

import nl.renmelix.data.PoolDataManager;

/**
 * Edits the pool name of EditPoolActivity's EditablePool.
 */
public class EditPoolFragment extends EditViewFragment<PoolDataManager.EditablePool> {

    public static EditPoolFragment newInstance() {
        return new EditPoolFragment();
    }
}
