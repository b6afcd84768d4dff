/*
 * Checked exception carrying only a message; it is passed as the throwable argument of a log call.
 */
package ch.clientcard.android.service.robospice.request;

public class LoaderException extends Exception {

    public LoaderException(String s) {
        super(s);
    }
}
