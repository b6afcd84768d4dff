/*
 * Base for Mosby load-content-error fragments, with the same helper-driven inflation and init
 * order as BaseMvpFragment. It also has empty initStatusBar and initToolbar, so subclasses need
 * supply only the layout, injects and initData. getErrorMessage hands the raw exception message to
 * Mosby's error handling. showError(Throwable, boolean) shows that message as a short toast.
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
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.lce.MvpLceFragment;
import com.hannesdorfmann.mosby3.mvp.lce.MvpLceView;

import org.soldalio.base.R;
import org.soldalio.base.activity.BaseActivity;

public abstract class BaseMvpLceFragment<CV extends View, M, V extends MvpLceView<M>, P extends MvpPresenter<V>>
        extends MvpLceFragment<CV, M, V, P>
        implements BaseFragmentInterface, BaseFragmentNavigationInterface, MvpLceView<M> {

    /**
     * Created on the first getFragmentHelper call and reused across calls.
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
        // Calls super first, so the base setup is done before the helper restores state and runs
        // the init callbacks.
        super.onViewCreated(view, savedInstanceState);
        getFragmentHelper().onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initStatusBar() {

    }

    @Override
    public void initToolbar() {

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
        // No separator is added, so class name a.B and tag 1 give a.B1.
        return getClass().getName() + tag;
    }

    @Override
    protected String getErrorMessage(Throwable e, boolean pullToRefresh) {
        // Passes the raw message on unchanged, even if it is null, with no fallback text.
        return e.getMessage();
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

    /**
     * These three are not overrides here. They give the same error helpers that BaseMvpFragment
     * gets from BaseView.
     */
    public void showError(Exception e) {
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public void showError(int textRes) {
        showError(getResources().getString(textRes));
    }

    public void showError(String text) {
        // A long Snackbar anchored on mContentView with yellow text.
        Snackbar snackbar = Snackbar.make(mContentView, text,
                Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView snackbarTextView = sbView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void showError(Throwable e, boolean pullToRefresh) {
        // pullToRefresh is not consulted, so every load error gives the same short toast.
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
