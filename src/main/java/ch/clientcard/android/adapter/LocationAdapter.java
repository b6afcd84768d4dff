/*
 * RecyclerView adapter that lists Location rows in a single item_place layout, binding each one
 * through PlaceHolder; a tap passes the row's MId to the optional click listener.
 */
package ch.clientcard.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.clientcard.android.R;
import ch.clientcard.android.adapter.holder.PlaceHolder;
import ch.clientcard.android.dao.db.models.Location;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Location> locations;
    /**
     * May be set after binding: the click lambda checks it at tap time, so a later
     * addItemClickListener still takes effect, and while it is null taps do nothing.
     */
    private ItemClickListener mItemClickListener;

    public LocationAdapter(List<Location> locations) {
        this.locations = locations;
    }

    public void addItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_place, parent, false);
        return new PlaceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PlaceHolder) holder).onUpdate(locations.get(position));
        // The lambda captures the bound position and reads the location only when the row is
        // tapped.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) mItemClickListener.onItemClick(locations.get(position).getMId());
        });
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public interface ItemClickListener {
        void onItemClick(String id);
    }
}
