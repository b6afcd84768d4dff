/*
 * Maps each input validation error to the string resource id of its message, which getResId
 * returns for display.
 */
package ch.clientcard.android.utils;

import ch.clientcard.android.R;

public enum InternetErrorsEnum {
    PASSWORD_LENGTH_INVALID(R.string.PASSWORD_LENGTH_INVALID),
    EMAIL_EMPTY(R.string.EMAIL_EMPTY),
    PASSWORD_EMPTY(R.string.PASSWORD_EMPTY);

    private final int mResId;

    InternetErrorsEnum(final int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
