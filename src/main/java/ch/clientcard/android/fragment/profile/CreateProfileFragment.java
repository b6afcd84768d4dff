/*
 * Runs the registration screen where a user enters name, surname, phone, gender and terms
 * acceptance, with avatar handling inherited from EditAvatarFragment. Email and token arrive as
 * fragment arguments and survive recreation through the saved-state bundle, together with the
 * typed name and surname. A debounced tap on the create button validates the form and builds the
 * request through getUpdateUserProfileRequestData and initUpdateUser. It then sends a
 * RegisterRequest through spiceManager behind a progress dialog. On an accepted response it stores
 * the token in settings, saves the returned user locally, registers the Firebase token and
 * restarts the app at SplashActivity.
 */
package ch.clientcard.android.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.SplashActivity;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.fragment.WebViewFragment;
import ch.clientcard.android.models.Gender;
import ch.clientcard.android.popup.EditPhotoPopup;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.robospice.data.FirebaseData;
import ch.clientcard.android.service.robospice.data.UpdateUserProfileRequestData;
import ch.clientcard.android.service.robospice.request.FirebaseRequest;
import ch.clientcard.android.service.robospice.request.RegisterRequest;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.service.robospice.result.RegisterResponse;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.Constants;
import ch.clientcard.android.utils.DialogUtil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class CreateProfileFragment extends EditAvatarFragment implements View.OnClickListener {

    protected EditText mNameEditText;

    protected EditText mSurnameEditText;

    /**
     * Shown but not edited; its text, filled from mEmail in initData, is the email that goes into
     * the request.
     */
    protected TextView mEmailEditText;

    protected EditText mPhoneEditText;

    private RadioGroup mGenderGroup;
    private CheckBox mConditionsCheckbox;

    /**
     * These keys serve both as fragment argument names (email, token) and as saved-state keys.
     */
    public static final String KEY_USER_NAME = "KEY_USER_NAME";
    public static final String KEY_USER_SURNAME = "KEY_USER_SURNAME";
    public static final String KEY_EMAIL = "KEY_EMAIL";
    public static final String KEY_TOKEN = "KEY_TOKEN";

    private View mCreateAccountButton;

    private String mEmail;
    /**
     * Registration token from the arguments; it is returned by the getToken override for the
     * request and written to settings only after the server accepts it.
     */
    private String mToken;
    private TextView mConditionsTextView;
    /**
     * Elapsed-realtime of the last accepted click, shared by the create button and the avatar tap.
     */
    private long mLastClickTime = 0;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.create_profile_title));
        mEditPhotoPopup = new EditPhotoPopup(getActivity(), this);
        // getArguments() must be non-null here, since the result is dereferenced directly.
        mEmail = getArguments().getString(KEY_EMAIL, "");
        mToken = getArguments().getString(KEY_TOKEN, "");
        String name = "";
        String surname = "";

        // Saved values override the arguments; phone and gender are not put into this bundle by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mEmail = savedInstanceState.getString(KEY_EMAIL, mEmail);
            mToken = savedInstanceState.getString(KEY_TOKEN, mToken);
            name = savedInstanceState.getString(KEY_USER_NAME, "");
            surname = savedInstanceState.getString(KEY_USER_SURNAME, "");
        }

        String message = getString(R.string.message_registr);
        // The string resource is parsed as HTML so its markup shows formatted; tapping this view
        // opens the terms page in onClick.
        mConditionsTextView.setText(Html.fromHtml(message));
        mEmailEditText.setText(mEmail);
        mNameEditText.setText(name);
        mSurnameEditText.setText(surname);
        // mAvatar can still hold a bitmap when the view is rebuilt for the same fragment instance;
        // otherwise a transparent placeholder is shown.
        if (mAvatar == null) {
            mAvatarImageView.setImageResource(android.R.color.transparent);
        } else {
            mAvatarImageView.setImageBitmap(mAvatar);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        String name = mNameEditText.getText().toString();
        String surname = mSurnameEditText.getText().toString();
        outState.putString(KEY_EMAIL, mEmail);
        outState.putString(KEY_TOKEN, mToken);
        outState.putString(KEY_USER_NAME, name);
        outState.putString(KEY_USER_SURNAME, surname);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void mapViews(View view) {
        mNameEditText = (EditText)view.findViewById(R.id.userName);
        mSurnameEditText = (EditText)view.findViewById(R.id.surname);
        mEmailEditText = (TextView)view.findViewById(R.id.profileEmail);
        mPhoneEditText = (EditText)view.findViewById(R.id.phone);
        mConditionsTextView = (TextView) view.findViewById(R.id.conditionsTextView);
        mCreateAccountButton = view.findViewById(R.id.createAccountBtn);
        mAvatarImageView = (ImageView)view.findViewById(R.id.avatarImageView);
        mGenderGroup = (RadioGroup)view.findViewById(R.id.genderGroup);
        mConditionsCheckbox = (CheckBox)view.findViewById(R.id.conditionsCheckbox);

        addToFocusListener(mNameEditText, mSurnameEditText, mPhoneEditText);
    }

    @Override
    protected void initActions() {
        mConditionsTextView.setOnClickListener(this);
        mCreateAccountButton.setOnClickListener(this);
        mAvatarImageView.setOnClickListener(this);
        // The name field gets the keyboard on start and again when the screen comes back from the
        // back stack.
        showSoftKeyboard(mNameEditText);
    }

    @Override
    public void onClose() {
        hideSoftKeyboard(getFocusedView());
        super.onClose();
    }

    @Override
    public void onResumeFromBackStack() {
        showSoftKeyboard(mNameEditText);
    }

    @Override
    public String getPopBakStackTag() {
        return CreateProfileFragment.getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        // Appending hashCode gives each instance its own name, while the pop tag from getGlobalTag
        // is shared by all instances.
        return CreateProfileFragment.class.getName() + hashCode();
    }

    public static String getGlobalTag() {
        return CreateProfileFragment.class.getName();
    }

    private void register() {
        // An empty string means every check passed.
        String validationError = validation();
        if (!validationError.isEmpty()) {
            showError(validationError);
            return;
        }

        // The dialog is cancelled in both the failure callback and onSuccess.
        DialogUtil.showProgressDialog(getFragmentManager());

        final UpdateUserProfileRequestData updateUserRequestData = getUpdateUserProfileRequestData();

        final RegisterRequest request = new RegisterRequest(updateUserRequestData);
        hideSoftKeyboard(getFocusedView());
        // The request's hash code serves as its cache key.
        spiceManager.execute(request, request.hashCode(), -1L, new RequestListener<RegisterResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                showError(spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(RegisterResponse result) {
                onSuccess(result);
            }
        });
    }

    private void onSuccess(RegisterResponse registerResponse){
        DialogUtil.cancelProgressDialog(getFragmentManager());
        // The dialog is already cancelled, so a rejected status only shows the server's message.
        if (!checkStatus(registerResponse)) {
            showError(registerResponse.getMessage());
            return;
        }
        // setFirebaseToken reads the user token back from settings, so this must happen before it
        // is called.
        mSettings.setUserToken(mToken);
        mSettings.save();
        mSettings.setShowIntro(true);
        mSettings.setLastPush("");

        // Preloads the user's profile image into the loader with no target view.
        if (registerResponse.getUserAvatarResponse() != null) {
            AsyncImageLoader.getInstance(getActivity()).loadImage(registerResponse.getUser().getProfileImage(), null, null);
        }

        // Old data for the returned user id is removed before the fresh user record is saved.
        DaoServiceFactory.getInstance().getService(UserDBService.class).deleteOldUserData(registerResponse.getUser().getMId());
        DaoServiceFactory.getInstance().getService(UserDBService.class).save(registerResponse.getUser());
        setFirebaseToken();
        // Finishing this activity after starting the splash keeps Back from returning to
        // registration.
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    protected UpdateUserProfileRequestData getUpdateUserProfileRequestData() {
        String name = mNameEditText.getText().toString();
        String surname = mSurnameEditText.getText().toString();
        String phoneNumber = mPhoneEditText.getText().toString();
        String email = mEmailEditText.getText().toString();
        // When no radio button is checked the group returns -1, gender stays null and
        // initUpdateUser leaves the gender unset.
        int genderId = mGenderGroup.getCheckedRadioButtonId();
        Gender gender = null;
        switch (genderId) {
            case R.id.female: gender = Gender.FEMALE; break;
            case R.id.male: gender = Gender.MALE; break;
        }

        return initUpdateUser(email,name,surname,phoneNumber, gender);
    }

    /**
     * Concatenates one message per failed check, for example unchecked terms plus an empty first
     * name gives the terms message, " \n", then the first-name message.
     */
    private String validation() {
        StringBuilder errorBuilder = new StringBuilder();
        if(!mConditionsCheckbox.isChecked())
        {
            errorBuilder.append(getActivity().getResources().getString(R.string.conditions_not_select));
            errorBuilder.append(" \n");
        }
        // Resource flags decide whether name/surname and phone are required; with a flag false
        // those fields may be empty.
        if(getResources().getBoolean(R.bool.isOptionName)) {
            if (mNameEditText.getText().toString().isEmpty()) {
                errorBuilder.append(getActivity().getResources().getString(R.string.first_name_is_empty));
                errorBuilder.append(" \n");
            }
            if (mSurnameEditText.getText().toString().isEmpty()) {
                errorBuilder.append(getActivity().getResources().getString(R.string.last_name_is_empty));
                errorBuilder.append(" \n");
            }
        }

        if(getResources().getBoolean(R.bool.isOptionPhone)) {
            if (mPhoneEditText.getText().toString().isEmpty()) {
                errorBuilder.append(getActivity().getResources().getString(R.string.phone_is_empty));
            }
        }
        // Each message ends with a separator; the last one is trimmed off.
        return errorBuilder.toString().trim();
    }

    /**
     * The keys TITLE_KEY and URL_KEY must match what WebViewFragment reads.
     */
    private void openWeb(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("TITLE_KEY", title);
        bundle.putString("URL_KEY", url);
        ((BaseActivity)getActivity()).openFragment(WebViewFragment.class, true, bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.conditionsTextView:
                    // The terms URL is the base URL plus the terms path, localized with the
                    // company id and locale.
                    openWeb(getString(R.string.terms_and_conditions_title),
                            Constants.getLocalizedUrl(Constants.getBaseUrl() + getResources().getString(R.string.TermsURL_VALUE),
                            getString(R.string.CompanyIdValue),
                            getResources().getString(R.string.locale)));

                break;
            case R.id.createAccountBtn:
                // The terms link is not debounced; these two actions share one timestamp.
                if (clickTime()) return;
                register();
                break;
            case R.id.avatarImageView:
                if (clickTime()) return;
                checkPermissions();
                break;
        }
    }

    /**
     * Returns true for clicks that come too soon; rejected clicks leave the timestamp unchanged.
     * With a 1000 ms duration, accepted at 5000, a click at 5600 is ignored and one at 6100 is
     * accepted.
     */
    private boolean clickTime() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)){
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    @Override
    protected void showSelectPhotoPopup() {
        hideSoftKeyboard(getFocusedView());
        // A delete option is offered only when an avatar exists; deleting nulls mAvatar, so the
        // next request sends an empty image.
        View.OnClickListener deleteListener = mAvatar != null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAvatar = null;
                AsyncImageLoader.getInstance(getActivity()).clearImageView(mAvatarImageView);
            }
        } : null;
        mEditPhotoPopup.show(deleteListener);
    }

    @Override
    protected String getToken() {
        return mToken;
    }

    private void setFirebaseToken() {
        // Both callbacks are empty, so the outcome of this call does not affect the screen.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        FirebaseData data = new FirebaseData(mSettings.getUserToken(), refreshedToken, "android");
        final FirebaseRequest request = new FirebaseRequest(data);
        spiceManager.execute(request, request.hashCode(), -1L, new RequestListener<BaseResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_create_profile;
    }
}
