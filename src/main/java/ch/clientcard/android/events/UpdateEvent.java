/*
 * Two-constant enum marking an outcome as SUCCESS or FAILURE, without details.
 */
package ch.clientcard.android.events;

public enum UpdateEvent {
    SUCCESS, FAILURE;
}
