/*
 * Reserves space above and below items whose holder is a BaseDivisibleHolder with the matching
 * flag set, and draws nothing in it. getItemOffsets reads each flag through the holder and gives
 * each flag that is set the fixed divider height.
 */
package org.soldalio.base.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;
    private int mDividerHeight;

    public DividerItemDecoration(int orientation, int dividerHeight) {
        // setOrientation only checks the value and keeps nothing, so an invalid orientation throws
        // before the height is stored.
        setOrientation(orientation);
        mDividerHeight = dividerHeight;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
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

        // With no flag set, the default offsets are kept. For example, height 4 with only the
        // bottom flag gives top 0 and bottom 4, and left and right stay 0.
        if (top == 0 && bottom == 0)
            super.getItemOffsets(outRect, view, parent, state);
        else
            outRect.set(0, top, 0, bottom);
    }

}
