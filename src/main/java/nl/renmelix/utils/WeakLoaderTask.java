package nl.renmelix.utils;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/** An AsyncTask that holds its reference weakly and skips onReady once it is gone. */
public abstract class WeakLoaderTask<Params, Ref, Result> extends AsyncTask<Params, Void, Result> {
    private final WeakReference<Ref> reference;

    public WeakLoaderTask(Ref ref) {
        reference = new WeakReference<>(ref);
    }

    protected Ref getReference() {
        return reference.get();
    }

    private Ref alive() {
        Ref ref = reference.get();
        return (ref instanceof Fragment && !((Fragment) ref).isAdded()) ? null : ref;
    }

    @Override
    protected void onPreExecute() {
        Ref ref = alive();
        if (ref != null) {
            onStart(ref);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        Ref ref = alive();
        if (ref != null) {
            onReady(ref, result);
        }
    }

    @Override
    protected void onCancelled(Result result) {
        Ref ref = alive();
        if (ref != null) {
            onAbort(ref);
        }
    }

    public void onStart(Ref reference) {
    }

    public void onReady(Ref reference, Result result) {
    }

    public void onAbort(Ref reference) {
    }
}
