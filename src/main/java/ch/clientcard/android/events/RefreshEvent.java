/*
 * Single-constant refresh marker, distinct by type from OnRefreshMecMobilePage.REFRESH.
 */
package ch.clientcard.android.events;

public enum RefreshEvent {
    REFRESH;

}
