/*
 * Base screen for viewing and editing one object. The editable state arrives in the launch extras
 * or the saved bundle under "editableState". When that state is not read-only, the activity wires
 * save, cancel and an image button into a bottom sheet. Picking an image runs a square crop
 * through the registered crop launcher, stores the result as the state's local URI, redraws the
 * header and expands the sheet. Subclasses supply the save button text and the save action. The
 * fragment receives error messages and close requests, and finishNoCred reports a credentials
 * failure to the caller.
 */
package nl.renmelix.wk2014_base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import nl.renmelix.activity.StandardFragmentActivity;
import nl.renmelix.data.PoolDataManager;
import nl.renmelix.data.UpdateResult;
import nl.renmelix.fragment.EditViewFragment;
import nl.renmelix.state.EditableState;
import nl.renmelix.state.PageState;

import org.apache.commons.lang3.StringUtils;

public abstract class EditActivity<S extends PageState, E extends EditableState, F extends EditViewFragment<E>> extends StandardFragmentActivity<S, F> implements
        EditViewFragment.EditableActivity<E> {

    /**
     * Result code set by finishNoCred so the caller can tell a failed credentials lookup from a
     * normal close.
     */
    public static final int EDIT_ACTIVITY_NO_CRED = 99;
    /**
     * Requested width and height in pixels of the cropped image; with RESIZE_INSIDE the output
     * fits within 300 by 300.
     */
    public static final int DEFAULT_IMAGE_SIZE = 300;

    private View mBottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;

    private MaterialButton mSaveButton;
    private MaterialButton mCancelButton;
    private FloatingActionButton mFloatingActionButton;
    private Uri mCropImageUri;

    private ActivityResultLauncher<CropImageContractOptions> cropImage;

    /**
     * Error handler for save calls. An UpdateResultException with a message is shown inline in the
     * edit fragment. Any other error, or a message no EditViewFragment can take, goes to the
     * general showMessageWhenError. A null error is ignored.
     */
    protected PoolDataManager.Failure showUpdateResultMessageWhenError = e -> {
            if (e != null) {
                if (e instanceof UpdateResult.UpdateResultException) {
                    String msg = e.getLocalizedMessage();
                    if (msg != null && setErrorMessage(msg)) {
                        return;
                    }
                }
                showMessageWhenError.onCallback(e);
            }
        };

    /**
     * Editable copy of the object; null or read-only makes the screen view-only (see isEditable).
     */
    E editableState;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_edit);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Uses the same key readBundle reads, so edits in progress, including a picked local
        // image, survive recreation.
        savedInstanceState.putParcelable("editableState", editableState);
    }

    @Override
    protected void readBundle(final Bundle extras) {
        super.readBundle(extras);

        // This key must match the one written by onSaveInstanceState and by the launching intent.
        editableState = extras.getParcelable("editableState");
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mBottomSheet = findViewById(R.id.bottom_sheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);

// Callback events for BottomSheet behavior
        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Only the dragging case acts; every other state is left as the behavior set it.
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        // keep the sheet expanded when the user tries to drag it
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        // The layout may lack a save button; the subclass hook styles it only when present.
        mSaveButton = findViewById(R.id.save_button);
        if (mSaveButton != null) {
            onCreateSaveButton(mSaveButton);
        }

        mCancelButton = findViewById(R.id.cancel_button);

        mFloatingActionButton = findViewById(R.id.floating_edit_action_button);

        // Listeners are attached only in edit mode, so on a read-only screen save and cancel do
        // nothing and the image button is hidden.
        if (isEditable()) {
            mCancelButton.setOnClickListener(v -> cancelClicked());

            mSaveButton.setOnClickListener(v -> saveClicked());

            if (mFloatingActionButton != null) {
                mFloatingActionButton.setOnClickListener(v -> editImageClicked());
                mFloatingActionButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mFloatingActionButton != null) {
                mFloatingActionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Discards edits by finishing without setting a result.
     */
    protected void cancelClicked() {
        finish();
    }

    /**
     * Checked again because the header image click also reaches this method.
     */
    protected void editImageClicked() {
        if (isEditable()) {
            showCropActivity();
        }
    }

    @Override
    protected void onHeaderImageClicked() {
        // With no header image, a click starts the picker (only in edit mode); with one, the
        // superclass shows it full size.
        if (getToolbarImageUri() == null) { // add image
            editImageClicked();
        } else { // display full size image
            super.onHeaderImageClicked();
        }
    }

    @Override
    protected void updateToolbarImage() {
        // A picked local image that is not yet saved takes priority over whatever the superclass
        // would show.
        if (editableState != null) {
            Uri uri = editableState.getLocalUri();
            if (uri != null) {
                setToolbarImage(uri, state.headerPlaceHolder());
               return;
            }
        }
        super.updateToolbarImage();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate because AndroidX requires result launchers to be registered
        // before the activity is started. On success the crop's URI becomes the local image, the
        // header is redrawn, and the sheet expands so the change can be saved. A cancelled or
        // failed crop changes nothing.
        cropImage = registerForActivityResult(new CropImageContract(), result -> {
            if (result.isSuccessful()) {
                // use the returned uri
                final Uri uriContent = result.getUriContent();
                editableState.setLocalUri(uriContent);
                updateHeader();
                startEditing();
            }
        });
    }

    protected abstract void onCreateSaveButton(MaterialButton saveButton);

    protected abstract void saveClicked();

    /**
     * Opens a gallery-only crop screen with a fixed 1:1 rectangle and rotation but no flipping.
     * The output is JPEG at quality 80, scaled to fit DEFAULT_IMAGE_SIZE on each side.
     */
    protected void showCropActivity() {

        final CropImageOptions cropImageOptions = new CropImageOptions();

        cropImageOptions.cropShape = CropImageView.CropShape.RECTANGLE;
        cropImageOptions.aspectRatioX = 1;
        cropImageOptions.aspectRatioY = 1;
        cropImageOptions.fixAspectRatio = true;
        cropImageOptions.outputCompressFormat = Bitmap.CompressFormat.JPEG;

        cropImageOptions.allowFlipping = false;
        cropImageOptions.allowRotation = true;

        cropImageOptions.outputCompressQuality = 80;

        cropImageOptions.cropMenuCropButtonTitle = getResources().getString(android.R.string.ok);
        cropImageOptions.activityMenuIconColor = this.getColor(android.R.color.white);
        cropImageOptions.outputRequestWidth = DEFAULT_IMAGE_SIZE;
        cropImageOptions.outputRequestHeight = DEFAULT_IMAGE_SIZE;
        cropImageOptions.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
        cropImageOptions.guidelines = CropImageView.Guidelines.OFF;
        cropImageOptions.imageSourceIncludeCamera = false;
        cropImageOptions.imageSourceIncludeGallery = true;
        cropImageOptions.activityBackgroundColor = this.getColor(android.R.color.black);
        cropImageOptions.progressBarColor = this.getColor(R.color.colorPrimary);

        CropImageContractOptions cropImageContractOptions = new CropImageContractOptions(mCropImageUri, cropImageOptions);
        cropImage.launch(cropImageContractOptions);
    }

    /**
     * A null state counts as not editable, so callers need not check for it separately.
     */
    protected boolean isEditable() {
        return editableState != null && !editableState.isReadOnly();
    }

    @Override
    public void startEditing() {
        // Expands the sheet only when it is not already expanded, after a 400 ms delay on the
        // shared handler.
        if (isEditable() && mBottomSheetBehavior != null && mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            handler.postDelayed(() -> mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED), 400);
        }
    }

    @Override
    public void endEditing() {
        // Hides the sheet only when neither fields nor image changed, so pending edits keep save
        // and cancel in reach.
        if (mBottomSheetBehavior != null && !editableState.isChanged() && !editableState.isChangedImage()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Returns whether the message reached an EditViewFragment; false lets callers report the error
     * another way.
     */
    protected boolean setErrorMessage(String msg) {
        final Fragment fragment = getFragment();
        if (fragment instanceof EditViewFragment) {
            ((EditViewFragment)fragment).setErrorMessage(msg);
            return true;
        }
       return false;
    }

    protected void closeEditing() {
        final Fragment fragment = getFragment();
        if (fragment instanceof EditViewFragment) {
            ((EditViewFragment)fragment).closeEditing();
        }
    }

    /**
     * Checks only the name. It is stripped of surrounding whitespace and compared with the state's
     * minimum. For example, a minimum of 3 and the name "  ab " give "ab", length 2, so the
     * formatted error is shown and false is returned. A null name passes.
     */
    protected boolean isValidInput() {
        final int minNameLength = editableState.getMinNameLength();
        final String name = editableState.getName();
        if (name != null) {
            final String stripped = StringUtils.strip(name);
            if (stripped.length() < minNameLength) {
                setErrorMessage(String.format(getString(R.string.com_auth0_lock_password_strength_chars_length), minNameLength));
                return false;
            }
        }
        return true;
    }

    /**
     * Ends with EDIT_ACTIVITY_NO_CRED and an empty intent.
     */
    protected void finishNoCred() {
        Intent intent = new Intent();
        setResult(EDIT_ACTIVITY_NO_CRED, intent);
        finish();
    }

    @Override
    public E getEditableState() {
        return editableState;
    }
}
