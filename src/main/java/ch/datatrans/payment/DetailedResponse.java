/*
 * Holds the response code, return code and reference number of a status answer, set once in the
 * constructor; the class declares no getters.
 */
package ch.datatrans.payment;

/**
 * The answer to a transaction status request.
 *
 */
final class DetailedResponse {

    private String responseCode;

    private String returnCode;

    private String referenceNumber;

    DetailedResponse(String responseCode, String returnCode, String referenceNumber) {
        this.responseCode = responseCode;
        this.returnCode = returnCode;
        this.referenceNumber = referenceNumber;
    }
}
