/*
 * Edits a pool's details and image, and lets its owner delete the pool. newIntent packs the page
 * state and an EditablePool that is read-only for non-owners. Saving validates the name, fetches
 * credentials and, if the image changed, uploads it first, copying the returned image URL and
 * last-modified value into the editable state. savePoolAndFinish then stores any other changed
 * fields. Success commits the state into a Pool, updates that member pool in UserManager and
 * returns EDIT_POOL_SAVED with the pool under "pool". Deletion returns EDIT_POOL_DELETED, and a
 * credentials failure ends through finishNoCred.
 */
package nl.renmelix.wk2014_base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.auth0.android.result.Credentials;
import com.google.android.material.button.MaterialButton;

import java.util.Map;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.I18nData;
import nl.renmelix.data.PoolDataManager;
import nl.renmelix.data.UserManager;
import nl.renmelix.fragment.EditPoolFragment;
import nl.renmelix.state.PoolMembersState;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.utils.PoolUtils;
import nl.renmelix.utils.UIUtils;

public class EditPoolActivity extends EditActivity<PoolMembersState, PoolDataManager.EditablePool, EditPoolFragment> {

    /**
     * Result codes the caller sees: saved, with a "pool" extra, or deleted.
     */
    public static final int EDIT_POOL_SAVED = 1;
    public static final int EDIT_POOL_DELETED = 2;
    private static final String TAG = LogUtils.makeLogTag(EditPoolActivity.class);


    public static Intent newIntent(final Context context, final PoolMembersState state) {
        final Intent intent = new Intent(context, EditPoolActivity.class);
        intent.putExtra("state", state);
        // The second argument is the read-only flag, so only the owner gets an editable state;
        // "editableState" is the key EditActivity.readBundle reads back.
        intent.putExtra("editableState",
                new PoolDataManager.EditablePool(state.getMemberPool().getPool(), !state.isOwner())); // owner can edit
        return intent;
    }

    @Override
    protected EditPoolFragment createFragment() {
        return EditPoolFragment.newInstance();
    }

    @Override
    protected void updateToolbarTitle() {
        setToolbarTitle(CommonDataManager.getInstance().i18n().translateKey("pool"));
    }

    @Override
    protected void onCreateSaveButton(final MaterialButton saveButton) {
        saveButton.setText(CommonDataManager.getInstance().i18n().translateKey("save"));
    }

    @Override
    protected void saveClicked() {
        // Invalid input has already shown its error through isValidInput, so nothing else happens.
        if (isValidInput()) {
            final PoolDataManager.MemberPool memberPool = state.getMemberPool();
            final PoolDataManager poolDataManager = PoolDataManager.getInstance();
            final UserManager userManager = UserManager.getInstance();
            userManager.getCredentials(new UserManager.CredentialsCallback() {
                @Override
                public void onSuccess(Credentials credentials) {
                    // Credentials arrive asynchronously; isActive stops the callback from acting
                    // on a closed activity.
                    if (isActive()) {
                        final String pid = memberPool.getPool().getPid();
                        final String mid = memberPool.getMid();
                        // The image upload goes first, and only when a pool id exists; otherwise
                        // the remaining fields are saved directly.
                        if (editableState.isChangedImage() && pid != null) {
                            startLoading(true);
                            // Closes the fragment's editing before the upload starts.
                            closeEditing();

                            Uri localUri = editableState.getLocalUri();

                            poolDataManager.savePoolImage(credentials, pid, localUri, result -> {
                                // The upload result is a raw map. Its image URL and last-modified
                                // value are copied into the editable state so the later commit
                                // carries them.
                                final Map properties = (Map) result.value();
                                if (properties != null) {
                                    final String imageUrl = (String) properties.get("imageurl");
                                    if (imageUrl != null) {
                                        editableState.setImageURL(imageUrl);
                                    }
                                    final String lastModified = PoolUtils.getLastModified(properties);
                                    if (lastModified != null) {
                                        editableState.setLastModified(lastModified);
                                    }
                                }
                                // Passing true tells savePoolAndFinish that loading is already
                                // shown and that a saved result must be returned even when nothing
                                // else changed.
                                savePoolAndFinish(credentials, pid, mid, true);

                            }, (e) -> {
                                // A failed upload stops loading and reports the error, leaving the
                                // activity open for another try.
                                stopLoading(false);
                                closeEditing();
                                showUpdateResultMessageWhenError.onFailure(e);
                            });
                        } else {
                            savePoolAndFinish(credentials, pid, mid, false);
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogUtils.LOGE(TAG, e.getMessage(), e);
                    // Without credentials nothing can be saved, so the screen closes with the
                    // no-credentials code.
                    finishNoCred();
                }
            });
        }
    }


    /**
     * Handles three cases. If fields changed, it saves them, then commits and returns
     * EDIT_POOL_SAVED. If only the image was uploaded, it commits and returns EDIT_POOL_SAVED
     * without another call. Otherwise it finishes with no result set. Loading starts here only
     * when the image path has not already started it.
     */
    private void savePoolAndFinish(final Credentials credentials, final String pid, final String mid, final boolean imageSaved) {
        if (isActive()) {
            final PoolDataManager poolDataManager = PoolDataManager.getInstance();
            if (editableState.isChanged()) {
                // remaining changed values
                if (!imageSaved) {
                    startLoading(true);
                }
                poolDataManager.savePool(credentials, pid, mid, editableState, (result) -> {
                    stopLoading(false);
                    Intent intent = new Intent();
                    // The Pool from commit is both handed to the caller and stored in UserManager
                    // under the member id.
                    PoolDataManager.Pool pool = editableState.commit();
                    intent.putExtra("pool", pool);
                    UserManager.getInstance().updateMemberPool(mid, pool);
                    setResult(EDIT_POOL_SAVED, intent);
                    finish();
                }, (e) -> {
                    stopLoading(false);
                    // On failure the activity stays open with loading stopped, so the user can
                    // correct the input and retry.
                    showUpdateResultMessageWhenError.onFailure(e);
                });
            } else {
                stopLoading(false);
                if (imageSaved) {
                    Intent intent = new Intent();
                    PoolDataManager.Pool pool = editableState.commit();
                    intent.putExtra("pool", pool);
                    UserManager.getInstance().updateMemberPool(mid, pool);
                    setResult(EDIT_POOL_SAVED, intent);
                }
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The delete item appears only for the pool owner, with a translated title.
        if (state != null && state.isOwner()) {
            getMenuInflater().inflate(R.menu.menu_delete, menu);
            final MenuItem deleteMenuItem = menu.findItem(R.id.delete);
            if (deleteMenuItem != null) {
                deleteMenuItem.setTitle(CommonDataManager.getInstance().i18n().translateKey("delete"));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            if (state != null) {
                I18nData i18n = CommonDataManager.getInstance().i18n();
                final PoolDataManager.MemberPool memberPool = state.getMemberPool();
                if (state.isOwner()) {
                    final String mid = memberPool.getMid();
                    final String pid = memberPool.getPid();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    final String poolName = memberPool.getPoolName();
                    final String cannotUndone = i18n.translateKey("cannot_undone");
                    // Translations use %@ placeholders, which are turned into %s before the pool
                    // name is inserted in bold. The text "???" stands in when the name is null.
                    final Spannable spannableText = UIUtils.buildFormatStyleSnippet(i18n.translateKey("confirm_delete").replaceAll("%@", "%s"),
                            UIUtils.BOLD_STYLE, poolName == null ? "???" : poolName);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(spannableText);
                    builder.append("\n");
                    builder.append(cannotUndone);

                    final String deleteText = i18n.translateKey("delete");

                    alertDialogBuilder.setTitle(getResources().getString(android.R.string.dialog_alert_title));
                    final UserManager userManager = UserManager.getInstance();
                    alertDialogBuilder.setMessage(builder)
                            .setPositiveButton(deleteText,  (dialog, which) -> {
                                userManager.getCredentials(new UserManager.CredentialsCallback() {
                                    @Override
                                    public void onSuccess(Credentials credentials) {
                                        if (isActive()) {
                                            final PoolDataManager poolDataManager = PoolDataManager.getInstance();
                                            poolDataManager.deletePool(credentials, pid, mid, (result) -> {
                                                // The member pool is dropped from UserManager only
                                                // when the response reports more than zero deleted;
                                                // the screen finishes with EDIT_POOL_DELETED either
                                                // way.
                                                if (result.n() > 0) {
                                                    userManager.removeMemberPool(mid);
                                                }
                                                Intent intent = new Intent();
                                                setResult(EDIT_POOL_DELETED, intent);
                                                finish();
                                            }, (e) -> showMessageWhenError.onCallback(e));
                                            // The dialog is dismissed once the request is sent,
                                            // without waiting for its result.
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        LogUtils.LOGE(TAG, e.getMessage(), e);
                                        dialog.dismiss();
                                        finishNoCred();
                                    }
                                });
                            })
                            .setNegativeButton(getResources().getString(android.R.string.cancel),  (dialog, which) -> dialog.dismiss());

                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    // An outside touch does not dismiss the dialog, so deletion needs an explicit
                    // choice.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
            // The delete item is reported as handled even when the state is missing or the member
            // is not the owner.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
