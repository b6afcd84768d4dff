/*
 * Holds, without setters, the alias id and whether authentication is required; the class is final
 * with a package-private constructor, so only package code creates it.
 */
package ch.datatrans.payment;

/**
 * The answer to an alias check.
 *
 */
final class AliasResponse {

    private boolean authenticationRequired;

    private String aliasId;

    AliasResponse(boolean authenticationRequired, String aliasId) {
        this.authenticationRequired = authenticationRequired;
        this.aliasId = aliasId;
    }

    boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    String getAliasId() {
        return aliasId;
    }
}
