/*
 * Runs the view-creation steps for both base fragments and holds small keyboard, focus and network
 * helpers. onCreateView calls injects, inflates getLayoutResourceId without attaching, binds
 * ButterKnife to the fragment and calls initViews. onViewCreated then restores state and runs the
 * status bar, toolbar and data steps in that order. Views passed to addToFocusListener report
 * focus here, and the last one to gain focus is kept.
 */
package org.soldalio.base.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

public class FragmentHelper implements View.OnFocusChangeListener {

    BaseFragmentInterface mFragment;

    private View mFocusedView;

    public FragmentHelper(BaseFragmentInterface fragment) {
        mFragment = fragment;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // injects runs before inflation and binding, so it cannot use bound views; initViews comes
        // after binding and can.
        mFragment.injects();

        View view = inflater.inflate(mFragment.getLayoutResourceId(), container, false);

        ButterKnife.bind(mFragment, view);

        mFragment.initViews();

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // savedInstanceState is null on a first creation and is passed on as is.
        mFragment.onRestoreInstanceState(savedInstanceState);
        mFragment.initStatusBar();
        mFragment.initToolbar();
        mFragment.initData();
    }

    void addToFocusListener(View... views) {
        for (View view : views)
            view.setOnFocusChangeListener(this);
    }

    void showSoftKeyboard(final View view) {
        if (mFragment.getActivity() == null)
            return;

        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                // The view's own context, as the fragment may have left its activity by now.
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    void hideSoftKeyboard(@Nullable View view) {
        // Needs an attached activity. The token comes from the given view, or else from the view
        // that has focus, and nothing happens when neither has one.
        InputMethodManager imm = (InputMethodManager) mFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        IBinder token = null;
        if (view != null) {
            token = view.getWindowToken();
        }
        if (token == null && mFragment.getActivity().getCurrentFocus() != null) {
            token = mFragment.getActivity().getCurrentFocus().getWindowToken();
        }

        if (token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    View getFocusedView() {
        return mFocusedView;
    }

    boolean isNetworkConnection() {
        if (mFragment.getActivity() == null)
            return false;
        boolean connected = false;
        ConnectivityManager cm =
                (ConnectivityManager) mFragment.getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only checks that an active network exists; isConnected is not consulted.
        connected = activeNetwork != null;

        return connected;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Losing focus leaves the field unchanged, so it holds the last view that gained focus.
        if (focused)
            mFocusedView = view;
    }
}
