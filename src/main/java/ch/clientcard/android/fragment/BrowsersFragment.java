package ch.clientcard.android.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;

public class BrowsersFragment extends BaseFragment {

    public static final String TAG_URL = "url";

    private WebView wvMain;
    private String mUrl;
    /**
     * UNDEFINED while no prefix has been added, which includes URLs that already carried a scheme.
     * A load error in that state triggers no retry.
     */
    private Mode mMode = Mode.UNDEFINED;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_browser;
    }

    @Override
    protected void initActions() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(getActivity().getResources().getString(R.string.open_link));
        // Without arguments, only the title is set: the WebView is neither configured nor loaded,
        // and there is no back navigation.
        if (getArguments() == null) {
            return;
        }

        wvMain.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                processWebError(errorCode, description);
                Log.e(BrowsersFragment.class.getName(), "onReceivedError errorCode = " + errorCode + " description = " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        wvMain.getSettings().setLoadWithOverviewMode(true);
        wvMain.getSettings().setJavaScriptEnabled(true);
        wvMain.getSettings().setUseWideViewPort(true);
        wvMain.getSettings().setBuiltInZoomControls(true);
        wvMain.getSettings().setDisplayZoomControls(false);

        mUrl = getArguments().getString(TAG_URL);

        wvMain.getSettings().setDomStorageEnabled(true);
        wvMain.getSettings().setDatabaseEnabled(true);
        // The explicit database path is only set below KitKat; from KitKat on, the WebView manages
        // that path itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            wvMain.getSettings().setDatabasePath("/data/data/" + wvMain.getContext().getPackageName() + "/databases/");
        }

        processUrl(mUrl);
    }

    protected void processWebError(int errorCode, String description) {
        Log.e(BrowsersFragment.class.getName(), description);
        switch (mMode){
            case HTTP:{
                openHttpsLink(mUrl);
            }
        }
    }

    /**
     * The parameter and the mUrl field hold the same value here, because initData passes the
     * field.
     */
    private void processUrl(String url) {
        if (url == null){
            // A missing URL closes the screen through back navigation.
            getActivity().onBackPressed();
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")){
            openHttpLink(this.mUrl);
        } else {
            openLink(this.mUrl);
        }
    }

    private void openLink(String url){
        wvMain.loadUrl(url);
    }

    private void openHttpLink(String url){
        mMode = Mode.HTTP;
        openLink("http://" + url);
    }

    private void openHttpsLink(String url){
        mMode = Mode.HTTPS;
        openLink("https://" + url);
    }

    @Override
    protected void mapViews(View rootView) {
        wvMain = (WebView) rootView.findViewById(R.id.wvMain);
    }

    @Override
    public void onClose() {
        // Loading is stopped and the page cleared before the parent's close logic runs.
        wvMain.stopLoading();
        wvMain.loadUrl("");
        wvMain.reload();
        super.onClose();
    }

    @Override
    public String getPopBakStackTag() {
        // Pop tag and name are the runtime class's simple name with no hash, so subclasses get
        // their own tag but all instances of one class share it.
        return getFragmentName();
    }

    @Override
    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    private enum Mode{
        HTTP,
        HTTPS,
        UNDEFINED
    }
}
