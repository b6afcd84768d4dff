/*
 * Start screen for signing in. It shows the company name from resources and the company logo
 * loaded from the URL in settings, falling back to the bundled logo when no URL is stored or
 * loading fails. Two buttons open the account creation and email login screens, guarded against
 * repeated taps. Once its actions are bound, it asks for phone and location permissions together
 * on Android 6.0 and later.
 */
package ch.clientcard.android.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starting at 0 lets the first tap through.
     */
    private long mLastClickTime = 0;
    private View mLoginBtn;
    private View mCreateAccountBtn;
    private TextView mCompanyName;
    private ImageView mCompanyLogo;

    /**
     * Takes no arguments; everything shown comes from resources and settings.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mCompanyName.setText(getResources().getString(R.string.company_name));

        tryFillCompanyLogo();
    }

    /**
     * An empty logo URL skips loading and shows the bundled logo; a failed load sets the same
     * fallback in onFailure.
     */
    private void tryFillCompanyLogo() {
        String imgUrl = mSettings.getCompanyLogo();
        if (!imgUrl.isEmpty()) {
            AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance(getActivity());
            asyncImageLoader.loadImage(imgUrl, mCompanyLogo, null, new AsyncImageLoader.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    mCompanyLogo.setImageResource(R.drawable.logo);
                }
            }, 1f);
        } else {
            mCompanyLogo.setImageResource(R.drawable.logo);
        }
    }

    @Override
    protected void mapViews(View v) {
        mLoginBtn = v.findViewById(R.id.loginBtn);
        mCreateAccountBtn = v.findViewById(R.id.createAccountBtn);
        mCompanyName = (TextView) v.findViewById(R.id.companyName);
        mCompanyLogo = (ImageView) v.findViewById(R.id.companyLogo);
    }

    @Override
    protected void initActions() {
        mLoginBtn.setOnClickListener(this);
        mCreateAccountBtn.setOnClickListener(this);

        // Permissions are requested as soon as the actions are bound, before either button is
        // used.
        runPermission();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_login;
    }

    public static String getGlobalTag() {
        return LoginFragment.class.getName();
    }

    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return LoginFragment.class.getName() + hashCode();
    }

    @Override
    public void onClick(View v) {

        // ignore repeated clicks within the configured interval
        long preventTime = getContext().getResources().getInteger(R.integer.double_click_prevent_duration);
        if (SystemClock.elapsedRealtime() - mLastClickTime < preventTime) {
            return;
        }
        // Only accepted taps move mLastClickTime forward, so dropped taps do not extend the wait.
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.createAccountBtn:
                ((BaseActivity) getActivity()).openFragment(CreateAccountFragment.class, true, null);
                break;
            case R.id.loginBtn:
                ((BaseActivity) getActivity()).openFragment(LoginWithEmailFragment.class, true, null);
                break;
        }
    }

    private void runPermission() {
        // Below Android 6.0 permissions come with install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((BaseActivity) getActivity()).initPermission();

            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CALL_PHONE);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            // A non-empty result from checkPermission requests all three permissions. They go out
            // under PERMISSION_PHONE_REQUEST_CODE, the same code LocationInfoFragment uses for
            // CALL_PHONE alone.
            if (!((BaseActivity) getActivity()).checkPermission(permissions).isEmpty()) {
                ((BaseActivity) getActivity()).requestPermissions(permissions, BaseActivity.PERMISSION_PHONE_REQUEST_CODE);
            }
        }
    }

}
