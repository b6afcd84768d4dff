/*
 * Fragment callbacks that FragmentHelper runs while building the view: injects, the layout id,
 * initViews, then restore, status bar, toolbar and data.
 */
package org.soldalio.base.fragment;

import android.app.Activity;
import android.os.Bundle;

public interface BaseFragmentInterface {

    int getLayoutResourceId();

    Activity getActivity();

    void onRestoreInstanceState(Bundle savedInstanceState);

    void injects();

    void initStatusBar();

    void initToolbar();

    void initViews();

    void initData();
}
