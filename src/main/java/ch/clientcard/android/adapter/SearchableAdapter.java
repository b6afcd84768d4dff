/*
 * Shows Location rows with name and address and narrows them with a case-insensitive search. Both
 * lists start as the same list. Each filter pass scans originalData and publishResults swaps in
 * filteredData, so deleting letters widens the results again. The count, items and row views all
 * read filteredData.
 */
package ch.clientcard.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.dao.db.models.Location;

import java.util.ArrayList;
import java.util.List;

public class SearchableAdapter extends BaseAdapter implements Filterable {


    private LayoutInflater mInflater;
    /**
     * The full list that every filter pass searches; it is never replaced.
     */
    private List<Location> originalData = null;
    /**
     * The list currently shown; it starts as the same reference as originalData.
     */
    private List<Location> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();

    public SearchableAdapter(Context context,List<Location> data) {
        filteredData = data;
        originalData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so a location's id changes whenever the filter
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is created only when a row is inflated; recycled rows reuse the one in their
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.txtName);
            holder.address = (TextView) convertView.findViewById(R.id.txtAddress);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(filteredData.get(position).getName());
        holder.address.setText(filteredData.get(position).getAddress());
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        TextView address;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Both sides are lowercased before matching; example: "bern" matches a name "Bern
            // Bahnhof" or an address containing "BERN", and an empty query matches every location.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<Location> list = originalData;

            int count = list.size();
            final ArrayList<Location> nlist = new ArrayList<Location>(count);

            String filterableString;

            // Matches keep the original order, and a location is added once even when both its
            // name and its address match.
            for (int i = 0; i < count; i++) {
                Location filterableLocation = list.get(i);
                filterableString = filterableLocation.getAddress();
                if (filterableString.toLowerCase().contains(filterString) || filterableLocation.getName().toLowerCase().contains(filterString)) {
                    nlist.add(filterableLocation);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers results on the UI thread, so the shown list is swapped there before
            // the list is told to redraw.
            filteredData = (ArrayList<Location>) results.values;
            notifyDataSetChanged();
        }

    }
}
