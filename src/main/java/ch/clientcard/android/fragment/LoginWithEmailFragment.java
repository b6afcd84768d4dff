/*
 * Logs a user in with an email and password, then hands off to SplashActivity. A click on the
 * login button runs local validation, then sends a LoginRequest through the inherited spiceManager
 * while a progress dialog is shown. A successful reply resets the stored data versions, saves the
 * user token, registers the device's Firebase token against it and replaces the activity with
 * SplashActivity. Clicks are debounced through a shared timestamp, and the soft keyboard is hidden
 * before each action and shown again on errors and on return from the back stack.
 */
package ch.clientcard.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import ch.clientcard.android.R;
import ch.clientcard.android.SplashActivity;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.service.robospice.data.FirebaseData;
import ch.clientcard.android.service.robospice.data.LoginRequestData;
import ch.clientcard.android.service.robospice.request.FirebaseRequest;
import ch.clientcard.android.service.robospice.request.LoginRequest;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.service.robospice.result.LoginResponse;
import ch.clientcard.android.utils.DialogUtil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class LoginWithEmailFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEmail;
    private EditText mPassword;
    private View mLoginBtn;
    private View mForgotPasswordBtn;

    /**
     * Time of the last accepted click, in SystemClock.elapsedRealtime milliseconds; clicks that
     * are ignored do not update it.
     */
    private long mLastClickTime = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_login_with_email;
    }

    @Override
    protected void initData(Bundle arguments) {
        setTitle(getResources().getString(R.string.login_with_email));
    }

    @Override
    protected void mapViews(View view) {
        mEmail = (EditText) view.findViewById(R.id.emailSignIn);
        mPassword = (EditText) view.findViewById(R.id.passwordSignIn);
        mLoginBtn = view.findViewById(R.id.loginBtn);
        mForgotPasswordBtn = view.findViewById(R.id.forgotPasswordBtn);
        addToFocusListener(mEmail, mPassword);
    }

    @Override
    protected void initActions() {
        mLoginBtn.setOnClickListener(this);
        mForgotPasswordBtn.setOnClickListener(this);
        showSoftKeyboard(mEmail);
    }

    @Override
    public void onClose() {
        hideSoftKeyboard(getFocusedView());
        super.onClose();
    }

    @Override
    public void onResumeFromBackStack() {
        showSoftKeyboard(mEmail);
    }

    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        // Appending hashCode gives each instance its own name, while getPopBakStackTag returns the
        // class name shared by all instances.
        return LoginWithEmailFragment.class.getName() + hashCode();
    }

    public static String getGlobalTag() {
        return LoginWithEmailFragment.class.getName();
    }

    private void login() {
        hideSoftKeyboard(getFocusedView());
        final String email = mEmail.getText().toString();
        final String pass = mPassword.getText().toString();
        String validate = validation(email, pass);
        // An empty string means both fields were filled; otherwise it holds the messages to show
        // and no request is sent.
        if (!validate.isEmpty()) {
            showError(validate);
            return;
        }

        // The progress dialog opened here is closed on failure or in onSuccess, so each path out
        // of the request must cancel it.
        DialogUtil.showProgressDialog(getFragmentManager());
        LoginRequestData data = new LoginRequestData(email, pass, getResources().getString(R.string.CompanyIdValue)
                , mSettings.getInstallationId(), false, getResources().getString(R.string.locale));
        LoginRequest request = new LoginRequest(data);
        // The listener runs for both outcomes; a reply that arrives but is rejected is handled in
        // onSuccess, not onRequestFailure.
        spiceManager.execute(request, request.hashCode(), -1L, new RequestListener<LoginResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                showError(spiceException.getMessage());
                showSoftKeyboard(mEmail);
            }

            @Override
            public void onRequestSuccess(LoginResponse loginResponse) {
                onSuccess(loginResponse);
            }
        });

    }

    private void onSuccess(LoginResponse loginResponse) {
        DialogUtil.cancelProgressDialog(getFragmentManager());
        // A reply can arrive and still be refused, in which case its own message is shown and
        // nothing is stored.
        if (!checkStatus(loginResponse)) {
            showError(loginResponse.getMessage());
            showSoftKeyboard(mEmail);
            return;
        }
        // Both versions are reset to 0 before the token is saved, so data read for the new user
        // starts from version 0.
        mSettings.setCurrentVersion(0L);
        mSettings.setLastVersion(0L);
        mSettings.setUserToken(loginResponse.getData().getToken());
        mSettings.save();
        setFirebaseToken(loginResponse.getData().getToken());
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        getActivity().startActivity(intent);
        // Finishing the activity keeps Back from returning to this login screen after
        // SplashActivity opens.
        getActivity().finish();
    }

    /**
     * Builds one message from both checks; with both fields empty it gives the EMAIL_EMPTY text, a
     * newline, then the PASSWORD_EMPTY text, and with only the password empty the leading newline
     * is removed by trim.
     */
    private String validation(String email, String pass) {
        StringBuilder builder = new StringBuilder();
        if (email.isEmpty()) {
            builder.append(getActivity().getResources().getString(R.string.EMAIL_EMPTY));
        }
        if (pass.isEmpty()) {
            builder.append("\n");
            builder.append(getActivity().getResources().getString(R.string.PASSWORD_EMPTY));
        }
        return builder.toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Debounce: if the duration resource were 500 ms and the last accepted click was at 10000,
        // a click at 10300 returns here and one at 10600 goes through.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.loginBtn:
                login();
                break;
            case R.id.forgotPasswordBtn:
                hideSoftKeyboard(getFocusedView());
                ((BaseActivity) getActivity()).openFragment(ForgotPasswordFragment.class, true, null);
                break;
        }
    }

    /**
     * Pairs the login token with the FirebaseInstanceId token and the platform string "android";
     * both callbacks are empty, so the result does not change the login flow.
     */
    private void setFirebaseToken(String token) {
        String fireBaseToken = FirebaseInstanceId.getInstance().getToken();
        FirebaseData firebaseData = new FirebaseData(token, fireBaseToken, "android");
        FirebaseRequest request = new FirebaseRequest(firebaseData);
        spiceManager.execute(request, request.hashCode(), -1L, new RequestListener<BaseResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {

            }
        });
    }
}
