/*
 * Holds an alias identifier and its masked card number, set once by the constructor and read
 * through package-private getters.
 */
package ch.datatrans.payment;

final class AliasInfo {

    private String aliasId;

    private String maskedNumber;

    String getMaskedNumber() {
        return maskedNumber;
    }

    AliasInfo(String aliasId, String maskedNumber) {
        this.aliasId = aliasId;
        this.maskedNumber = maskedNumber;
    }

    String getAliasId() {
        return aliasId;
    }
}
