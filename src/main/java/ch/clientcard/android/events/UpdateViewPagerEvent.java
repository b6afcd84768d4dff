/*
 * Mutable holder for one page number, stored as given with no range check.
 */
package ch.clientcard.android.events;

public class UpdateViewPagerEvent {

    private int mPage;

    public UpdateViewPagerEvent(int page) {
        this.mPage = page;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }
}
