/*
 * Single-constant marker type with no data; its type alone matters.
 */
package ch.clientcard.android.events;

public enum PushEvent {
    PUSH_EVENT;
}
