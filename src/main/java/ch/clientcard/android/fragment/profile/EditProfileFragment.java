/*
 * Lets the user edit the first stored user profile and send the changes to the server. updateData
 * reads the user for a settings version, turns null names into empty strings, and fills the avatar
 * and form fields, preferring names kept in the saved instance state after a recreation. Saving
 * builds request data from the form and runs it through the spice manager behind a progress
 * dialog. It then writes the server's reply into the local user store, reloads the avatar, posts
 * ProfileEvent.UPDATE and goes back. mUser and mAvatar are shared across these steps: mUser is
 * replaced by the stored row after a save, and mAvatar tracks whether an image is shown.
 */
package ch.clientcard.android.fragment.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.events.ProfileEvent;
import ch.clientcard.android.models.Gender;
import ch.clientcard.android.popup.EditPhotoPopup;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.robospice.data.UpdateUserProfileRequestData;
import ch.clientcard.android.service.robospice.request.UpdateUserProfileFullRequest;
import ch.clientcard.android.service.robospice.result.UpdateUserProfileResult;
import ch.clientcard.android.service.robospice.result.data.UpdateUserProfileData;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.DialogUtil;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditProfileFragment extends EditAvatarFragment implements View.OnClickListener {

    /**
     * Bundle keys for the name and surname text, which initFields reads back with the stored names
     * as fallbacks.
     */
    private static final String KEY_USER_NAME = "KEY_USER_NAME";
    private static final String KEY_USER_SURNAME = "KEY_USER_SURNAME";

    private TextView mProfileEmail;
    private EditText mName;
    private EditText mSurname;
    private EditText mProfilePhone;
    private RadioGroup mGenderGroup;
    /**
     * First user row for the current version, or null while nothing has been read; after a save it
     * is replaced by the row updateUserDB writes.
     */
    private User mUser;
    private View mSaveAccountButton;
    private View mCancelButton;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getActivity().getResources().getString(R.string.edit_profile));
        mEditPhotoPopup = new EditPhotoPopup(getActivity(), this);
        // The boolean result is ignored, so with no stored user the fields keep their layout
        // defaults and mUser stays null.
        updateData(savedInstanceState, mSettings.getCurrentVersion());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two name fields are saved here; phone and gender are skipped because
        // initFields leaves them for the restored view state to bring back.
        String name = mName.getText().toString();
        String surname = mSurname.getText().toString();

        outState.putString(KEY_USER_NAME, name);
        outState.putString(KEY_USER_SURNAME, surname);
        super.onSaveInstanceState(outState);
    }

    protected boolean updateData(Bundle savedInstanceState, long version) {
        // Only the first row read for this version is used; any further rows are ignored.
        List<User> all = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(version);
        if (all.isEmpty()) {
            return false;
        }
        mUser = all.get(0);

        // Null names become "" so initFields can use them as getString fallbacks and later code
        // can call String methods on them.
        if (mUser.getFirstName() == null) {
            mUser.setFirstName("");
        }

        if (mUser.getLastName() == null) {
            mUser.setLastName("");
        }

        initImage();

        initFields(savedInstanceState);
        return true;
    }

    /**
     * Keeps mAvatar in step with the image view: it holds the loaded bitmap, or null with a
     * transparent image when the URL is null, empty or fails to load. showSelectPhotoPopup relies
     * on mAvatar to decide whether to offer removal.
     */
    private void initImage() {
        if (mUser.getProfileImage() != null && !mUser.getProfileImage().isEmpty()) {
            AsyncImageLoader.getInstance(getActivity()).loadAvatarImage(mUser.getProfileImage(), mAvatarImageView, new AsyncImageLoader.Callback() {
                @Override
                public void onSuccess(Bitmap image) {
                    mAvatar = Bitmap.createBitmap(image);
                }

                @Override
                public void onFailure() {
                    mAvatar = null;
                    mAvatarImageView.setImageResource(android.R.color.transparent);
                }

                // Only the bitmap variant of onSuccess updates mAvatar.
                @Override
                public void onSuccess() {

                }
            });
        } else {
            mAvatar = null;
            mAvatarImageView.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Chooses between saved and stored values. Suppose the user typed "Ann" as the name and
     * rotated the screen: the bundle then holds "Ann", which replaces the stored first name. Phone
     * and gender are set from the user only on a first start. The email is always taken from the
     * stored user.
     */
    private void initFields(Bundle savedInstanceState) {
        String name = mUser.getFirstName();
        String surname = mUser.getLastName();

        if (savedInstanceState != null) {
            name = savedInstanceState.getString(KEY_USER_NAME, name);
            surname = savedInstanceState.getString(KEY_USER_SURNAME, surname);
        } else {
            mProfilePhone.setText(mUser.getPhone());
            if (mUser.getGender() != null && !mUser.getGender().isEmpty()) {
                // gender data available
                switch (mUser.getGenderEnum()) {
                    case MALE:
                        mGenderGroup.check(R.id.male);
                        break;
                    case FEMALE:
                        mGenderGroup.check(R.id.female);
                        break;
                }
            }
        }

        mProfileEmail.setText(mUser.getEmail());

        mName.setText(name);
        mSurname.setText(surname);
    }

    @Override
    protected void mapViews(View rootView) {
        // initFields and initImage write into these views, so they must be looked up before
        // updateData is called.
        mAvatarImageView = (ImageView) rootView.findViewById(R.id.avatarImageView);
        mName = (EditText) rootView.findViewById(R.id.userName);
        mSurname = (EditText) rootView.findViewById(R.id.surname);
        mProfileEmail = (TextView) rootView.findViewById(R.id.profileEmail);
        mProfilePhone = (EditText) rootView.findViewById(R.id.phone);
        mGenderGroup = (RadioGroup) rootView.findViewById(R.id.genderGroup);
        mSaveAccountButton = rootView.findViewById(R.id.saveAccountButton);
        mCancelButton = rootView.findViewById(R.id.cancelButton);

        addToFocusListener(mName, mSurname, mProfilePhone);
    }

    @Override
    protected void initActions() {
        mAvatarImageView.setOnClickListener(this);
        mSaveAccountButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        // Opens the keyboard on the name field at setup; onResumeFromBackStack does the same when
        // the screen comes back from the back stack.
        showSoftKeyboard(mName);
    }

    @Override
    public void onClose() {
        // Hides the keyboard for whichever view holds focus before the parent closes the screen.
        hideSoftKeyboard(getFocusedView());
        super.onClose();
    }

    @Override
    public void onResumeFromBackStack() {
        showSoftKeyboard(mName);
    }

    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        // Appends the instance hash code so each instance gets its own name, while getGlobalTag
        // gives the shared class name used as the back-stack tag.
        return EditProfileFragment.class.getName() + hashCode();
    }

    public static String getGlobalTag() {
        return EditProfileFragment.class.getName();
    }

    @Override
    public void onClick(View v) {
        // Cancel leaves through the activity's back handling without sending anything; a tap on
        // the avatar goes through the parent's permission check first.
        switch (v.getId()) {
            case R.id.avatarImageView:
                checkPermissions();
                break;
            case R.id.cancelButton:
                getActivity().onBackPressed();
                break;
            case R.id.saveAccountButton:
                saveUserProfile();
                break;
        }
    }

    @Override
    protected void showSelectPhotoPopup() {
        hideSoftKeyboard(getFocusedView());
        // The remove action is only offered while an avatar is set; otherwise null is passed to
        // the popup.
        View.OnClickListener removeListener = null;
        if (mAvatar != null) {
            removeListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the photo leaves the same state as a failed load: no bitmap and a
                    // transparent view.
                    mAvatar = null;
                    mAvatarImageView.setImageResource(android.R.color.transparent);
                }
            };
        }

        mEditPhotoPopup.show(removeListener);
    }

    private void saveUserProfile() {
        hideSoftKeyboard(getFocusedView());

        // The dialog is dismissed on either failure path below, or in onSaveSuccess once the new
        // avatar has loaded or failed to load.
        DialogUtil.showProgressDialog(getFragmentManager());

        UpdateUserProfileRequestData requestData = getUpdateUserProfileRequestData();
        UpdateUserProfileFullRequest request = new UpdateUserProfileFullRequest(requestData);
        // The request's own hash code serves as its cache key.
        spiceManager.execute(request, request.hashCode(), -1L, new RequestListener<UpdateUserProfileResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                EditProfileFragment.this.showError(spiceException.getMessage());

            }

            @Override
            public void onRequestSuccess(UpdateUserProfileResult updateUserProfileResult) {
                // A reply that arrives but fails checkStatus shows the server's message and leaves
                // the screen open for another try.
                if (!checkStatus(updateUserProfileResult)) {
                    DialogUtil.cancelProgressDialog(getFragmentManager());
                    EditProfileFragment.this.showError(updateUserProfileResult.getMessage());
                } else {
                    // The database must be updated first, because loadAvatarImage reads the
                    // profile image URL that updateUserDB has just copied into mUser.
                    updateUserDB(updateUserProfileResult.getData());
                    loadAvatarImage();
                }
            }
        });
    }

    /**
     * Both load outcomes, and the case with no image, end in onSaveSuccess, so a failed image
     * download does not keep the screen from closing.
     */
    private void loadAvatarImage() {
        if (mUser != null && mUser.getProfileImage() != null && !mUser.getProfileImage().isEmpty()) {
            AsyncImageLoader.getInstance(getActivity()).loadAvatarImage(mUser.getProfileImage(), mAvatarImageView, new AsyncImageLoader.Callback() {
                @Override
                public void onSuccess(Bitmap image) {
                    onSaveSuccess();
                }

                @Override
                public void onFailure() {
                    onSaveSuccess();
                }

                @Override
                public void onSuccess() {

                }
            });
        } else {
            onSaveSuccess();
        }
    }

    /**
     * Posting UPDATE lets subscribers such as ProfileFragment re-read the stored user before this
     * screen is popped.
     */
    private void onSaveSuccess() {
        DialogUtil.cancelProgressDialog(getFragmentManager());
        EventBus.getDefault().post(ProfileEvent.UPDATE);
        getActivity().onBackPressed();
    }

    /**
     * Re-reads the store rather than relying on mUser, so the row written is the one currently
     * stored for the settings version. Every profile field is overwritten from the server's reply,
     * not from the form.
     */
    private void updateUserDB(UpdateUserProfileData responseData) {
        List<User> all = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(mSettings.getCurrentVersion());
        // With no stored row, the in-memory user is reused with a null id, so save treats it as a
        // new record. If this screen read none either, nothing is stored: the next sync brings
        // the saved profile.
        User user = all.isEmpty() ? null : all.get(0);
        if (user == null) {
            user = mUser;
            if (user == null) {
                return;
            }
            user.setId(null);
        }
        mUser = user;
        mUser.setFirstName(responseData.getFirstName());
        mUser.setLastName(responseData.getLastName());
        mUser.setProfileImage(responseData.getProfileImage());
        mUser.setEmail(responseData.getEmail());
        mUser.setPhone(responseData.getPhone());
        mUser.setGender(responseData.getGender());

        DaoServiceFactory.getInstance().getService(UserDBService.class).save(mUser);
        DaoServiceFactory.getInstance().getService(UserDBService.class).clear();
    }

    /**
     * Builds the request from what the form shows at this moment, not from mUser.
     */
    protected UpdateUserProfileRequestData getUpdateUserProfileRequestData() {
        String name = mName.getText().toString();
        String surname = mSurname.getText().toString();
        String phone = mProfilePhone.getText().toString();
        // The email comes from a read-only TextView, so it is sent exactly as last loaded.
        String email = mProfileEmail.getText().toString();

        // getCheckedRadioButtonId returns -1 when no button is checked, so gender then stays null.
        int genderId = mGenderGroup.getCheckedRadioButtonId();
        Gender gender = null;
        switch (genderId) {
            case R.id.male:
                gender = Gender.MALE;
                break;
            case R.id.female:
                gender = Gender.FEMALE;
                break;
        }

        UpdateUserProfileRequestData requestData = initUpdateUser(email, name, surname, phone, gender);
        // Without a stored user the choices initUpdateUser took from the settings stay.
        if (mUser != null) {
            requestData.setSendPush(mUser.getSendPush());
            requestData.setRewardBanner(mUser.getRewardBanner());
        }
        return requestData;
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_edit_profile;
    }
}
