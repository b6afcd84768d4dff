package ch.clientcard.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * Swipe-to-refresh that ignores gestures starting over registered views, so inner scrollers there
 * are not taken over by the refresh pull.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout{
    private ArrayList<View> disabledTouchBehaviorListView;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
        disabledTouchBehaviorListView = new ArrayList<>();
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        disabledTouchBehaviorListView = new ArrayList<>();
    }

    // add disable view
    public void addDisabled(View view) {
        disabledTouchBehaviorListView.add(view);
    }

    // remove disable view
    public void removeDisabled(View view) {
        disabledTouchBehaviorListView.remove(view);
    }

    /**
     * Returns true when touch is allowed: false as soon as the event point lies inside any
     * registered view's bounds.
     */
    protected boolean isTouchAllowed(MotionEvent event) {
        for(View disabeldView : disabledTouchBehaviorListView) {
            // The view's visible rect is moved into this layout's coordinates, where the event
            // points are, however deep the view is nested.
            Rect bounds = new Rect(); // Set bounds to bounds of disabled view
            disabeldView.getDrawingRect(bounds);
            offsetDescendantRectToMyCoords(disabeldView, bounds);
            if(bounds.contains((int)event.getX(), (int)event.getY())) { // Check whether the event lies inside the disabled view
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Inside a registered view the gesture is neither intercepted nor consumed, so it reaches
        // the child.
        if(!isTouchAllowed(event))
            return false;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isTouchAllowed(event))
            return false;
        return super.onTouchEvent(event);
    }
}
