/*
 * Single-constant marker type with no data; its type alone distinguishes it.
 */
package ch.clientcard.android.events;

public enum ShowPopupEvent {
    SHOW_POPUP_EVENT;
}
