/*
 * Base for the app's fragments. It offers three ready error callbacks: one shows the error, one
 * only logs it, and one shows it unless it is an authentication failure. It also has a hook for
 * restoring from the saved bundle, a check that the fragment's UI is still live, and
 * loading-indicator calls that reach the host only when it is a StandardActivity. Errors that are
 * shown go to the application's onError together with a view to anchor them to.
 */
package nl.renmelix.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.google.android.gms.ads.AdView;

import nl.renmelix.activity.StandardActivity;
import nl.renmelix.utils.Callback;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

/**
 * Base fragment: restores its state from the saved bundle, forwards the loading indicator to a
 * StandardActivity host and shows errors as snackbars.
 */
public abstract class StandardFragment extends Fragment {
    private static final String TAG = LogUtils.makeLogTag(StandardFragment.class);

    protected AdView adView;

    protected Callback<Throwable> showMessageWhenError = e -> showError(e);

    /**
     * Used for quiet fetches: failures only go to the log.
     */
    protected Callback<Throwable> ignoreMessageWhenError = e -> {
        if (e != null) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
    };

    protected Callback<Throwable> showMessageWhenErrorIgnoreAuth = e -> {
        // A Volley AuthFailureError is logged instead of shown.
        if (e instanceof AuthFailureError) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        } else {
            showError(e);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a bundle that holds a saved state may replace the one set by newInstance.
        if (savedInstanceState != null && savedInstanceState.containsKey("state")) {
            readBundle(savedInstanceState);
        }
    }

    /**
     * Subclasses restore their state here; it runs only for a bundle that holds "state".
     */
    protected void readBundle(Bundle bundle) {
    }

    public boolean isFragmentUIActive() {
        FragmentActivity activity = getActivity();
        // False once the fragment is detached or removed, or its activity is finishing; showError
        // then only logs.
        return isAdded() && activity != null && !activity.isFinishing() && !isRemoving() && !isDetached();
    }

    public boolean canViewScrollUp() {
        return false;
    }

    public void startLoading(boolean delayed) {
        if (getActivity() instanceof StandardActivity) {
            ((StandardActivity) getActivity()).startLoading(delayed);
        }
    }

    public void stopLoading(boolean immediate) {
        if (getActivity() instanceof StandardActivity) {
            ((StandardActivity) getActivity()).stopLoading(immediate);
        }
    }

    private void showError(Throwable e) {
        if (e == null) {
            return;
        }
        if (!isFragmentUIActive()) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
            return;
        }
        // Prefers the activity's main_content view as the anchor and falls back to the fragment's
        // own view.
        View view = getActivity().findViewById(R.id.main_content);
        FootballApplication.getApplication().onError(e, view != null ? view : getView());
    }
}
