package ch.datatrans.payment.android;

/**
 * Provides the texts the library shows.
 */
public interface IResourceProvider {

    /**
     * @return the message shown when the server cannot be reached.
     */
    String getNetworkErrorMessage();

    /**
     * @return the label of the button that retries the last step.
     */
    String getRetryText();
}
