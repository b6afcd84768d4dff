/*
 * Loads one data version's user, company and rewards into a reward list and shows the user's
 * points above it. `update` pulls the first user, the first company's location count and all
 * rewards from the DAO services. It fills the adapter and posts the number of unseen rewards on
 * the EventBus. About one second later it may scroll the list so the first item is partly visible.
 * `mapViews` must run before `update`, because `update` writes to the adapter and text views
 * created there. Later reloads come through `refresh` or a REWARDS `UpdateListEvent`.
 */
package ch.clientcard.android.fragment;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.adapter.RewardsAdapter;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.events.RewardsCountEvent;
import ch.clientcard.android.events.UpdateListEvent;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardsFragment extends BaseRNFragment {

    private ListView mListView;

    private RewardsAdapter mAdapter;

    /**
     * This is the same list instance handed to the adapter in `mapViews`, so it is cleared and
     * refilled in place and never reassigned.
     */
    private List<Reward> mRewardList = new ArrayList<>();

    private TextView mPointsCount;
    private TextView rewardPointsText;

    @Override
    protected void initData(Bundle savedInstanceState) {
        update(mSettings.getCurrentVersion());
    }

    @Override
    public void initToolbar(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        if (mToolbar == null) {
            return;
        }
        // Measuring with 0, 0 (unspecified) gives the toolbar a measured height that
        // `checkAndScroll` later subtracts from the screen height.
        mToolbar.measure(0, 0);
    }

    /**
     * Returns false with no user, or with no companies. In the no-companies case the reward list
     * has already been cleared and the adapter notified, so the list shows empty. Returns true
     * only after rewards are loaded and the scroll check is scheduled.
     */
    private boolean update(long version) {
        List<User> userList = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(version);
        if (userList == null || userList.isEmpty()) {
            return false;
        }
        mAdapter.setUser(userList.get(0));
        mRewardList.clear();
        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(version);
        if (companies.isEmpty()) {
            mAdapter.notifyDataSetChanged();
            return false;
        }
        // This counts the locations of the first company, not the number of companies.
        mCompanyListSize = companies.get(0).getLocations().size();
        mAdapter.setCompanyListSize(mCompanyListSize);
        List<Reward> rewardList = DaoServiceFactory.getInstance().getService(RewardDBService.class).readAll(version);

        User user = userList.get(0);
        mPointsCount.setText(String.valueOf(user.getPoints()));

        int count = user.getPoints() == 0 ? 0 : user.getPoints();

        // `getQuantityString` picks the plural form from `count` and also formats `count` into it.
        // In English, 1 selects the "one" form and 5 the "other" form.
        String text = getContext().getResources().getQuantityString(R.plurals.points_plural,
                count, count);
        rewardPointsText.setText(text);

        mRewardList.addAll(rewardList);
        // The unseen count is recomputed from the freshly loaded list, so it is posted on every
        // successful update, including a count of zero.
        updateCountRewards();
        mAdapter.notifyDataSetChanged();

        setTitle(getResources().getString(R.string.rewards));
        // Each successful update schedules its own check 1000 ms later on the current thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndScroll();
            }
        }, 1000);

        return true;
    }

    RelativeLayout tab;

    private void checkAndScroll() {
        // The screen may have been left before the delayed check runs.
        if (!mSettings.isShowIntro() || mAdapter.getCount() == 0 || getActivity() == null) {
            return;
        }
        tab.measure(0, 0);
        // Available height is the full display height minus the info tab and the toolbar. For
        // example, 1920 - 200 - 150 = 1570. If the first item is 1800 tall, the list scrolls by
        // 900.
        int interfaceHeight = getRealHeight() - tab.getMeasuredHeight() - mToolbar.getMeasuredHeight();
        int firstItemHeight = mAdapter.getFirstItemHeight();
        if (interfaceHeight < firstItemHeight) {
            mListView.scrollBy(0, firstItemHeight / 2);
        }
    }

    private int getRealHeight() {
        Point point = new Point();
        int interfaceHeight;
        // From API 17 on, `getRealSize` includes system decoration areas. Older devices fall back
        // to `getSize`.
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            d.getRealSize(point);
        else
            d.getSize(point);
        interfaceHeight = point.y;
        return interfaceHeight;
    }

    private int mCompanyListSize;

    private void updateCountRewards() {
        int counter = 0;
        for (Reward r : mRewardList) {
            // Unseen rewards count as one each. For example, three rewards with one seen post a
            // count of 2.
            counter += r.getIsSeen() ? 0 : 1;
        }
        EventBus.getDefault().post(new RewardsCountEvent(counter));
    }

    @Override
    protected void mapViews(View v) {
        tab = v.findViewById(R.id.infoLayout);
        mListView = v.findViewById(R.id.listRewards);
        mAdapter = new RewardsAdapter(getActivity(), R.layout.item_reward, mRewardList, mListView);
        mListView.setAdapter(mAdapter);
        mRefresh = v.findViewById(R.id.refresh);
        mPointsCount = v.findViewById(R.id.pointsCount);
        rewardPointsText = v.findViewById(R.id.rewardPointsText);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rewards;
    }

    @Override
    public boolean refresh(long version) {
        return update(version);
    }

    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        // The hash code makes each instance's name distinct, while every instance shares the
        // back-stack tag.
        return getGlobalTag() + hashCode();
    }

    public static String getGlobalTag() {
        return RewardsFragment.class.getName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateListEvent event) {
        // Only the REWARDS value triggers a reload, using the current version from settings.
        if (UpdateListEvent.REWARDS.equals(event)) {
            refresh(mSettings.getCurrentVersion());
        }
    }
}
