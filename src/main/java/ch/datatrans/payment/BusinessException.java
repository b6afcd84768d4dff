package ch.datatrans.payment;

/**
 * An error reported by the server, with its error code.
 *
 */
public class BusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    /**
     * The server's error code is kept alongside the message.
     */
    public BusinessException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
