/*
 * Drives a RecyclerView from a list of BaseModel items whose getType value is both the view type
 * and the layout resource inflated for it. Holders are built by reflection from the class
 * registered for that type, and each bind passes the model and its position to setModel. When the
 * RecyclerView itself leaves the window, holders in the recycled pool for types in the list get
 * onRecycled, as do holders still bound to a position.
 */
package org.soldalio.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseHolder> {

    protected final Context mContext;
    /**
     * The list-taking constructor replaces this list, and setModels then writes into the caller's
     * list.
     */
    protected List<BaseModel> mModels = new ArrayList<>();
    /**
     * A type with no entry gives a null class, and onCreateViewHolder then fails with a
     * NullPointerException outside its catch blocks.
     */
    protected Map<Integer, Class<? extends BaseHolder>> registeredTypes = new HashMap<>();

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list itself: the caller changes it and notifies the adapter. There is no
     * context, so subclasses create their holders in their own onCreateViewHolder.
     */
    public BaseRecyclerAdapter(List<BaseModel> models) {
        mContext = null;
        mModels = models;
    }

    public void setModels(List<BaseModel> models) {
        // Nothing is notified here. Passing the held list itself leaves it empty, because it is
        // cleared before the copy.
        mModels.clear();
        mModels.addAll(models);
    }

    /**
     * Maps a view type (the layout resource id that gets inflated) to the holder class created for it.
     */
    public void registerType(int type, Class<? extends BaseHolder> holder) {
        // Registering a type again replaces the earlier class.
        registeredTypes.put(type, holder);
    }

    @Override
    public int getItemViewType(int position) {
        return mModels.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.setModel(mModels.get(position), position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        Class<? extends BaseHolder> holderClass = registeredTypes.get(viewType);
        try {
            // Holder classes must declare a (View, Context) constructor; on a reflection failure
            // the trace is printed and the holder's class named in the error thrown.
            Constructor<? extends BaseHolder> constructor = holderClass.getDeclaredConstructor(View.class, Context.class);
            return constructor.newInstance(view, mContext);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught reflection failures.
        throw new IllegalStateException("Cannot create holder " + holderClass);
    }

    @Override
    public void onViewDetachedFromWindow(BaseHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached();
    }

    @Override
    public void onViewAttachedToWindow(BaseHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttached();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Hooks the RecyclerView's own window detach, so holders are told even when the whole list
        // goes away at once.
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                BaseRecyclerAdapter.this.onViewDetachedFromWindow(recyclerView);
            }
        });
    }

    /**
     * getRecycledView removes the holder it returns, so each inner loop drains that type's pool. A
     * type shared by many models is emptied on its first visit, and later visits find nothing.
     */
    private void onViewDetachedFromWindow(RecyclerView recyclerView) {
        for (BaseModel model : mModels) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getRecycledViewPool().getRecycledView(model.getType());
            while (viewHolder != null) {
                if (viewHolder instanceof BaseHolder) {
                    ((BaseHolder) viewHolder).onRecycled();
                }
                viewHolder = recyclerView.getRecycledViewPool().getRecycledView(model.getType());
            }
        }
        for (int i = 0; i < mModels.size(); i++) {
            // Null for positions with no laid-out view; those are skipped.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null && holder instanceof BaseHolder) {
                ((BaseHolder) holder).onRecycled();
            }
        }
    }
}
