package ch.melrivel.payment.sdk;

/**
 * The results of a Melrivel payment.
 */
public enum MelrivelPayResult {
    /**
     * Declaration order fixes each ordinal, so append new constants to keep existing ordinals.
     */
    TW_T_TOKEN_FORMAT_INVALID,
    TW_ANDROID_RESULT_HANDLER_IS_NULL,
    TW_B_APP_NOT_INSTALLED,
    TW_B_SUCCESS,
    TW_B_ERROR;

    // read by MelrivelPay to pick between code paths; stays 0
    public static int flowFlag;
}
