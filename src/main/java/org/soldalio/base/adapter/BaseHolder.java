package org.soldalio.base.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Base holder; ButterKnife binds annotated views in the constructor, so subclass fields are usable
 * once super returns.
 */
public abstract class BaseHolder<M extends BaseModel> extends RecyclerView.ViewHolder {

    protected Context mContext;

    public BaseHolder(View itemView) {
        this(itemView, null);
    }

    public BaseHolder(View itemView, Context context) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mContext = context;
        mapView(itemView);
    }

    /**
     * Called from the constructor, after binding, for holders that look up their views by hand.
     * Fields assigned here must have no initializer, or the initializer overwrites them once
     * super returns.
     */
    protected void mapView(View view) {
    }

    /**
     * Called on every bind, including rebinds of a recycled holder, so it must reset all view
     * state it touches.
     */
    public abstract void setModel(M model, int position);

    /**
     * Invoked by the adapter when its RecyclerView detaches from the window, for pooled and
     * on-screen holders alike.
     */
    public void onRecycled() {
    }

    public void onDetached() {
    }

    public void onAttached() {
    }
}
