/*
 * Stand-in for mosby3's MvpLceFragment (com.hannesdorfmann.mosby3:mvp-lce 3.1.1), whose served build
 * is on the old support library; this one is on androidx and has the members org.soldalio.base
 * calls. The layout holds the views with the ids loadingView, contentView and errorView
 * (res/values/soldalio.xml).
 */
package com.hannesdorfmann.mosby3.mvp.lce;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;

import org.soldalio.base.R;

public abstract class MvpLceFragment<CV extends View, M, V extends MvpLceView<M>, P extends MvpPresenter<V>>
        extends MvpFragment<V, P> implements MvpLceView<M> {

    protected View loadingView;
    protected CV contentView;
    protected TextView errorView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.loadingView);
        contentView = view.findViewById(R.id.contentView);
        errorView = view.findViewById(R.id.errorView);
        errorView.setOnClickListener(v -> loadData(false));
    }

    /**
     * Nothing here calls it; mosby3's showError does.
     */
    protected abstract String getErrorMessage(Throwable e, boolean pullToRefresh);

    @Override
    public void showLoading(boolean pullToRefresh) {
        if (!pullToRefresh) {
            show(loadingView);
        }
    }

    @Override
    public void showContent() {
        show(contentView);
    }

    /**
     * Switches instantly; mosby3 animates this through LceAnimator.
     */
    private void show(View shown) {
        loadingView.setVisibility(shown == loadingView ? View.VISIBLE : View.GONE);
        contentView.setVisibility(shown == contentView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(shown == errorView ? View.VISIBLE : View.GONE);
    }
}
