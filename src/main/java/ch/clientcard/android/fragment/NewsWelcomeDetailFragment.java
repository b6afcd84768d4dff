/*
 * Shows the fixed welcome message: the first stored user's first name and a company-team signature
 * built from string resources. initData and refresh both call update, which always returns true,
 * even when no user exists.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;

import java.util.List;

public class NewsWelcomeDetailFragment extends BaseFragment implements View.OnClickListener {


    private TextView mUserName;
    private TextView mCompanyTeamRead;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_welcome_detail;
    }

    @Override
    protected void mapViews(View view) {
        mUserName = view.findViewById(R.id.userName);
        mCompanyTeamRead = view.findViewById(R.id.companyTeamRead);

        // This screen does not use the layout's bottom section, so it is removed from the layout.
        view.findViewById(R.id.bottomLayout).setVisibility(View.GONE);
    }


    @Override
    protected void initActions() {

    }

    @Override
    protected void initData(Bundle bundle) {
        update(mSettings.getCurrentVersion());
    }

    @Override
    public boolean refresh(long version) {
        return update(version);
    }

    /**
     * With no stored user the name stays empty and its view is set to GONE, so only the signature
     * remains.
     */
    private boolean update(long version) {
        String userName = "";

        setTitle(getResources().getString(R.string.news));

        UserDBService userDBService = DaoServiceFactory.getInstance().getService(UserDBService.class);
        List<User> userList = userDBService.readAll(version);
        if (!userList.isEmpty()) {
            userName = userList.get(0).getFirstName();
        }

        String companyTeam = getResources().getString(R.string.company_team, getResources().getString(R.string.company_name));

        mUserName.setText(userName);
        mUserName.setVisibility(userName.isEmpty() ? View.GONE : View.VISIBLE);
        mCompanyTeamRead.setText(companyTeam);


        return true;
    }

    @Override
    public void onClick(View view) {
        // Drops a click that comes within the configured double-click window; only an accepted
        // click updates mLastClickTime.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

    }

    private long mLastClickTime = 0;


    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return NewsWelcomeDetailFragment.class.getName() + this.hashCode();
    }

    public static String getGlobalTag() {
        return NewsWelcomeDetailFragment.class.getName();
    }
}
