/*
 * Reserves the same space as DividerItemDecoration and also fills it with a solid colour.
 * getItemOffsets makes room above or below each flagged child. onDraw then paints a band of the
 * divider height in that room across the parent's padded width, using the one Paint made in the
 * constructor. A holder that is not a BaseDivisibleHolder gets neither space nor a band.
 */
package org.soldalio.base.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDrawableDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;
    private int mDividerHeight;
    private Paint mPaint;

    public DividerItemDrawableDecoration(int dividerHeight, int color) {
        mDividerHeight = dividerHeight;
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Spans the parent inside its padding, e.g. width 100, padding 10 both sides: left 10,
        // right 90.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int dividerTop;

        // Only children laid out at this moment are drawn. onDraw paints before the items
        // themselves, so a child covers any part of a band it overlaps.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasTopDivider(child, parent)) {
                RectF divider = null;
                // The band ends at the child's top. For example, top 50 and height 4 give a band
                // from 46 to 50, inside the offset that getItemOffsets reserved.
                dividerTop = child.getTop() - mDividerHeight;
                divider = new RectF(left, dividerTop, right, child.getTop());

                c.drawRect(divider, mPaint);
            }

            if (hasBottomDivider(child, parent)) {
                RectF divider = null;
                // The band starts at the child's bottom. For example, bottom 120 and height 4 give
                // a band from 120 to 124.
                divider = new RectF(left, child.getBottom(), right, child.getBottom() + mDividerHeight);
                c.drawRect(divider, mPaint);
            }
        }
    }

    public boolean hasTopDivider(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        return holder instanceof BaseDivisibleHolder && ((BaseDivisibleHolder) holder).hasTopDivider();
    }

    public boolean hasBottomDivider(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        return holder instanceof BaseDivisibleHolder && ((BaseDivisibleHolder) holder).hasBottomDivider();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int top = 0;
        int bottom = 0;

        if (hasTopDivider(view, parent)) {
            top = mDividerHeight;
        }

        if (hasBottomDivider(view, parent)) {
            bottom = mDividerHeight;
        }

        // With no flag set, the default offsets are kept. Otherwise left and right are 0 and each
        // flag adds the divider height.
        if (top == 0 && bottom == 0)
            super.getItemOffsets(outRect, view, parent, state);
        else
            outRect.set(0, top, 0, bottom);
    }

}
