package org.soldalio.base.fragment.view;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * A view that shows errors: an exception as a toast, a text or text resource as a snackbar.
 */
public interface BaseView extends MvpView {

    void showError(Exception e);

    /**
     * textRes is a string resource id, not a literal text.
     */
    void showError(int textRes);

    void showError(String text);
}
