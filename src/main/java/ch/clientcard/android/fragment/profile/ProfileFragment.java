/*
 * Shows, without editing, the first stored user read for a settings version: a name line, email,
 * phone, gender, and the avatar or a default picture. The phone and gender rows are hidden when
 * their values are null or empty. The edit button opens EditProfileFragment, and clicks closer
 * together than a resource-defined interval are ignored. The same updateData reload runs on
 * refresh(version) and whenever a ProfileEvent.UPDATE arrives, such as the one EditProfileFragment
 * posts after a save.
 */
package ch.clientcard.android.fragment.profile;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.events.ProfileEvent;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.AsyncImageLoader;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mAvatarImageView;
    private TextView mProfileTextView;
    private TextView mProfileEmail;
    private EditText mProfilePhone;
    private RadioGroup mGenderGroup;
    private User mUser;
    private TextView mEditAccountBtn;
    private View mPhoneWrapper;
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime; starting at 0 lets the
     * first click through.
     */
    private long mLastClickTime = 0;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getActivity().getResources().getString(R.string.my_profile));

        updateData(mSettings.getCurrentVersion());
    }

    /**
     * Returns false and leaves every view untouched when nothing is stored for the version.
     */
    protected boolean updateData(long version) {
        List<User> all = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(version);
        if (all.isEmpty()) {
            return false;
        }
        mUser = all.get(0);
        // Phone text is only written when present, so a later empty phone hides the row rather
        // than clearing it.
        if (mUser.getPhone() == null || mUser.getPhone().isEmpty()) {
            mPhoneWrapper.setVisibility(View.GONE);
        } else {
            mPhoneWrapper.setVisibility(View.VISIBLE);
            mProfilePhone.setText(mUser.getPhone());
        }

        mProfileEmail.setText(mUser.getEmail());

        if (mUser.getGender() == null || mUser.getGender().isEmpty()) {
            mGenderGroup.setVisibility(View.GONE);
        } else {
            mGenderGroup.setVisibility(View.VISIBLE);
            // A gender value other than MALE or FEMALE leaves the group visible with its check
            // unchanged.
            switch (mUser.getGenderEnum()) {
                case MALE:
                    mGenderGroup.check(R.id.male);
                    break;
                case FEMALE:
                    mGenderGroup.check(R.id.female);
                    break;
            }
        }

        initImage();
        return true;
    }

    private void initImage() {
        if (mUser.getProfileImage() != null && !mUser.getProfileImage().isEmpty()) {
            AsyncImageLoader.getInstance(getActivity()).loadAvatarImage(mUser.getProfileImage(), mAvatarImageView);
        } else {
            mAvatarImageView.setImageResource(R.drawable.user_default);
        }

        // Null names are written back to the user as "" so the check below can call isEmpty. For
        // example, first name "Anna" with a null last name shows "Anna " with a trailing space.
        // When both names are empty, the header falls back to the my_profile string.
        mUser.setFirstName(mUser.getFirstName() == null ? "" : mUser.getFirstName());
        mUser.setLastName(mUser.getLastName() == null ? "" : mUser.getLastName());

        if (mUser.getFirstName().isEmpty() && mUser.getLastName().isEmpty()) {
            mProfileTextView.setText(getResources().getString(R.string.my_profile));
        } else {
            mProfileTextView.setText(mUser.getFirstName() + " " + mUser.getLastName());
        }
    }

    @Override
    protected void mapViews(View rootView) {
        mAvatarImageView = (ImageView) rootView.findViewById(R.id.avatarImageView);
        mProfileTextView = (TextView) rootView.findViewById(R.id.myProfileTextView);
        mProfileEmail = (TextView) rootView.findViewById(R.id.profileEmail);
        mProfilePhone = (EditText) rootView.findViewById(R.id.phone);
        mPhoneWrapper = rootView.findViewById(R.id.phoneWrapper);
        mGenderGroup = (RadioGroup) rootView.findViewById(R.id.genderGroup);
        mEditAccountBtn = (TextView) rootView.findViewById(R.id.editAccountBtn);
    }

    @Override
    protected void initActions() {
        mEditAccountBtn.setOnClickListener(this);
    }

    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return ProfileFragment.class.getName() + hashCode();
    }

    public static String getGlobalTag() {
        return ProfileFragment.class.getName();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void onClick(View v) {
        // Both sides are in milliseconds. If the resource were 500, a second tap 300 ms after the
        // first would return here without moving mLastClickTime.
        if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            // Opens the edit screen through the hosting BaseActivity, which the cast requires the
            // activity to be.
            case R.id.editAccountBtn:
                ((BaseActivity) getActivity()).openFragment(EditProfileFragment.class, true, null);
                break;

        }
    }

    @Override
    public boolean refresh(long version) {
        return updateData(version);
    }

    /**
     * Runs on the main thread because updateData writes to views. It reloads with the current
     * settings version rather than one passed in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProfileEvent event) {
        switch (event) {
            case UPDATE:
                updateData(mSettings.getCurrentVersion());
                break;
        }
    }
}
