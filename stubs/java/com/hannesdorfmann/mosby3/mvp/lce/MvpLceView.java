/*
 * Stand-in for mosby3's MvpLceView (com.hannesdorfmann.mosby3:mvp-lce 3.1.1), whose served build is
 * on the old support library.
 */
package com.hannesdorfmann.mosby3.mvp.lce;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface MvpLceView<M> extends MvpView {

    void showLoading(boolean pullToRefresh);

    void showContent();

    void showError(Throwable e, boolean pullToRefresh);

    void setData(M data);

    void loadData(boolean pullToRefresh);
}
