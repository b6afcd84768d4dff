/*
 * Single-constant marker for a refresh; only its type carries meaning.
 */
package ch.clientcard.android.events;

public enum OnRefreshMecMobilePage {
    REFRESH;
}
