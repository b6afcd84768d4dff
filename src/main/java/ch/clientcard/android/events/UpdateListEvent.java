/*
 * Enum naming which list an event concerns: NEWS or REWARDS.
 */
package ch.clientcard.android.events;

public enum UpdateListEvent {
    NEWS, REWARDS;
}
