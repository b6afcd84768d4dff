/*
 * Shows a web page in an embedded `WebView`, with the title and URL taken from the fragment
 * arguments. `mapViews` installs a plain `WebViewClient`, so followed links load inside the view
 * rather than in another app. `update` reads TITLE_KEY and URL_KEY, each defaulting to empty.
 * `loadData` then enables JavaScript, the app cache under the files directory, and DOM and
 * database storage, before loading the URL and setting the title.
 */
package ch.clientcard.android.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;

public class WebViewFragment extends BaseFragment {

    protected WebView mWebView;

    protected String mTitleText;
    protected String mUrl;

    @Override
    protected void initData(Bundle savedInstanceState) {
        update();
    }

    @Override
    protected void initActions() {

    }

    protected void update() {
        mTitleText = getArguments().getString("TITLE_KEY", "");
        mUrl = getArguments().getString("URL_KEY", "");
        loadData();
    }

    protected void loadData() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCachePath(getActivity().getFilesDir().getPath());

        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);

        /// webStorage
        mWebView.getSettings().setDatabaseEnabled(true);
        // An explicit database path under the package's data directory is applied only below
        // KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = mWebView.getContext().getPackageName() + "/databases/";
            mWebView.getSettings().setDatabasePath("/data/data/" + databasePath);
        }

        // With no URL argument, `mUrl` is empty and that empty string is what gets loaded.
        mWebView.loadUrl(mUrl);
        setTitle(mTitleText);
    }

    @Override
    protected void mapViews(View v) {
        mWebView = v.findViewById(R.id.webView);
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_web_view;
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
        return WebViewFragment.class.getName();
    }
}
