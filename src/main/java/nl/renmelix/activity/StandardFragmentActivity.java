/*
 * Activity that shows a single fragment built from a page state. readBundle takes the state from
 * the "state" entry of the bundle BaseActivity passes, onSaveInstanceState writes it back under
 * that key, and onCreate adds the fragment to the container and fills the toolbar title, subtitle
 * and image from the state. These screens are never top level, so they get the back arrow. Refetch
 * and scroll checks are passed on to the hosted fragment when it supports them.
 */
package nl.renmelix.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import nl.renmelix.fragment.Reloadable;
import nl.renmelix.fragment.StandardFragment;
import nl.renmelix.state.PageState;
import nl.renmelix.utils.Callback;
import nl.renmelix.wk2014_base.R;

/**
 * A screen showing one fragment for a page state. The state travels as the "state" extra and is
 * saved under the same key. The fragment is created once, into R.id.fragment_container.
 */
public abstract class StandardFragmentActivity<S extends PageState, F extends Fragment> extends StandardActivity {

    protected S state;

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        // Null when the bundle has no "state" entry; the header methods then leave the toolbar
        // unchanged.
        state = bundle.getParcelable("state");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("state", state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createFragment())
                    .commit();
        }
        // Runs after super.onCreate, when the toolbar has been set as the action bar.
        updateHeader();
    }

    @Override
    protected boolean isTopLevelActivity() {
        return false;
    }

    protected abstract F createFragment();

    @SuppressWarnings("unchecked")
    public F getFragment() {
        return (F) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public void notifyRefetch(Callback<Throwable> callback) {
        Fragment fragment = getFragment();
        // A fragment that cannot reload reports completion right away, with null.
        if (fragment instanceof Reloadable) {
            ((Reloadable) fragment).notifyRefetch(callback);
        } else {
            callback.onCallback(null);
        }
    }

    protected void updateHeader() {
        updateToolbarTitle();
        updateToolbarImage();
    }

    protected void updateToolbarTitle() {
        if (state != null) {
            setToolbarTitle(state.headerTitle());
            setToolbarSubTitle(state.headerSubTitle());
        }
    }

    protected void updateToolbarImage() {
        if (state != null) {
            // The image view is shown when there is an image or a non-zero placeholder; a given
            // image is loaded with the placeholder, otherwise the placeholder alone is shown.
            setImageViewVisibility(state.headerImage() != null || state.headerPlaceHolder() != 0 ? View.VISIBLE : View.GONE);
            if (state.headerImage() != null) {
                setToolbarImage(state.headerImage(), state.headerImageSignature(), state.headerPlaceHolder());
            } else if (state.headerPlaceHolder() != 0) {
                setToolbarImage(state.headerPlaceHolder());
            }
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        Fragment fragment = getFragment();
        // Only a StandardFragment can say whether its view can still scroll up; any other fragment
        // lets every pull start a refresh.
        return fragment instanceof StandardFragment && ((StandardFragment) fragment).canViewScrollUp();
    }

    @Override
    public boolean canShowEmptyView() {
        return true;
    }
}
