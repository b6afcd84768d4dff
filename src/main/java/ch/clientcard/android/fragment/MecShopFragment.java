/*
 * Shows the company's mobile shop page in a WebView with a progress bar, an error message and
 * swipe-to-refresh. update reads the shop URL from the first stored company and then calls
 * loadData. loadData configures the WebView clients and either loads the URL directly or POSTs the
 * user's credentials to it. The swipe gesture, the OnRefreshMecMobilePage event and update all end
 * in loadData. The onErrorLoading flag, shared between the error and finished callbacks, decides
 * whether the info message stays visible.
 */
package ch.clientcard.android.fragment;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.clientcard.android.R;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.events.OnRefreshMecMobilePage;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MecShopFragment extends BookingFragment {

    ProgressBar vProgressBar;
    TextView vTvInfoMessage;

    /**
     * Set by onReceivedError and reset at the start of each load, so onPageFinished, which also
     * fires after a failed load, leaves the error message shown.
     */
    private boolean onErrorLoading = false;

    @Override
    protected void mapViews(View view) {
        super.mapViews(view);
        vProgressBar = view.findViewById(R.id.vProgressBar);
        vTvInfoMessage = view.findViewById(R.id.vTvInfoMessage);

        mRefresh = view.findViewById(R.id.refresh);
        mRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, @Nullable View view) {

                // defines when swipe gesture is available
                return mWebView.getScrollY() != 0;
            }
        });

        // Keeps refresh enabled only while the page is at its very top (scrollY 0). Any scroll
        // offset disables it.
        mWebView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (mWebView.getScrollY() == 0)
                mRefresh.setEnabled(true);
            else
                mRefresh.setEnabled(false);
        });

        mRefresh.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Log.i("TAG", "mWebView.getY() " + mWebView.getY());
                Log.i("TAG", "mWebView.getScrollY() " + mWebView.getScrollY());
                Log.i("TAG", "mWebView.getPivotY() " + mWebView.getPivotY());
                Log.i("TAG", "mWebView.getRotationY() " + mWebView.getRotationY());
                Log.i("TAG", "mWebView.getScaleY() " + mWebView.getScaleY());
                Log.i("TAG", "mWebView.getTranslationY() " + mWebView.getTranslationY());

                Log.i("TAG", "mRefresh.setEnabled(true);");
                // Applies the same top-of-page rule as the WebView listener, with logging of the
                // WebView's vertical geometry.
                if (mWebView.getScrollY() == 0) {
                    Log.i("TAG", "mRefresh.setEnabled(true);");
                    mRefresh.setEnabled(true);
                } else {
                    mRefresh.setEnabled(false);
                    Log.i("TAG", "mRefresh.setEnabled(false);");
                }
            }
        });

    }


    @Override
    protected void update() {
        // The URL must be resolved before loading, because loadData uses mUrl as it stands.
        initShopUrl();
        loadData();
    }

    @Override
    protected void initActions() {
        super.initActions();
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }
        });
    }


    /**
     * Reloads with the current mUrl without re-reading the company, so a changed shop URL is
     * picked up only through update.
     */
    private void refreshPage() {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnRefreshMecMobilePage event) {
        refreshPage();
    }


    @Override
    protected void loadData() {
        // Each load starts from a clean error state with the spinner and a minimal progress value
        // showing.
        onErrorLoading = false;
        mRefresh.setRefreshing(true);
        vProgressBar.setProgress(1);
        vProgressBar.setVisibility(View.VISIBLE);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is switched on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (mWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is forced visible below 100 so a reload after a finished page shows it
                // again. Hiding happens only in the client callbacks.
                if (progress < 100) {
                    vProgressBar.setVisibility(View.VISIBLE);
                }
                vProgressBar.setProgress(progress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                stopSwipe();
                vProgressBar.setVisibility(View.GONE);

                if(!onErrorLoading)
                    vTvInfoMessage.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                stopSwipe();
                vProgressBar.setVisibility(View.GONE);
                onErrorLoading = true;
                vTvInfoMessage.setVisibility(View.VISIBLE);
            }
        });

        List<User> users = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(Settings.getInstance().getCurrentVersion());

        // Without a stored user there is nothing to authenticate, so the page is fetched with a
        // plain load.
        if (users.isEmpty()) {
            mWebView.loadUrl(mUrl);
            return;
        }

        User user = users.get(0);

        String postData = "";

        try {
            postData = "email=" + URLEncoder.encode(user.getEmail(), "UTF-8") +
                    "&token=" + URLEncoder.encode(Settings.getInstance().getUserToken(), "UTF-8") +
                    "&locale=" + URLEncoder.encode(getResources().getString(R.string.locale), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // URLEncoder output is ASCII, so the default charset of getBytes does not alter the body.
        mWebView.postUrl(mUrl, postData.getBytes());
    }

    private void initShopUrl() {
        List<Company> company = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(mSettings.getCurrentVersion());
        // With no stored company, mUrl keeps its previous value.
        if (company != null && !company.isEmpty()) {
            mUrl = company.get(0).getMecMobileUrl();
        }
    }

    @Override
    public void initToolbar(View v) {
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        if (mToolbar == null) {
            return;
        }
        // The shop page is shown without this fragment's toolbar.
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_mec;
    }

}
