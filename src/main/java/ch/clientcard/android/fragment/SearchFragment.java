/*
 * Shows the first stored company's locations in a list filtered live by the search field.
 * `mapViews` finds the views, then `initData` builds the adapter and attaches the click, clear and
 * text listeners. Each text change runs the adapter's filter and shows the clear icon only while
 * text is present. Tapping a row opens that location through `MapUtil`, but only when the host
 * activity reports a network connection.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import ch.clientcard.android.R;
import ch.clientcard.android.adapter.SearchableAdapter;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.utils.MapUtil;

import java.util.List;

public class SearchFragment extends BaseFragment {

    private ListView listLocation;
    private SearchableAdapter adapter;
    private ImageView imgClear;
    private EditText edtSearch;

    @Override
    protected void initData(Bundle savedInstanceState) {

        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class)
                .readAll(mSettings.getCurrentVersion());
        // Only the locations of the first company returned for the current version are searched.
        adapter = new SearchableAdapter(getActivity(), companies.get(0).getLocations());
        listLocation.setAdapter(adapter);
        listLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The location is taken from the adapter at the clicked row position, not from the
                // list originally passed in.
                checkMapSelection((Location) adapter.getItem(i));
            }
        });
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires `onTextChanged`, which resets the filter and hides the
                // clear icon.
                edtSearch.setText("");
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // `Filter.filter` runs the filtering off the UI thread and publishes results back
                // to the list later.
                adapter.getFilter().filter(charSequence.toString());
                // INVISIBLE keeps the icon's space in the layout. Disabling it as well makes taps
                // on the hidden icon do nothing.
                imgClear.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                imgClear.setEnabled(charSequence.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void mapViews(View v) {
        edtSearch = v.findViewById(R.id.edtSearch);
        imgClear = v.findViewById(R.id.imgClear);
        listLocation = v.findViewById(R.id.list);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_location_search;
    }

    private void checkMapSelection(Location location) {
        // Without a network connection an error is shown and `MapUtil` is never called.
        if (!((BaseActivity) getActivity()).isNetworkAvailable()) {
            showError(getResources().getString(R.string.NO_INTERNET_CONNECTION));
            return;
        }
        MapUtil.checkMapSelection(getActivity(), location);
    }

    @Override
    protected void initActions() {
        setTitle(getResources().getString(R.string.location_search));
    }

    @Override
    public String getPopBakStackTag() {
        return SearchFragment.class.getName();
    }

    @Override
    public String getFragmentName() {
        return SearchFragment.class.getName() + hashCode();
    }
}
