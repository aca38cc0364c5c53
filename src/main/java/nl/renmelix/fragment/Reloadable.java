package nl.renmelix.fragment;

import nl.renmelix.utils.Callback;

/**
 * A fragment whose host can ask it to fetch its data again (refresh menu, pull to refresh).
 */
public interface Reloadable {
    void notifyRefetch(Callback<Throwable> callback);

    boolean canViewScrollUp();
}
