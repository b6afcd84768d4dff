/*
 * Edits the stored user's push and reward-banner flags through two checkboxes and opens the
 * change-password screen. `initData` loads the first user for the current version, sets both
 * boxes, and only then attaches the listeners. A change in either box disables and detaches both,
 * then sends a full profile update carrying both flags. On success the new flags are saved
 * locally. On a failed request or a rejected status, both boxes revert to the user's stored
 * values. In every outcome, listeners are reattached and the progress view is hidden.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.robospice.data.UpdateUserProfileRequestData;
import ch.clientcard.android.service.robospice.request.UpdateUserProfileFullRequest;
import ch.clientcard.android.service.robospice.result.UpdateUserProfileResult;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private View mChangePasswordButton;
    private CheckBox mPushToggle;
    private CheckBox mBannerToggle;
    private View mLoadingProgress;
    /**
     * Holds the stored user. Its flags are the fallback values restored when an update does not
     * succeed.
     */
    private User mUser;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.settings));
        List<User> userList = DaoServiceFactory.getInstance().getService(UserDBService.class)
                .readAll(mSettings.getCurrentVersion());
        // With no stored user, the listeners are never attached, so the toggles never send
        // requests.
        if (userList.isEmpty()) {
            return;
        }
        mUser = userList.get(0);
        // The boxes are set before their listeners are attached, so loading the initial state
        // starts no request.
        mPushToggle.setChecked(mUser.getSendPush());
        mBannerToggle.setChecked(mUser.getRewardBanner());

        mPushToggle.setOnCheckedChangeListener(mPushToggleListener);
        mBannerToggle.setOnCheckedChangeListener(mBannerToggleListener);
    }

    @Override
    protected void mapViews(View v) {
        mChangePasswordButton = v.findViewById(R.id.changePasswordButton);
        mPushToggle = v.findViewById(R.id.pushToggle);
        mBannerToggle = v.findViewById(R.id.bannerToggle);
        mLoadingProgress = v.findViewById(R.id.loadingProgress);
    }

    @Override
    protected void initActions() {
        mChangePasswordButton.setOnClickListener(this);
    }

    /**
     * Copies the other profile fields from the stored user into the request, so only the two flag
     * values differ from what is stored.
     */
    private void sendData(final boolean bannerChecked, final boolean pushChecked) {
        mLoadingProgress.setVisibility(View.VISIBLE);
        UpdateUserProfileRequestData updateUserProfileRequestData = new UpdateUserProfileRequestData();
        updateUserProfileRequestData.setEmail(mUser.getEmail());
        updateUserProfileRequestData.setToken(mSettings.getUserToken());
        updateUserProfileRequestData.setFirstName(mUser.getFirstName());
        updateUserProfileRequestData.setLastName(mUser.getLastName());
        updateUserProfileRequestData.setProfileImage(mUser.getProfileImage());
        updateUserProfileRequestData.setPhone(mUser.getPhone());
        updateUserProfileRequestData.setGender(mUser.getGender());
        updateUserProfileRequestData.setSendPush(pushChecked);
        updateUserProfileRequestData.setRewardBanner(bannerChecked);

        UpdateUserProfileFullRequest updateUserProfileRequest = new UpdateUserProfileFullRequest(updateUserProfileRequestData);
        spiceManager.execute(updateUserProfileRequest, updateUserProfileRequest.hashCode(),
                -1L, new RequestListener<UpdateUserProfileResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // Delivered through `spiceManager`, which drives the request and reports
                        // the outcome to one of these two callbacks.
                        onError(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(UpdateUserProfileResult updateUserProfileResult) {
                        onSuccess(bannerChecked, pushChecked, updateUserProfileResult);
                    }
                });
    }

    private void onError(SpiceException ex) {
        mBannerToggle.setEnabled(true);
        mPushToggle.setEnabled(true);
        // The revert runs while listeners are detached, so `setChecked` here sends no second
        // request. Reattaching afterwards restores normal handling.
        mPushToggle.setChecked(mUser.getSendPush());
        mBannerToggle.setChecked(mUser.getRewardBanner());

        mPushToggle.setOnCheckedChangeListener(mPushToggleListener);
        mBannerToggle.setOnCheckedChangeListener(mBannerToggleListener);
        mLoadingProgress.setVisibility(View.GONE);
        showError(ex.getMessage());
    }

    private void onSuccess(boolean isBannerEnabled, boolean isPushChecked, UpdateUserProfileResult result) {
        // When `checkStatus` rejects the result, the server message is shown and the boxes revert
        // exactly as in `onError`.
        if (!checkStatus(result)) {
            showError(result.getMessage());
            mBannerToggle.setEnabled(true);
            mPushToggle.setEnabled(true);
            mPushToggle.setChecked(mUser.getSendPush());
            mBannerToggle.setChecked(mUser.getRewardBanner());

            mPushToggle.setOnCheckedChangeListener(mPushToggleListener);
            mBannerToggle.setOnCheckedChangeListener(mBannerToggleListener);
            mLoadingProgress.setVisibility(View.GONE);
            return;
        }
        // Saving runs before the listeners are reattached, so the `setChecked` calls inside it
        // start no new request.
        saveLocalSettings(isBannerEnabled, isPushChecked);

        mPushToggle.setOnCheckedChangeListener(mPushToggleListener);
        mBannerToggle.setOnCheckedChangeListener(mBannerToggleListener);
        mBannerToggle.setEnabled(true);
        mPushToggle.setEnabled(true);

        mLoadingProgress.setVisibility(View.GONE);
    }

    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return getGlobalTag() + hashCode();
    }

    public static String getGlobalTag() {
        return SettingsFragment.class.getName();
    }

    /**
     * Starting at 0, the first click always passes, because the elapsed time since boot exceeds
     * any guard duration.
     */
    private long mLastClickTime = 0;

    @Override
    public void onClick(View view) {
        // Clicks arriving within the configured duration of the last accepted click are ignored.
        // For example, with 500 ms, a second tap after 300 ms does nothing.
        if (SystemClock.elapsedRealtime() - mLastClickTime <
                getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.changePasswordButton:
                ((BaseActivity) getActivity()).openFragment(ChangePasswordFragment.class, true, null);
                break;
        }
    }

    /**
     * Each listener disables both toggles and detaches both listeners until the request
     * finishes. This stops a second toggle change from starting a parallel request. The other
     * toggle's current state is sent along with the changed value.
     */
    private final CompoundButton.OnCheckedChangeListener mBannerToggleListener = new
            CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mBannerToggle.setEnabled(false);
                    mPushToggle.setEnabled(false);
                    mBannerToggle.setOnCheckedChangeListener(null);
                    mPushToggle.setOnCheckedChangeListener(null);
                    sendData(isChecked, mPushToggle.isChecked());
                }
            };

    private final CompoundButton.OnCheckedChangeListener mPushToggleListener = new
            CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mPushToggle.setEnabled(false);
                    mBannerToggle.setEnabled(false);
                    mPushToggle.setOnCheckedChangeListener(null);
                    mBannerToggle.setOnCheckedChangeListener(null);
                    // The changed value goes in as the push flag, and the banner flag is read from
                    // its box.
                    sendData(mBannerToggle.isChecked(), isChecked);
                }
            };

    /**
     * The user object is updated, so later reverts in `onError` restore these new values rather
     * than the old ones.
     */
    private void saveLocalSettings(boolean isBannerEnabled, boolean isPushChecked) {
        mPushToggle.setChecked(isPushChecked);
        mBannerToggle.setChecked(isBannerEnabled);

        mUser.setRewardBanner(isBannerEnabled);
        mUser.setSendPush(isPushChecked);

        DaoServiceFactory.getInstance().getService(UserDBService.class).save(mUser);
        DaoServiceFactory.getInstance().getService(UserDBService.class).clear();
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_settings;
    }
}
