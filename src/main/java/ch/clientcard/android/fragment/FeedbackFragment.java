/*
 * Feedback form with a single text field. Tapping the area around the field forwards a synthetic
 * tap to it. A throttled tap on send hides the keyboard, shows a progress dialog and posts a
 * FeedbackRequest with the user token and text; both callbacks cancel the dialog, and the server's
 * message is shown even on success, after which a passing status closes the screen.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.service.robospice.request.FeedbackRequest;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.service.robospice.result.data.Feedback;
import ch.clientcard.android.utils.DialogUtil;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private EditText mFeedbackText;
    private View mSendButton;
    private View mTextWrapper;
    /**
     * Timestamp of the last accepted click for this class's throttle.
     */
    private long mLastClickTime = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_feedback;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.feedback_center));
    }

    @Override
    protected void mapViews(View v) {
        mSendButton = v.findViewById(R.id.sendButton);
        mFeedbackText = v.findViewById(R.id.feedbackText);
        mTextWrapper = v.findViewById(R.id.textWrapper);

        addToFocusListener(mFeedbackText);
    }

    @Override
    protected void initActions() {
        mSendButton.setOnClickListener(this);

        mTextWrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus plus a synthetic down/up pair at (0,0) makes the field react as if tapped
                // at its top-left corner.
                mFeedbackText.requestFocus();
                mFeedbackText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                mFeedbackText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        });

        showSoftKeyboard(mFeedbackText);
    }

    @Override
    public void onClose() {
        hideSoftKeyboard(getFocusedView());
        super.onClose();
    }

    @Override
    public void onResumeFromBackStack() {
        // Reopens the keyboard when the screen comes back from the back stack.
        showSoftKeyboard(mFeedbackText);
    }

    @Override
    public String getPopBakStackTag() {
        // The same class-name tag for every instance; getFragmentName adds hashCode to tell
        // instances apart.
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return FeedbackFragment.class.getName() + this.hashCode();
    }

    public static String getGlobalTag() {
        return FeedbackFragment.class.getName();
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
            case R.id.sendButton:
                sendFeedback();
                break;

            default:
                break;
        }
    }

    private Feedback getFeedbackData() {

        // The text is taken as typed with no local check, so an empty text is sent as is.
        return new Feedback(mSettings.getUserToken(), mFeedbackText.getText().toString());
    }

    private void sendFeedback() {

        hideSoftKeyboard(getFocusedView());
        DialogUtil.showProgressDialog(getFragmentManager());

        // Sent through the overload without a cache key, unlike the other forms.
        spiceManager.execute(new FeedbackRequest(getFeedbackData()), new RequestListener<BaseResult>() {

            @Override
            public void onRequestFailure(SpiceException exception) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                showError(exception.getMessage());
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                DialogUtil.cancelProgressDialog(getFragmentManager());
                // The server message is shown before the status is checked, so it appears on
                // success and on a failing status alike.
                showError(result.getMessage());
                if (!checkStatus(result)) {
                    return;
                }
                // Only a passing status leaves the screen.
                getActivity().onBackPressed();
            }
        });

    }

}
