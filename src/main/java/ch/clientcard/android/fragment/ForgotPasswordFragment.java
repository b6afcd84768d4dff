/*
 * Password-reset form with a single email field. A throttled tap on the button hides the keyboard
 * and checks the email is not empty, then sends a RestorePasswordRequest with the email, company
 * id and language. On a passing status the server message is looked up as the name of a string
 * resource and shown in a dialog whose button goes back; if no such resource exists the raw
 * message is shown with no button action.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.service.robospice.request.RestorePasswordRequest;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.utils.DialogUtil;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.soldalio.base.util.LocaleHelper;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEmail;
    private View mForgotPasswordBtn;

    /**
     * Timestamp of the last accepted tap on the reset button.
     */
    private long mLastClickTime = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_forgot_passwrod;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getActivity().getResources().getString(R.string.forgot_password_title));
    }

    @Override
    protected void mapViews(View v) {
        mEmail = v.findViewById(R.id.email);
        mForgotPasswordBtn = v.findViewById(R.id.forgotPasswordBtn);

        addToFocusListener(mEmail);
    }

    @Override
    protected void initActions() {
        mForgotPasswordBtn.setOnClickListener(this);
        showSoftKeyboard(mEmail);
    }

    @Override
    public void onClose() {
        // The keyboard is hidden before the base close logic runs.
        hideSoftKeyboard(getFocusedView());
        super.onClose();
    }

    @Override
    public void onResumeFromBackStack() {
        showSoftKeyboard(mEmail);
    }

    @Override
    public String getPopBakStackTag() {
        return ForgotPasswordFragment.class.getName();
    }

    @Override
    public String getFragmentName() {
        return ForgotPasswordFragment.class.getName() + this.hashCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgotPasswordBtn:
                // Mis-clicking prevention
                if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources()
                        .getInteger(R.integer.double_click_prevent_duration)) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                checkEmail();
                break;

            default:
                break;
        }
    }

    private void checkEmail() {

        // Hidden before validation, so the keyboard also stays hidden when the empty-email error
        // is shown.
        hideSoftKeyboard(getFocusedView());

        final String email = mEmail.getText().toString();
        final String errorMessage = validation(email);

        if (!errorMessage.isEmpty()) {
            showError(errorMessage);
            return;
        }

        DialogUtil.showProgressDialog(getFragmentManager());

        // The language comes from LocaleHelper rather than a string resource.
        RestorePasswordRequest forgotPasswordRequest = new RestorePasswordRequest(email, getString(R.string.CompanyIdValue), LocaleHelper.getCorrectLanguage(getActivity()));

        // The request's hashCode serves as its cache key.
        spiceManager.execute(forgotPasswordRequest, forgotPasswordRequest.hashCode(), -1L, new RequestListener<BaseResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                showError(spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(BaseResult response) {
                onSuccess(response);
            }
        });


    }

    private void onSuccess(BaseResult baseResult) {

        // The dialog is cancelled and the keyboard shown before the status is checked.
        DialogUtil.cancelProgressDialog(getFragmentManager());
        showSoftKeyboard(mEmail);
        if (!checkStatus(baseResult)) {
            showError(baseResult.getMessage());
            showSoftKeyboard(mEmail);
            return;
        }

        String message;

        try {
            // getIdentifier returns 0 when no string has that name, and getString(0) throws
            // Resources.NotFoundException, sending control to the catch block. Example: a message
            // "x" with a string resource named x shows that resource's text.
            message = getString(getResources().getIdentifier(baseResult.getMessage(), "string", getActivity().getPackageName()));
            DialogUtil.showDialogMessage(getString(R.string.app_name), message, getChildFragmentManager(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e){
            Log.e(ForgotPasswordFragment.class.getSimpleName(), e.getMessage(), e);
            // Fallback: the raw server message, and a null listener, so the screen stays open.
            DialogUtil.showDialogMessage(getString(R.string.app_name), baseResult.getMessage(), getChildFragmentManager(), null);
        }

    }

    /**
     * Returns EMAIL_EMPTY for an empty email and an empty string otherwise; the format is not
     * checked.
     */
    private String validation(String email) {
        StringBuilder message = new StringBuilder();
        if (email.isEmpty()) {
            message.append(getActivity().getResources().getString(R.string.EMAIL_EMPTY));
        }
        return message.toString();
    }

}
