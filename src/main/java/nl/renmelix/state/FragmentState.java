package nl.renmelix.state;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/**
 * Data contract of a fragment: fetch loads raw data, getData turns the fetched values into the
 * fragment's data.
 */
public interface FragmentState<T> extends Parcelable {

    T getData(Fragment fragment, Object... args);

    /**
     * Nothing is loaded by default; the callback is invoked at once with no error and no values.
     */
    default void fetch(Fragment fragment, FetchCallBack callBack) {
        callBack.onCallback(null);
    }

    /**
     * A fetch result is dropped when this value changed while it was loading.
     */
    default int hashForState(Fragment fragment) {
        return hashCode();
    }

    int pageIndex();

    default boolean isFragmentUIActive(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() && fragment.getActivity() != null;
    }
}
