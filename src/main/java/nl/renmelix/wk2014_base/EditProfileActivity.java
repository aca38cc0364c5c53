package nl.renmelix.wk2014_base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.auth0.android.result.Credentials;
import com.google.android.material.button.MaterialButton;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.UserManager;
import nl.renmelix.fragment.EditViewFragment;
import nl.renmelix.state.UserProfileState;
import nl.renmelix.utils.LogUtils;

/**
 * Edits the signed-in user's nickname and locale and saves them with UserManager.saveUser. Ends
 * with RESULT_OK after a save. The pool API has no upload for user pictures, so the image is not
 * editable here.
 */
public class EditProfileActivity extends EditActivity<UserProfileState, UserManager.EditableProfile, EditProfileActivity.ProfileFragment> {

    private static final String TAG = LogUtils.makeLogTag(EditProfileActivity.class);

    public static class ProfileFragment extends EditViewFragment<UserManager.EditableProfile> {
    }

    public static Intent newIntent(Context context, UserManager.Profile profile, boolean isNew) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("state", new UserProfileState(profile));
        intent.putExtra("editableState", new UserManager.EditableProfile(profile, false, isNew));
        return intent;
    }

    @Override
    protected ProfileFragment createFragment() {
        return new ProfileFragment();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View imageButton = findViewById(R.id.floating_edit_action_button);
        if (imageButton != null) {
            imageButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void editImageClicked() {
        // no picture upload for users
    }

    @Override
    protected void onCreateSaveButton(MaterialButton saveButton) {
        saveButton.setText(CommonDataManager.getInstance().i18n().translateKey("save"));
    }

    @Override
    protected void saveClicked() {
        if (isValidInput()) {
            final UserManager userManager = UserManager.getInstance();
            userManager.getCredentials(new UserManager.CredentialsCallback() {
                @Override
                public void onSuccess(Credentials credentials) {
                    if (isActive()) {
                        startLoading(true);
                        closeEditing();
                        userManager.saveUser(credentials, editableState, result -> {
                            stopLoading(false);
                            setResult(Activity.RESULT_OK, new Intent());
                            finish();
                        }, e -> {
                            stopLoading(false);
                            showUpdateResultMessageWhenError.onFailure(e);
                        });
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    LogUtils.LOGE(TAG, e.getMessage(), e);
                    finishNoCred();
                }
            });
        }
    }
}
