/*
 * Event value holding one news count, set once at construction.
 */
package ch.clientcard.android.events;

public class NewsCountEvent {

    private int mCount;

    public NewsCountEvent(int count) {
        this.mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
