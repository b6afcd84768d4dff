/*
 * Keeps the top and bottom divider flags for one list item, both false until set. setModel copies
 * them from the bound model, and the divider decorations read them back to size and draw each gap.
 */
package org.soldalio.base.adapter;

import android.content.Context;
import android.view.View;

public abstract class BaseDivisibleHolder<T extends BaseDivisibleModel> extends BaseHolder<T> {

    protected boolean hasTopDivider = false;
    protected boolean hasBottomDivider = false;

    public BaseDivisibleHolder(View itemView) {
        super(itemView);
    }

    public BaseDivisibleHolder(View itemView, Context context) {
        super(itemView, context);
    }

    /**
     * Copies only the divider flags, so a subclass that overrides setModel must call super, or the
     * decorations see stale flags from the holder's previous item.
     */
    public void setModel(T model, int position) {
        setHasBottomDivider(model.hasBottomDivider());
        setHasTopDivider(model.hasTopDivider());
    }

    public boolean hasTopDivider() {
        return hasTopDivider;
    }

    public boolean hasBottomDivider() {
        return hasBottomDivider;
    }

    public void setHasTopDivider(boolean hasTopDivider) {
        this.hasTopDivider = hasTopDivider;
    }

    public void setHasBottomDivider(boolean hasBottomDivider) {
        this.hasBottomDivider = hasBottomDivider;
    }
}
