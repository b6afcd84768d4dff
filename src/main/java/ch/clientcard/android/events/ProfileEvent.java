/*
 * Single-constant enum used as a payload-free event marker, UPDATE.
 */
package ch.clientcard.android.events;

public enum ProfileEvent {
    UPDATE;
}
