/*
 * Builds the news list from stored news rows, one loyalty row and, when a user exists, a welcome
 * row, all held in one shared list that NewsAdapter renders. update rebuilds that list for a data
 * version and places the extra rows by the time each was first shown. That time is kept in
 * NotificationInfo records, so the positions stay the same across runs. After each rebuild the
 * fragment posts the unread-news count on EventBus and notifies the adapter. initData, refresh and
 * the NEWS list-update and profile-update events all lead into update; a tap on a row opens the
 * news detail, the welcome screen or the bonus web page.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.adapter.news.LoyaltyListener;
import ch.clientcard.android.adapter.news.LoyaltyModel;
import ch.clientcard.android.adapter.news.NewsAdapter;
import ch.clientcard.android.adapter.news.NewsListener;
import ch.clientcard.android.adapter.news.NewsModel;
import ch.clientcard.android.adapter.news.WelcomeNewsListener;
import ch.clientcard.android.adapter.news.WelcomeNewsModel;
import ch.clientcard.android.base.BaseActivity;
import org.soldalio.base.adapter.BaseDivisibleModel;
import org.soldalio.base.adapter.BaseModel;
import org.soldalio.base.adapter.BaseSortableModel;
import org.soldalio.base.adapter.DividerItemDecoration;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.News;
import ch.clientcard.android.dao.db.models.NotificationInfo;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.events.NewsCountEvent;
import ch.clientcard.android.events.ProfileEvent;
import ch.clientcard.android.events.UpdateListEvent;
import ch.clientcard.android.models.NotificationInfoType;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.NewsDBService;
import ch.clientcard.android.service.db.NotificationInfoDBService;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsFragment extends BaseRNFragment {

    /**
     * Location count of the first company, passed to the adapter on each update.
     */
    private int mCompanyListSize;
    /**
     * Fixed ids under which the loyalty and welcome rows keep their NotificationInfo records.
     */
    private static final Integer LOYALTY_ID = 1;
    private static final Integer WELCOME_ID = 2;


    /**
     * This is the same list instance the adapter receives in mapViews. update clears and refills
     * it in place rather than replacing it, so the adapter keeps seeing the current rows.
     */
    private List<BaseModel> mNewsList = new ArrayList<>();
    private NewsAdapter mAdapter;

    private WelcomeNewsListener mWelcomeNewsListener = new WelcomeNewsListener() {
        @Override
        public void onItemClick(WelcomeNewsModel newsModel) {
            ((MainActivity) getActivity()).openWelcomeNews();
        }
    };

    private LoyaltyListener mLoyaltyListener = new LoyaltyListener() {
        @Override
        public void onItemClick(LoyaltyModel loyaltyModel) {
            onBonus();
        }
    };

    private NewsListener mNewsListener = new NewsListener() {
        @Override
        public void onItemClick(NewsModel newsModel) {
            ((MainActivity) getActivity()).openNews(newsModel.getModel());
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_news;
    }


    @Override
    protected void initData(Bundle bundle) {
        update(mSettings.getCurrentVersion());
    }

    @Override
    public void initToolbar(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        if (mToolbar == null) {
        }
    }


    @Override
    public boolean refresh(long version) {
        return update(version);

    }

    /**
     * Returns false and leaves the list unchanged when no company exists for the version. mAdapter
     * is used here, so mapViews must have run first.
     */
    private boolean update(long version) {

        CompanyDBService companyDBService = DaoServiceFactory.getInstance().getService(CompanyDBService.class);
        List<Company> companyList = companyDBService.readAll(version);


        if (companyList.isEmpty()) {
            return false;
        }

        mCompanyListSize = companyList.get(0).getLocations().size();
        mAdapter.setCompanyListSize(mCompanyListSize);

        NewsDBService newsDBService = DaoServiceFactory.getInstance().getService(NewsDBService.class);
        List<News> newsList = newsDBService.readAll(version);

        // News rows go in first, in stored order. The loyalty row is placed next and the welcome
        // row after it, so the welcome row can also land relative to the loyalty row.
        List<BaseModel> tempList = new ArrayList<>();
        for (News news : newsList) {
            NewsModel newsModel = new NewsModel(news, mNewsListener);
            newsModel.setHasTopDivider(true);
            tempList.add(newsModel);
        }
        addLoyalty(tempList);
        addWelcome(tempList, version);

        // tempList is never empty here, because addLoyalty always inserts a row, so this lookup
        // always finds an element. Only the final row gets a bottom divider, and only when it
        // supports dividers.
        BaseModel lastModel = tempList.get(tempList.size() - 1);
        if (lastModel instanceof BaseDivisibleModel) {
            ((BaseDivisibleModel) lastModel).setHasBottomDivider(true);
        }

        // The new list is built first and swapped in afterwards, so the shared list changes only
        // once the rebuild has completed.
        mNewsList.clear();
        mNewsList.addAll(tempList);

        updateCountNews();

        mAdapter.notifyDataSetChanged();

        setTitle(getResources().getString(R.string.news));
        return true;
    }

    /**
     * Builds the loyalty text for one point, priced at the stored exchange rate. For example, a
     * rate of 2.5 gives integerPointsCount 2 for the plural and a remainder of 0.5, so
     * currency_template receives 2.5 and every comma in the finished text becomes a period. A rate
     * of 3.0 leaves no remainder, so currency_template_d receives 3.
     */
    private void addLoyalty(List<BaseModel> tempList) {

        Integer howMuchPoints = 1;
        float countPoints = howMuchPoints * mSettings.getCurrencyExchange();
        String currency = mSettings.getCurrency();

        int integerPointsCount = 0;
        if (countPoints != 0) {
            integerPointsCount = (int) countPoints;
        }
        String points = getContext().getResources().getQuantityString(R.plurals.points_plural, integerPointsCount, integerPointsCount);
        float remainder = countPoints % 1;


        int templateString = R.string.currency_template_d;
        if (remainder > 0) {
            templateString = R.string.currency_template;
        }

        String loyaltyText;
        if (remainder > 0) {
            loyaltyText = getResources().getString(templateString, howMuchPoints, countPoints, currency, points).replace(',', '.');
        } else {
            loyaltyText = getResources().getString(templateString, howMuchPoints, integerPointsCount, currency, points);
        }

        LoyaltyModel loyaltyModel = new LoyaltyModel(loyaltyText, mLoyaltyListener);
        loyaltyModel.setHasTopDivider(true);

        NotificationInfo notificationInfo = getNotificationInfo(NotificationInfoType.TYPE_LOYALTY, LOYALTY_ID, loyaltyModel);
        findPosition(notificationInfo, tempList, loyaltyModel);

    }

    /**
     * Adds no row when no user is stored for the version. Otherwise the row greets the first user
     * by first name and is signed with the company team text.
     */
    private void addWelcome(List<BaseModel> tempList, long version) {
        UserDBService userDBService = DaoServiceFactory.getInstance().getService(UserDBService.class);
        List<User> userList = userDBService.readAll(version);

        if (userList.isEmpty()) {
            return;
        }

        User user = userList.get(0);

        String teamName = getResources().getString(R.string.company_team, getResources().getString(R.string.company_name));

        WelcomeNewsModel welcomeNewsModel = new WelcomeNewsModel(user.getFirstName(), teamName, mWelcomeNewsListener);
        welcomeNewsModel.setHasTopDivider(true);

        NotificationInfo notificationInfo = getNotificationInfo(NotificationInfoType.TYPE_WELCOME, WELCOME_ID, welcomeNewsModel);
        findPosition(notificationInfo, tempList, welcomeNewsModel);

    }

    /**
     * A row seen for the first time goes on top and its record is saved, which fixes its
     * first-shown time for later runs. Otherwise it is placed before the first sortable row with
     * an older order, or after the last row when none is older.
     */
    private void findPosition(NotificationInfo notificationInfo, List<BaseModel> tempList, BaseModel baseModel) {

        // A null id means getNotificationInfo has just built the record, so this row is being
        // shown for the first time.
        if (notificationInfo.getId() == null) {
            tempList.add(0, baseModel);
            DaoServiceFactory.getInstance().getService(NotificationInfoDBService.class).save(notificationInfo);
        } else {

            // Starting at size makes appending the fallback. The scan compares this row's
            // first-shown time with each sortable row's order and stops at the first row whose
            // order is lower, meaning shown earlier. Newer rows therefore sit above older ones,
            // and rows that are not sortable are skipped.
            int index = tempList.size();
            for (int i = 0; i < tempList.size(); i++) {
                BaseModel model = tempList.get(i);

                if (model instanceof BaseSortableModel
                        && notificationInfo.getTimeShowed() > ((BaseSortableModel) model).getOrder()) {
                    index = i;
                    break;
                }
            }
            tempList.add(index, baseModel);
        }
    }


    /**
     * Loads the stored record for the type and id, or creates an unsaved one with a null id,
     * stamped with the current time. The time is also copied into the model's order when the model
     * is sortable, so later placements can compare against this row.
     */
    private NotificationInfo getNotificationInfo(NotificationInfoType type, Integer id, BaseModel baseModel) {

        NotificationInfo notificationInfo = DaoServiceFactory.getInstance().getService(NotificationInfoDBService.class).find(type, id);
        if (notificationInfo == null) {
            notificationInfo = new NotificationInfo(null, id, type.getValue(), Calendar.getInstance().getTimeInMillis());
        }

        if (baseModel instanceof BaseSortableModel) {
            ((BaseSortableModel) baseModel).setOrder(notificationInfo.getTimeShowed());
        }

        return notificationInfo;
    }

    /**
     * Counts only NewsModel rows whose news is not yet seen; the loyalty and welcome rows never
     * count. This must run after mNewsList has been refilled.
     */
    private void updateCountNews() {
        int count = 0;
        for (BaseModel baseModel : mNewsList) {
            if (baseModel instanceof NewsModel) {
                count += ((NewsModel) baseModel).getModel().getIsSeen() ? 0 : 1;
            }
        }
        EventBus.getDefault().post(new NewsCountEvent(count));


    }

    /**
     * Connects the adapter to mNewsList and assigns mRefresh, the refresh view held by the base
     * class.
     */
    @Override
    protected void mapViews(View view) {
        RecyclerView listNews = view.findViewById(R.id.listNews);
        mAdapter = new NewsAdapter(mNewsList);
        listNews.setAdapter(mAdapter);
        listNews.setLayoutManager(new LinearLayoutManager(getContext()));
        mRefresh = view.findViewById(R.id.refresh);
        listNews.addItemDecoration(new DividerItemDecoration(DividerItemDecoration.VERTICAL_LIST, getResources().getDimensionPixelOffset(R.dimen.news_divider)));

    }


    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return NewsFragment.class.getName() + this.hashCode();
    }

    public static String getGlobalTag() {
        return NewsFragment.class.getName();
    }

    /**
     * Both subscribers run on the main thread and rebuild, with the current data version, only for
     * the matching event value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateListEvent event) {
        if (UpdateListEvent.NEWS.equals(event)) {
            refresh(mSettings.getCurrentVersion());
        }
    }


    /**
     * Opens the bonus program page in WebViewFragment, passing the title under "TITLE_KEY" and the
     * URL under "URL_KEY". The URL joins the base URL with the bonus path and is localized with
     * the company id and locale strings.
     */
    private void onBonus() {
        String locale = getResources().getString(R.string.locale);
        String url = Constants.getLocalizedUrl(Constants.getBaseUrl() + getResources().getString(R.string.BonusURL_VALUE), getString(R.string.CompanyIdValue), locale);

        Bundle bundle = new Bundle();
        bundle.putString("TITLE_KEY", getResources().getString(R.string.bonus_program));
        bundle.putString("URL_KEY", url);

        ((BaseActivity) getActivity()).openFragment(WebViewFragment.class, true, bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProfileEvent event) {
        if (event.equals(ProfileEvent.UPDATE)) {
            refresh(mSettings.getCurrentVersion());
        }
    }


}
