package ch.clientcard.android.models;

/**
 * The constant name (toString) is the gender value sent to and stored from the server.
 */
public enum Gender {
    /**
     * Renaming either constant changes the gender text sent and stored.
     */
    MALE,
    FEMALE;
}
