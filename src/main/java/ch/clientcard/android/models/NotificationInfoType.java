/*
 * Maps each notification category to the lowercase string key stored for it, with UNDEFINED as the
 * fallback for any key that matches no constant.
 */
package ch.clientcard.android.models;

public enum NotificationInfoType {
    TYPE_WELCOME("welcome"),
    TYPE_LOYALTY("type_loyalty"),
    TYPE_EXPIRY_POINTS("expiry"),
    TYPE_USER_REMINDERS("reminders"),
    UNDEFINED("undefined");

    private final String mValue;

    NotificationInfoType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Does a case-insensitive linear scan over all constants and returns UNDEFINED when nothing
     * matches; a null value throws NullPointerException on the first comparison.
     */
    NotificationInfoType findByValue(String value) {
        for (NotificationInfoType infoType : NotificationInfoType.values()) {
            if (value.equalsIgnoreCase(infoType.getValue())) {
                return infoType;
            }
        }
        return UNDEFINED;
    }
}
