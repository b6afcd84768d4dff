/*
 * Registration form with email, password and confirmation fields. A throttled tap on the create
 * button validates the input locally; only a valid form hides the keyboard, shows a progress
 * dialog and sends a RegisterUserRequest through spiceManager. Both request callbacks cancel the
 * dialog; a failure or failing server status shows an error, and a passing status opens
 * CreateProfileFragment with the email and the returned token.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.fragment.profile.CreateProfileFragment;
import ch.clientcard.android.service.robospice.data.RegisterRequestData;
import ch.clientcard.android.service.robospice.request.RegisterUserRequest;
import ch.clientcard.android.service.robospice.result.LoginResponse;
import ch.clientcard.android.utils.DialogUtil;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class CreateAccountFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEmail;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private View mCreateAccountBtn;
    /**
     * Timestamp of the last accepted click, used by this class's own throttle in onClick.
     */
    private long mLastClickTime = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_create_account;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getActivity().getResources().getString(R.string.create_account));
    }

    @Override
    protected void mapViews(View v) {
        mEmail = v.findViewById(R.id.email);
        mPassword = v.findViewById(R.id.password);
        mConfirmPassword = v.findViewById(R.id.confirmPassword);
        mCreateAccountBtn = v.findViewById(R.id.createAccountBtn);

        addToFocusListener(mEmail, mPassword);
    }

    @Override
    protected void initActions() {
        mCreateAccountBtn.setOnClickListener(this);
        // The keyboard opens on the email field here and again on return from the back stack.
        showSoftKeyboard(mEmail);

    }

    @Override
    public void onResumeFromBackStack() {
        showSoftKeyboard(mEmail);
    }

    @Override
    public void onClose() {
        // The keyboard is hidden before the base close logic runs.
        hideSoftKeyboard(getFocusedView());
        super.onClose();
    }

    @Override
    public String getPopBakStackTag() {
        return CreateAccountFragment.class.getName();
    }

    @Override
    public String getFragmentName() {
        return CreateAccountFragment.class.getName() + this.hashCode();
    }

    @Override
    public void onClick(View v) {
        // Mis-clicking prevention
        if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources()
                .getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.createAccountBtn:
                checkEmail();
                break;

            default:
                break;
        }
    }

    private void checkEmail() {

        final String email = mEmail.getText().toString();
        final String password = mPassword.getText().toString();
        // An empty result means all checks passed.
        String errorMessage = validation(email, password, mConfirmPassword.getText().toString());

        if (!errorMessage.isEmpty()) {
            showError(errorMessage);
            return;
        }
        // The keyboard is hidden only after validation passes, so on errors the user can keep
        // typing.
        hideSoftKeyboard(getFocusedView());
        DialogUtil.showProgressDialog(getFragmentManager());
        // The typed password fills both password slots of the request; the confirmation field only
        // takes part in the local check. Company id and locale come from string resources, the
        // installation id from settings.
        RegisterRequestData data = new RegisterRequestData(email, password, password,
                getResources().getString(R.string.CompanyIdValue), mSettings.getInstallationId(),
                getResources().getString(R.string.locale));

        RegisterUserRequest registerUserRequest = new RegisterUserRequest(data);

        // The request's hashCode serves as its cache key.
        spiceManager.execute(registerUserRequest, registerUserRequest.hashCode(), -1L, new RequestListener<LoginResponse>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                showError(spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(final LoginResponse response) {
                onSuccess(response, email);
            }
        });


    }

    /**
     * Cancels the dialog first; a failing status shows the server message and reopens the keyboard
     * on the focused view, a passing one opens the profile screen with KEY_EMAIL and KEY_TOKEN.
     */
    private void onSuccess(LoginResponse response, String email) {
        DialogUtil.cancelProgressDialog(getFragmentManager());
        if (!checkStatus(response)) {
            showError(response.getMessage());
            showSoftKeyboard(getFocusedView());
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("KEY_EMAIL", email);
        bundle.putString("KEY_TOKEN", response.getData().getToken());

        ((BaseActivity) getActivity()).openFragment(CreateProfileFragment.class, true,
                bundle);
    }

    /**
     * Joins every failed check with newlines and trims the result. Example: email "", password
     * "abc", confirm "abc" gives email_is_empty, a newline, then PASSWORD_LENGTH_INVALID; a filled
     * email leaves a leading newline that trim removes.
     */
    private String validation(String email, String password, String confirmPassword) {
        StringBuilder message = new StringBuilder();

        if (email.isEmpty()) {
            message.append(getActivity().getResources().getString(R.string.email_is_empty));
        }
        if (password.isEmpty()) {
            message.append("\n").append(getActivity().getResources().getString(R.string.password_is_empty));
        } else if (password.length() < 5) {
            message.append("\n").append(getActivity().getResources().getString(R.string.PASSWORD_LENGTH_INVALID));
        }
        // Two empty passwords are equal, so only password_is_empty is reported for them.
        if (!(confirmPassword.equals(password))) {
            message.append("\n").append(getActivity().getResources().getString(R.string.password_not_equals));
        }

        return message.toString().trim();

    }


}
