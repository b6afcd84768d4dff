/*
 * RecyclerView adapter for one company. Position 0 is a header bound to the company through a
 * HeaderHolder with the HeaderListener, and each later position is a place row bound from the
 * company's location at the same index. getItemViewType returns layout resource ids, which
 * onCreateViewHolder inflates directly and uses to pick the holder type. With exactly one location
 * the list has two rows, the header and a hidden place row.
 */
package ch.clientcard.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.clientcard.android.R;
import ch.clientcard.android.adapter.holder.HeaderHolder;
import ch.clientcard.android.adapter.holder.PlaceHolder;
import ch.clientcard.android.adapter.holder.interfaces.HeaderListener;
import ch.clientcard.android.dao.db.models.Company;

public class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Company company;
    private ItemClickListener mItemClickListener;
    private HeaderListener headerListener;

    public PlaceAdapter(Company company, HeaderListener headerListener) {
        this.company = company;
        this.headerListener = headerListener;
    }

    public void addItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        // This works because the view type is the layout id itself; only item_header gets a
        // HeaderHolder, and both place layouts get a PlaceHolder.
        if (viewType == R.layout.item_header)
            return new HeaderHolder(view, headerListener);
        else
            return new PlaceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0)
            ((HeaderHolder) holder).onUpdate(company);
        else {
            PlaceHolder lPlaceHolder = (PlaceHolder) holder;
            // Rows are filled only when the company has more than one location; with a single
            // location the place row is hidden.
            if (company.getLocations().size() > 1)
                lPlaceHolder.onUpdate(company.getLocations().get(position));
            else
                lPlaceHolder.hideHolder();
            // The location is read at tap time, and while no listener is set taps do nothing.
            holder.itemView.setOnClickListener(v -> {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(company.getLocations().get(position).getMId());
            });
        }
    }

    @Override
    public int getItemCount() {
        // Count examples: one location gives 2 (header plus hidden row), three locations give 3
        // (header at 0, rows at 1 and 2), and zero locations give 0.
        if (company.getLocations().size() == 1) return 2;
        else return company.getLocations().size();
    }

    @Override
    public int getItemViewType(int position) {
        int layoutResources;
        // The row at index size - 1 uses item_place_last, for example position 2 with three
        // locations. Position 0 is then overridden to the header, so with one location (size - 1 =
        // 0) no row gets the last layout.
        if (position == company.getLocations().size() - 1) layoutResources = R.layout.item_place_last;
        else layoutResources = R.layout.item_place;

        if (position == 0) {
            layoutResources = R.layout.item_header;
        }
        return layoutResources;
    }

    public interface ItemClickListener {
        void onItemClick(String id);
    }
}
