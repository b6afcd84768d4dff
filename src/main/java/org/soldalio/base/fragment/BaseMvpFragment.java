/*
 * Base for Mosby MVP fragments. The helper inflates the layout from getLayoutResourceId and runs
 * the init callbacks, and the inflated view is kept so showError can anchor a Snackbar to it.
 * Subclasses supply the layout, injects, initStatusBar, initToolbar and initData, while the other
 * callbacks have empty defaults. onClose casts the host to BaseActivity, so the host must be one.
 */
package org.soldalio.base.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import org.soldalio.base.R;
import org.soldalio.base.activity.BaseActivity;
import org.soldalio.base.fragment.view.BaseView;

/**
 * The abstract base MVP fragment.
 * View inflation, ButterKnife binding and the init callbacks are delegated to {@link FragmentHelper}.
 */
public abstract class BaseMvpFragment<V extends MvpView, P extends MvpPresenter<V>> extends MvpFragment<V, P>
        implements BaseFragmentInterface, BaseFragmentNavigationInterface, BaseView {

    /**
     * Created on the first getFragmentHelper call and reused, so the last focused view it tracks
     * persists between calls.
     */
    protected FragmentHelper mFragmentHelper;
    /**
     * Null until onCreateView runs, and showError(String) needs it as the Snackbar anchor.
     */
    protected View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = getFragmentHelper().onCreateView(inflater, container, savedInstanceState);
        return mContentView;
    }

    public FragmentHelper getFragmentHelper() {
        if (mFragmentHelper == null) {
            mFragmentHelper = new FragmentHelper(this);
        }
        return mFragmentHelper;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Calls super before the helper, so the base fragment's own setup finishes before the
        // restore and init callbacks run.
        super.onViewCreated(view, savedInstanceState);
        getFragmentHelper().onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onResumeFromBackStack() {

    }

    @Override
    public void onClose() {
        ((BaseActivity) getActivity()).closeFragment();
    }

    @Override
    public String getPopBakStackTag(String tag) {
        // No separator is added. For example, class name a.B and tag 1 give a.B1.
        return getClass().getName() + tag;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    protected void addToFocusListener(View... views) {
        getFragmentHelper().addToFocusListener(views);
    }

    protected void showSoftKeyboard(View view) {
        getFragmentHelper().showSoftKeyboard(view);
    }

    public void hideSoftKeyboard(@Nullable View view) {
        getFragmentHelper().hideSoftKeyboard(view);
    }

    protected View getFocusedView() {
        return getFragmentHelper().getFocusedView();
    }

    protected boolean isNetworkConnection() {
        return getFragmentHelper().isNetworkConnection();
    }

    @Override
    public void showError(Exception e) {
        // A short toast with the exception's message, unlike the Snackbar used for text and
        // resource ids.
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(int textRes) {
        showError(getResources().getString(textRes));
    }

    @Override
    public void showError(String text) {
        // A long Snackbar on mContentView with yellow text. The red action colour applies only if
        // an action is added.
        Snackbar snackbar = Snackbar.make(mContentView, text,
                Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView snackbarTextView = sbView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.YELLOW);
        snackbar.show();
    }
}
