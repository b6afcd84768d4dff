/*
 * Web-view screen whose URL is the booking link of the first company stored for the settings'
 * current version. Each update sets the title, resolves that link and then loads it. The toolbar
 * is hidden when the layout has one.
 */
package ch.clientcard.android.fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import ch.clientcard.android.R;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;

import java.util.List;

public class BookingFragment extends WebViewFragment {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_booking;
    }

    @Override
    protected void update() {
        mTitleText = getString(R.string.web_site);
        initBooking();
        loadData();
    }

    private void initBooking(){
        // With no stored companies, mUrl keeps its previous value and loadData still runs.
        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(mSettings.getCurrentVersion());
        if (companies == null || companies.isEmpty()){
            return;
        }
        mUrl = companies.get(0).getBookingLink();
    }

    @Override
    public void initToolbar(View rootView) {
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (mToolbar == null){
            return;
        }
        // A layout without a toolbar is tolerated; otherwise the toolbar is hidden entirely.
        mToolbar.setVisibility(View.GONE);
    }
}
