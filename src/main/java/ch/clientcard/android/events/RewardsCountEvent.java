/*
 * Event value holding one rewards count, fixed by the constructor, with no setter.
 */
package ch.clientcard.android.events;

public class RewardsCountEvent {

    private int mCount;

    public RewardsCountEvent(int count) {
        this.mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
