package org.soldalio.base.adapter;

/**
 * Model with a sort order; the order is 0 until set.
 */
public abstract class BaseSortableModel<M> extends BaseModel<M> {

    /**
     * Stays 0 until setOrder is called; neither constructor sets it.
     */
    protected long mOrder;

    public BaseSortableModel() {
    }

    public BaseSortableModel(M model) {
        super(model);
    }

    public long getOrder() {
        return mOrder;
    }

    public void setOrder(long order) {
        mOrder = order;
    }
}
