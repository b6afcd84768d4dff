/*
 * Shows a screen with About, Terms and Privacy buttons, and opens the matching web page for each
 * one inside the app. A click first passes a shared debounce check. It then builds a localized URL
 * from the base URL, a per-button path resource, the company id and the locale. Finally it hands a
 * title and that URL in a Bundle to WebViewFragment through the hosting BaseActivity. initActions
 * attaches listeners to the views that mapViews stored, so mapViews has to run first.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.utils.Constants;

public class ApplicationFragment extends BaseFragment implements View.OnClickListener {

    private View mAboutBtn;
    private View mTermsBtn;
    private View mPrivacyBtn;
    /**
     * Elapsed-realtime timestamp of the last accepted click. It starts at 0, so the first click
     * passes unless the device booted less than the debounce duration ago.
     */
    private long mLastClickTime = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_application;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.application));
    }

    @Override
    protected void mapViews(View rootView) {
        mAboutBtn = rootView.findViewById(R.id.aboutBtn);
        mTermsBtn = rootView.findViewById(R.id.termsBtn);
        mPrivacyBtn = rootView.findViewById(R.id.privacyBtn);
    }

    @Override
    protected void initActions() {
        mAboutBtn.setOnClickListener(this);
        mTermsBtn.setOnClickListener(this);
        mPrivacyBtn.setOnClickListener(this);
    }

    @Override
    public String getPopBakStackTag() {
        // The pop tag is the bare class name, so every instance shares it. getFragmentName appends
        // hashCode to give each instance a distinct name.
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return ApplicationFragment.class.getName() + hashCode();
    }

    public static String getGlobalTag(){
        return ApplicationFragment.class.getName();
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks that come within the integer resource's number of milliseconds of the
        // last accepted one. For example, with 500, a last click at 10000 and now at 10300, 300 <
        // 500, so the click is dropped. The timestamp is not updated, so the window counts from
        // the last accepted click.
        if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources()
                .getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        // The time is recorded before dispatch, so even a click on an id the switch does not
        // handle starts a new debounce window.
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()){
            case R.id.aboutBtn:{
                // The page path resource is appended to the base URL, and the result goes to
                // getLocalizedUrl together with the company id and locale strings.
                openWeb(getResources().getString(R.string.about_title),
                        Constants.getLocalizedUrl(Constants.getBaseUrl() + getResources().getString(R.string.AboutURL_VALUE),
                                getString(R.string.CompanyIdValue), getResources().getString(R.string.locale)));
                break;
            }
            case R.id.termsBtn:{
                openWeb(getResources().getString(R.string.terms_and_conditions_title),
                        Constants.getLocalizedUrl(Constants.getBaseUrl() + getResources().getString(R.string.TermsURL_VALUE),
                                getString(R.string.CompanyIdValue), getResources().getString(R.string.locale)));
                break;
            }
            case R.id.privacyBtn:{
                openWeb(getResources().getString(R.string.privacy_policy_title),
                        Constants.getLocalizedUrl(Constants.getBaseUrl() + getResources().getString(R.string.PrivacyURL_VALUE),
                                getString(R.string.CompanyIdValue), getResources().getString(R.string.locale)));
                break;
            }
        }
    }

    private void openWeb(String title, String url){
        Bundle bundle = new Bundle();
        bundle.putString("TITLE_KEY", title);
        bundle.putString("URL_KEY", url);
        ((BaseActivity)getActivity()).openFragment(WebViewFragment.class, true, bundle);
    }
}
