/*
 * Model-side divider flags, both false until a setter runs. BaseDivisibleHolder.setModel copies
 * them onto the holder on every bind, so a change shows only after the item is bound again.
 */
package org.soldalio.base.adapter;

public abstract class BaseDivisibleModel<M> extends BaseSortableModel<M> {

    protected boolean hasTopDivider = false;
    protected boolean hasBottomDivider = false;

    public BaseDivisibleModel() {
    }

    public BaseDivisibleModel(M model) {
        super(model);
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
