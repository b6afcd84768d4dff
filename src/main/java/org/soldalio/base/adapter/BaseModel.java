package org.soldalio.base.adapter;

/**
 * Base list item. Its type is the layout resource id, which BaseRecyclerAdapter uses both as the
 * view type and to inflate the row.
 */
public abstract class BaseModel<M> {

    protected M mModel;

    public BaseModel() {
    }

    public BaseModel(M model) {
        mModel = model;
    }

    /**
     * Must be a layout resource id, because the adapter inflates it.
     */
    public abstract int getType();
}
