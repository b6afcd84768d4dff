/*
 * Builds the "More" menu screen: profile header, app version and buttons that open other screens,
 * share by mail or log out. initData sets the title, calls updateProfile and shows the package
 * version name. updateProfile reads the first stored company and user to set share links, button
 * visibility, avatar and name. It runs again from refresh and from ProfileEvent.UPDATE.
 * initActions routes every button through onClick, which drops rapid repeated taps via clickTime
 * before dispatching on the view id.
 */
package ch.clientcard.android.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.events.ProfileEvent;
import ch.clientcard.android.fragment.profile.ProfileFragment;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.Constants;
import ch.clientcard.android.utils.LinkUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private View mShareBtn;
    private View mHelpBtn;
    private View mBonusBtn;
    private View mApplicationBtn;
    private View bookingBtn;
    private View companyBtn;
    private View mSettingsBtn;
    private View mLogout;
    private ImageView mImgProfile;
    private TextView mMyProfileTextView;
    private TextView mVersion;

    /**
     * Filled from the first company by updateProfile and used as mail body arguments by the share
     * button. They stay null until a company is found.
     */
    private String appUrlAnd;
    private String appUrlIos;
    private String compName;
    private long mLastClickTime = 0;

    /**
     * Uses views that mapViews assigns, such as mVersion and the booking buttons, so mapViews must
     * run first.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getActivity().getResources().getString(R.string.more));
        updateProfile(mSettings.getCurrentVersion());

        String version = "";
        try {
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The version name of this app's own package. If lookup fails, the label is set to "".
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(MoreFragment.class.getName(), e.getMessage(), e);
        }

        mVersion.setText(version);
    }

    /**
     * Returns false when there is no company, which also skips the user section, or when there is
     * no user. refresh passes this result on.
     */
    private boolean updateProfile(long version) {
        List<Company> companyList = DaoServiceFactory.getInstance()
                .getService(CompanyDBService.class).readAll(version);

        if (companyList.isEmpty())
            return false;

        appUrlAnd = companyList.get(0).getGooglePlay();
        appUrlIos = companyList.get(0).getAppStore();
        compName = companyList.get(0).getName();

        boolean hasBooking = companyList.get(0).getBooking();
        boolean hasMecUrl = (companyList.get(0).getMecMobileUrl() != null) && !companyList.get(0).getMecMobileUrl().isEmpty();
        // Booking requires both a shop URL and the booking flag, while the company entry needs
        // either. For example, a URL with booking false hides booking but shows company.
        bookingBtn.setVisibility((hasMecUrl && hasBooking) ? View.VISIBLE : View.GONE);
        companyBtn.setVisibility((hasMecUrl || hasBooking) ? View.VISIBLE : View.GONE);

        List<User> userList = DaoServiceFactory.getInstance()
                .getService(UserDBService.class).readAll(version);

        if (userList.isEmpty())
            return false;

        User user = userList.get(0);

        if (user.getProfileImage() != null && !user.getProfileImage().isEmpty()) {
            AsyncImageLoader.getInstance(getActivity()).loadAvatarImage(user.getProfileImage(), mImgProfile);
        } else {
            mImgProfile.setImageResource(R.drawable.user_default);
        }

        // Null names are replaced with "" on the loaded user object so the emptiness checks and
        // concatenation below cannot see null.
        if (user.getFirstName() == null) {
            user.setFirstName("");
        }
        if (user.getLastName() == null) {
            user.setLastName("");
        }

        if (user.getFirstName().isEmpty() && user.getLastName().isEmpty()) {
            mMyProfileTextView.setText(getResources().getString(R.string.my_profile));
        } else {
            // Only the all-empty case falls back to "my profile". First name "Anna" with no last
            // name displays "Anna " with a trailing space.
            mMyProfileTextView.setText(user.getFirstName() + " " + user.getLastName());
        }

        return true;
    }

    @Override
    protected void mapViews(View v) {
        mImgProfile = (ImageView) v.findViewById(R.id.avatarImageView);
        mMyProfileTextView = (TextView) v.findViewById(R.id.myProfileTextView);
        mShareBtn = v.findViewById(R.id.shareBtn);
        mHelpBtn = v.findViewById(R.id.helpBtn);
        mBonusBtn = v.findViewById(R.id.bonusBtn);
        mApplicationBtn = v.findViewById(R.id.applicationBtn);
        companyBtn = v.findViewById(R.id.companyBtn);
        bookingBtn = v.findViewById(R.id.bookingBtn);
        mSettingsBtn = v.findViewById(R.id.settingsBtn);
        mLogout = v.findViewById(R.id.logOut);
        mVersion = (TextView) v.findViewById(R.id.version);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_more;
    }

    @Override
    public void initToolbar(View v) {
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        if (mToolbar == null) {
            return;
        }
    }

    @Override
    public String getPopBakStackTag() {
        return MoreFragment.class.getName();
    }

    @Override
    public String getFragmentName() {
        // Appending hashCode makes the name unique per instance. getPopBakStackTag returns the
        // plain class name shared by all instances.
        return MoreFragment.class.getName() + hashCode();
    }

    @Override
    protected void initActions() {
        mImgProfile.setOnClickListener(this);
        mMyProfileTextView.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mHelpBtn.setOnClickListener(this);
        mBonusBtn.setOnClickListener(this);
        companyBtn.setOnClickListener(this);
        bookingBtn.setOnClickListener(this);
        mApplicationBtn.setOnClickListener(this);
        mSettingsBtn.setOnClickListener(this);
        mLogout.setOnClickListener(this);
    }

    private void logout() {
        ((MainActivity) getActivity()).logout();
    }

    @Override
    public void onClick(View view) {
        // Taps inside the debounce window are ignored before any dispatch.
        if(clickTime()) return;

        switch (view.getId()) {
            case R.id.shareBtn: {
                LinkUtil.sendMail(getActivity(), "", "", getString(R.string.body_mail, compName, appUrlAnd, appUrlIos));
                break;
            }
            case R.id.settingsBtn: {
                ((BaseActivity) getActivity()).openFragment(SettingsFragment.class, true,null);
                break;
            }
            case R.id.bonusBtn: {
                onBonus();
                break;
            }
            case R.id.companyBtn: {
                openCompany();
                break;
            }
            case R.id.bookingBtn: {
                openBooking();
                break;
            }
            case R.id.helpBtn: {
                ((BaseActivity) getActivity()).openFragment(FeedbackFragment.class, true,null);
                break;
            }
            case R.id.applicationBtn: {
                ((BaseActivity) getActivity()).openFragment(ApplicationFragment.class, true,null);
                break;
            }
            // Tapping either the avatar or the name opens the profile screen.
            case R.id.avatarImageView:
            case R.id.myProfileTextView: {
                ((BaseActivity) getActivity()).openFragment(ProfileFragment.class, true,null);
                break;
            }
            case R.id.logOut: {
                logout();
                break;
            }
        }
    }

    private void openBooking() {
        ((BaseActivity) getActivity()).openFragment(BookingFragment.class, true, null);
    }

    private void openCompany() {
        ((BaseActivity) getActivity()).openFragment(CompanyFragment.class, true, null);
    }

    /**
     * Opens a web view for the bonus program. The URL is the base URL plus the bonus path,
     * localized with the company id and the current locale string.
     */
    private void onBonus() {
        Bundle bundle = new Bundle();
        bundle.putString("TITLE_KEY", getResources().getString(R.string.bonus_program));
        bundle.putString("URL_KEY",
                Constants.getLocalizedUrl(Constants.getBaseUrl() + getResources().getString(R.string.BonusURL_VALUE),
                        getString(R.string.CompanyIdValue), getResources().getString(R.string.locale)));
        ((BaseActivity) getActivity()).openFragment(WebViewFragment.class, true, bundle);
    }

    /**
     * Returns true when the tap should be ignored. Only accepted taps update mLastClickTime, so a
     * burst of taps cannot keep extending the window.
     */
    private boolean clickTime(){
        final long clickDelay = SystemClock.elapsedRealtime() - mLastClickTime;
        if (clickDelay < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    @Override
    public boolean refresh(long version) {
        return updateProfile(version);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProfileEvent event) {
        // Only UPDATE events refresh the header. They reload it for the current settings version,
        // not for a version carried by the event.
        if (event.equals(ProfileEvent.UPDATE)) {
            updateProfile(mSettings.getCurrentVersion());
        }
    }

}
