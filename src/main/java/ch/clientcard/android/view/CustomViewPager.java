package ch.clientcard.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager for use inside a SwipeRefreshLayout or RecyclerView: a drag that starts on it is kept from
 * the parents unless it turns out mostly vertical, so a slightly slanted swipe still pages.
 */
public class CustomViewPager extends ViewPager {
    private float mStartX;
    private float mStartY;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the origin for every later move in this gesture.
                mStartX = event.getX();
                mStartY = event.getY();
                // Claim the gesture from all parents at once, before any move, so no parent can
                // take the first horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A vertical drag goes back to the parents, for scrolling and the refresh pull.
                if (Math.abs(event.getY() - mStartY) > Math.abs(event.getX() - mStartX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // The pager gets every event whichever way the parents decide.
        return super.dispatchTouchEvent(event);
    }
}
