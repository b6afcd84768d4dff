/*
 * Holds an authorization's result code, alias and card holder name, set once at construction; only
 * the alias and the name have getters.
 */
package ch.datatrans.payment;

/**
 * The answer to an authorization.
 *
 */
final class AuthorizationResponse {

    private int code;

    private String alias;

    private String cardHolderName;

    AuthorizationResponse(int code, String alias, String cardHolderName) {
        this.code = code;
        this.alias = alias;
        this.cardHolderName = cardHolderName;
    }

    String getAlias() {
        return alias;
    }

    String getCardHolderName() {
        return cardHolderName;
    }
}
