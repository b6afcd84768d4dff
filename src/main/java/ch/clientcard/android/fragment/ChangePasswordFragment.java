/*
 * Change-password form with current, new and confirmation fields. Change validates the input
 * locally and shows all problems at once. It then sends a ChangePasswordRequest with the stored
 * user token through spiceManager, behind a progress dialog. A server failure, or a result
 * rejected by checkStatus, shows an error. Success shows a dialog whose button navigates back, and
 * Cancel navigates back directly. The keyboard is shown on creation and on return from the back
 * stack, and hidden on close and before sending.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.service.robospice.data.ChangePasswordRequestData;
import ch.clientcard.android.service.robospice.request.ChangePasswordRequest;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.utils.DialogUtil;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText mCurrentPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private View mChangePasswordButton;
    private View mCancelButton;
    /**
     * Debounce timestamp used by onClick, starting at 0.
     */
    private long mLastClickTime = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_change_password;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.change_password));
    }

    @Override
    protected void mapViews(View rootView) {
        mCurrentPasswordEditText = (EditText) rootView.findViewById(R.id.currentPassword);
        mNewPasswordEditText = (EditText) rootView.findViewById(R.id.newPassword);
        mConfirmPasswordEditText = (EditText) rootView.findViewById(R.id.confirmPassword);
        mChangePasswordButton = rootView.findViewById(R.id.changePasswordButton);
        mCancelButton = rootView.findViewById(R.id.cancelButton);
        addToFocusListener(mCurrentPasswordEditText, mNewPasswordEditText, mConfirmPasswordEditText);
    }

    @Override
    protected void initActions() {
        mChangePasswordButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // Opens the keyboard on the current-password field as soon as the listeners are attached.
        showSoftKeyboard(mCurrentPasswordEditText);
    }

    @Override
    public void onClose() {
        hideSoftKeyboard(getFocusedView());
        super.onClose();
    }

    @Override
    public void onResumeFromBackStack() {
        // Reopens the keyboard when this fragment becomes visible again after a fragment above it
        // is popped.
        showSoftKeyboard(mCurrentPasswordEditText);
    }

    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return ChangePasswordFragment.class.getName() + hashCode();
    }

    public static String getGlobalTag(){
        return ChangePasswordFragment.class.getName();
    }

    @Override
    public void onClick(View v) {

        // Same debounce as the other screens: clicks within the integer resource's milliseconds of
        // the last accepted click are ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources()
                .getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()){
            case R.id.cancelButton:{
                getActivity().onBackPressed();
                break;
            }
            case R.id.changePasswordButton:{
                changePassword();
                break;
            }
        }
    }

    private void changePassword() {

        String currentPassword = mCurrentPasswordEditText.getText().toString();
        String newPassword = mNewPasswordEditText.getText().toString();
        String confirmPassword = mConfirmPasswordEditText.getText().toString();

        String validation = validation(currentPassword, newPassword, confirmPassword);

        // validation returns an empty string only when every check passed; otherwise it holds
        // newline-separated messages.
        if (!validation.isEmpty()){
            showError(validation);
            return;
        }
        hideSoftKeyboard(getFocusedView());
        // Both request callbacks cancel this dialog: the failure branch directly, and the success
        // branch in onSuccess.
        DialogUtil.showProgressDialog(getFragmentManager());

        ChangePasswordRequestData changePasswordRequestData = new ChangePasswordRequestData(mSettings.getUserToken(), currentPassword, newPassword, confirmPassword);
        ChangePasswordRequest request = new ChangePasswordRequest(changePasswordRequestData);
        // The request's hash code serves as the RoboSpice cache key.
        spiceManager.execute(request, request.hashCode(), -1L, new RequestListener<BaseResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                showError(spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                onSuccess(baseResult);
            }
        });
    }

    private void onSuccess(BaseResult baseResult) {
        DialogUtil.cancelProgressDialog(getFragmentManager());
        // The progress dialog is already gone, so a rejected status just shows the server's
        // message and leaves the form filled.
        if (!checkStatus(baseResult)){
            showError(baseResult.getMessage());
            return;
        }
        // The success dialog uses the child fragment manager, and its button pops this screen.
        DialogUtil.showDialogMessage(getString(R.string.app_name), getString(R.string.changed_password_success),
                getChildFragmentManager(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });
    }

    /**
     * Appends one message per failed rule, each but the first preceded by "\n", and trims so a
     * leading newline disappears when the current password was filled. For example, current "x",
     * new "abc" and confirm "abd" give the too-short and mismatch messages on two lines.
     */
    private String validation(String currentPassword, String newPassword, String confirmPassword) {
        StringBuilder builder = new StringBuilder();
        if(currentPassword.isEmpty()){
            builder.append(getActivity().getResources().getString(R.string.password_is_empty));
        }
        if (newPassword.isEmpty()){
            builder.append("\n");
            builder.append(getActivity().getResources().getString(R.string.new_password_is_empty));
        } else if (newPassword.length() < 5){
            builder.append("\n");
            builder.append(getActivity().getResources().getString(R.string.new_password_is_less));
        }
        if (confirmPassword.isEmpty()){
            builder.append("\n");
            builder.append(getActivity().getResources().getString(R.string.confirm_password_is_empty));
        }
        // Checked independently of the emptiness checks: both fields empty count as equal, while
        // an empty new password with a non-empty confirmation adds the mismatch message.
        if (!newPassword.equals(confirmPassword)){
            builder.append("\n");
            builder.append(getActivity().getResources().getString(R.string.new_password_not_equals));
        }
        return builder.toString().trim();
    }
}
