/*
 * Builds the signed-in home screen: a TabLayout of five tabs linked to a NonSwipableViewPager,
 * plus the onboarding intro and the popups for rewards and news. Data read from the company, user,
 * news and reward tables for the current settings version decides the fourth tab's icon and
 * whether booking is enabled, and refresh recomputes these. The intro is a chain of dialogs: the
 * welcome dialog and IntroDialog steps call back into onNextClick, onCircleClick or onSkipClick
 * with the next step constant, and switching to the rewards page leads on to the reward intro and
 * then openPopup. EventBus events update tab badges, switch pages and trigger popups, all on the
 * main thread. The showIntro, welcomeReward and lastPush settings are cleared as they are used, so
 * each one triggers only once.
 */
package ch.clientcard.android.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ch.clientcard.android.R;
import ch.clientcard.android.adapter.ToolbarPageAdapter;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.News;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.dialog.IntroDialog;
import ch.clientcard.android.dialog.IntroDialogListener;
import ch.clientcard.android.dialog.WelcomeDialog;
import ch.clientcard.android.events.NewsCountEvent;
import ch.clientcard.android.events.OnRefreshMecMobilePage;
import ch.clientcard.android.events.RewardsCountEvent;
import ch.clientcard.android.events.ShowPopupEvent;
import ch.clientcard.android.events.UpdateViewPagerEvent;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.NewsDBService;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.gcm.model.LangData;
import ch.clientcard.android.service.robospice.clientcard.LastObject;
import ch.clientcard.android.utils.DialogUtil;
import ch.clientcard.android.view.NonSwipableViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements IntroDialogListener {

    /**
     * Step values passed back as nextValue. Each intro step names the next constant, chaining TWO
     * to THREE to FOUR to FIVE, while the reward intro leads to SIX.
     */
    public final static int INTRO_TWO = 2;
    public final static int INTRO_THREE = 3;
    public final static int INTRO_FOUR = 4;
    public final static int INTRO_FIVE = 5;
    public final static int INTRO_SIX = 6;

    private ToolbarPageAdapter mAdapter;
    private NonSwipableViewPager mPager;
    private TabLayout mTabLayout;

    /**
     * Icon of the tab at position 3, kept so refresh can swap its image; the local tab3 inside
     * initTab shadows this field.
     */
    private ImageView tab3;
    private TextView tabNews;
    private TextView tabRevards;
    /**
     * True only when the first company has booking enabled and the network is available at the
     * moment initBooking runs.
     */
    private boolean booking = false;
    /**
     * Mobile shop URL of the first company; it keeps its previous value when no company rows are
     * read.
     */
    private String mecLink = "";


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initData(Bundle arguments) {
        // refresh uses tab3 and mAdapter, which mapViews assigns, so both must already be set when
        // this runs.
        refresh(mSettings.getCurrentVersion());
    }

    @Override
    protected void mapViews(View view) {
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.transparent));
        mPager = (NonSwipableViewPager) view.findViewById(R.id.pager);
        // initTab must run first: it sets booking and mecLink, and the adapter constructor in
        // initPager reads both.
        initTab();
        initPager();
    }

    @Override
    protected void initActions() {
    }

    /**
     * Tab positions are 0 card, 1 news, 2 rewards, 3 about/booking/shop and 4 more; positions 2
     * and 3 are used directly elsewhere in this class.
     */
    private void initTab() {
        initBooking();
        TabLayout.Tab tab1 = mTabLayout.newTab();
        tab1.setCustomView(R.layout.tab_card);
        mTabLayout.addTab(tab1);

        TabLayout.Tab tab2 = mTabLayout.newTab();
        tab2.setCustomView(initTabNews());
        mTabLayout.addTab(tab2);

        TabLayout.Tab tab25 = mTabLayout.newTab();
        tab25.setCustomView(initTabRewards());
        mTabLayout.addTab(tab25);


        TabLayout.Tab tab3 = mTabLayout.newTab();
        tab3.setCustomView(R.layout.tab_about);
        this.tab3 = (ImageView) tab3.getCustomView().findViewById(R.id.tab1);
        this.tab3.setImageResource(getImageResForTab3());
        mTabLayout.addTab(tab3);



        TabLayout.Tab tab4 = mTabLayout.newTab();
        tab4.setCustomView(R.layout.tab_more);
        mTabLayout.addTab(tab4);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    /**
     * Icon choice for position 3: a non-empty mecLink gives the shop icon, otherwise booking gives
     * the booking icon, otherwise the about icon; for example, an empty URL with booking true
     * shows the booking icon.
     */
    private int getImageResForTab3() {
        List<Company> lsList = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(mSettings.getCurrentVersion());
        if (lsList != null && !lsList.isEmpty()) {
            mecLink = lsList.get(0).getMecMobileUrl();
        }
        if ((mecLink != null) && (!mecLink.isEmpty())) {
            return R.drawable.selectable_tab_shop;
        } else {
            return booking?R.drawable.selectable_tab_bokking:R.drawable.selectable_tab_about;
        }

    }

    private void initBooking() {
        List<Company> lsList = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(mSettings.getCurrentVersion());
        if (lsList != null && !lsList.isEmpty()) {
            // When the list is null or empty, booking is not reassigned and keeps its last value.
            booking = lsList.get(0).getBooking() && isNetworkAvailable();
        }
    }


    private void initPager() {
        mAdapter = new ToolbarPageAdapter(getChildFragmentManager(), booking, mecLink);
        mPager.setAdapter(mAdapter);
        // Setting the limit to PAGE_COUNT keeps every page alive instead of recreating pages as
        // the user moves away.
        mPager.setOffscreenPageLimit(ToolbarPageAdapter.PAGE_COUNT);
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // Only the last selected position is recorded here, and the intro check waits until
        // scrolling goes idle, so it fires once per settled page change.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int mCurrentPosition;

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    showIntroDialog(mCurrentPosition);
            }
        });

        // Tab taps drive the pager, since the pager itself cannot be swiped.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("TAG", "reselected");
                // Tapping the already selected tab at position 3 posts a refresh event for the
                // shop page instead of changing pages.
                if (tab.getPosition() == 3) {
                    EventBus.getDefault().post(OnRefreshMecMobilePage.REFRESH);
                }
            }
        });

        showWelcomeDialog();
    }

    /**
     * While the intro is still pending, the welcome dialog starts it; otherwise the pending popups
     * are checked at once.
     */
    private void showWelcomeDialog() {
        if (mSettings.isShowIntro()) {
            showWelcomeDialogInternal();
        } else {
            openPopup(ShowPopupEvent.SHOW_POPUP_EVENT);
        }
    }

    private void showWelcomeDialogInternal() {
        WelcomeDialog.Builder builder = new WelcomeDialog.Builder();
        builder.setTargetFragment(this, 1).setCompanyText(getResources().getString(R.string.company_name));
        List<User> users = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(mSettings.getCurrentVersion());
        // Only the first user's first name is shown; with no users the dialog is built without a
        // name.
        if (!users.isEmpty()) {
            builder.setNameText(users.get(0).getFirstName());
        }
        DialogUtil.openIntroScreen(builder.build(), getActivity().getSupportFragmentManager());
    }

    /**
     * Each click dismisses the current dialog and builds the next step. With a qr_code_size of 200
     * px, sideOfRectangle is 100 and radius is 141. With a reward_item_size of 100 px, the cast
     * applies before the division, so radiusReward is 141 / 2 = 70.
     */
    @Override
    public void onNextClick(int nextValue, DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        IntroDialog.IntroDialogBuilder introDialogBuilder = new IntroDialog.IntroDialogBuilder();
        introDialogBuilder.setTargetFragment(this, 1);
        int sideOfRectangle = getResources().getDimensionPixelOffset(R.dimen.qr_code_size) / 2;
        int radius = (int) Math.sqrt(sideOfRectangle * sideOfRectangle + sideOfRectangle * sideOfRectangle);
        int sideOfRewardItemRect = getResources().getDimensionPixelSize(R.dimen.reward_item_size);
        int radiusReward = (int) Math.sqrt(sideOfRewardItemRect * sideOfRewardItemRect + sideOfRewardItemRect * sideOfRewardItemRect) / 2;
        switch (nextValue) {
            case INTRO_TWO:
                introDialogBuilder.addItem(R.string.next, R.string.intro_one, R.id.pointsLayout, radius, IntroDialog.GRAVITY_BOTTOM, IntroDialog.GRAVITY_TOP, 3
                        , 0, INTRO_THREE, true, true);

                DialogUtil.openIntroScreen(introDialogBuilder.build(), getActivity().getSupportFragmentManager());
                break;
            case INTRO_THREE:
                introDialogBuilder.addItem(R.string.next, R.string.intro_two, R.id.qrCode, radius, IntroDialog.GRAVITY_BOTTOM, IntroDialog.GRAVITY_TOP, 3
                        , 1, INTRO_FOUR, true, false);
                DialogUtil.openIntroScreen(introDialogBuilder.build(), getActivity().getSupportFragmentManager());
                break;
            case INTRO_FOUR:
                introDialogBuilder.addItem(R.string.lets_start, R.string.intro_three, R.id.tabRewards, radiusReward, IntroDialog.GRAVITY_BOTTOM, IntroDialog.GRAVITY_TOP, 3
                        , 2, INTRO_FIVE, true, false);
                DialogUtil.openIntroScreen(introDialogBuilder.build(), getActivity().getSupportFragmentManager());
                break;
            case INTRO_FIVE:
                // Moving to the rewards page makes the pager listener call showIntroDialog(2) once
                // scrolling settles, which continues into the reward intro.
                mPager.setCurrentItem(2, true);
                dialogFragment.dismiss();
                break;
            // The reward intro step leads here, ending the intro chain with the popup check.
            case INTRO_SIX:
                openPopup(null);
                break;
        }
    }

    @Override
    public void onCircleClick(int nextValue, DialogFragment dialogFragment) {
        // The highlighted circle acts only on the last step, doing what its Next button does.
        if (nextValue == INTRO_FIVE) {
            dialogFragment.dismiss();
            mPager.setCurrentItem(2, true);
        }
    }

    @Override
    public void onSkipClick(int nextValue, DialogFragment dialogFragment) {
        // Skipping clears the intro flag, so neither the welcome dialog nor the reward intro
        // appears again.
        mSettings.setShowIntro(false);
        mSettings.save();
        dialogFragment.dismiss();
    }

    private void showIntroDialog(int position) {
        switch (position) {
            case 2:
                // The flag is cleared and saved before the dialog opens, so the reward intro runs
                // at most once even if page 2 settles again.
                if (mSettings.isShowIntro()) {
                    mSettings.setShowIntro(false);
                    mSettings.save();
                    showRewardIntro();
                }
                break;
            default:
                break;
        }
    }

    private void showRewardIntro() {
        // Queued on the main looper instead of run inline, so the dialog opens after the current
        // page-change callback returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showRewardIntroInternal();
            }
        });

    }

    /**
     * The reward intro is shown when a welcome reward id is stored and either that reward exists
     * or any reward exists for the current version; for example, if id 7 is not found but the
     * reward list has rows, it is still shown. Unlike openPopup, an id of 0 counts as stored here.
     * Otherwise the popup check runs directly.
     */
    private void showRewardIntroInternal() {
        boolean isExist = false;
        Integer id = mSettings.getWelcomeReward();
        if (id != null) {
            Reward reward = DaoServiceFactory.getInstance().getService(RewardDBService.class).findRewardByID(String.valueOf(id));
            if (reward == null) {
                if (!DaoServiceFactory.getInstance().getService(RewardDBService.class).readAll(mSettings.getCurrentVersion()).isEmpty()) {
                    isExist = true;
                }
            } else {
                isExist = true;
            }
        }

        if (isExist) {
            IntroDialog.IntroDialogBuilder introDialogBuilder = new IntroDialog.IntroDialogBuilder();
            int sideOfRectangle = getResources().getDimensionPixelOffset(R.dimen.qr_code_size) / 2;
            int radius = (int) Math.sqrt(sideOfRectangle * sideOfRectangle + sideOfRectangle * sideOfRectangle);
            introDialogBuilder.setTargetFragment(this, 1);
            introDialogBuilder.addItem(R.string.got_it, R.string.intro_four, R.id.rewardPoints, radius, IntroDialog.GRAVITY_NONE, IntroDialog.GRAVITY_TOP, 1
                    , 0, INTRO_SIX, false, false);
            DialogUtil.openIntroScreen(introDialogBuilder.build(), getActivity().getSupportFragmentManager());
        } else {
            openPopup(null);
        }
    }

    private View initTabNews() {
        // Inflated without a parent because the view is handed to the tab as its custom view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_news, null);
        tabNews = (TextView) view.findViewById(R.id.txtCount);
        // The count badge stays hidden until a count event with a value above zero arrives.
        tabNews.setVisibility(View.GONE);
        return view;
    }

    private View initTabRewards() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_rewards, null);
        tabRevards = (TextView) view.findViewById(R.id.txtCount);
        tabRevards.setVisibility(View.GONE);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsCountEvent event) {
        // The text is always updated, but the badge is only visible for counts above zero.
        tabNews.setText(String.valueOf(event.getCount()));
        tabNews.setVisibility(event.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RewardsCountEvent event) {
        tabRevards.setText(String.valueOf(event.getCount()));
        tabRevards.setVisibility(event.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        // Unlike in LoginWithEmailFragment, the name is the same for every instance.
        return getPopBakStackTag();
    }

    public static String getGlobalTag() {
        return MainFragment.class.getName();
    }

    @Override
    public boolean refresh(long version) {
        initBooking();
        tab3.setImageResource(getImageResForTab3());
        if (mAdapter.isBooking() != booking) {
            mAdapter.setBooking(booking);
            mPager.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateViewPagerEvent event) {
        // Events that arrive before the pager exists are dropped.
        if (mPager != null) {
            refresh(mSettings.getCurrentVersion());
            mPager.setCurrentItem(event.getPage(), false);
        }
    }

    /**
     * Nothing is shown while the intro is pending. After all notifications are cancelled, a stored
     * welcome reward is shown first and its id is reset to 0 so it appears once. Then the last
     * push, stored as JSON, is parsed into a LastObject and its id is looked up first as a reward,
     * then as news. If a welcome reward was shown, the push is skipped but kept for a later call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openPopup(ShowPopupEvent showPopupEvent) {
        if (!mSettings.isShowIntro()) {
            clearPush();
            boolean isExist = false;
            Integer id = mSettings.getWelcomeReward();
            if (id != null && id != 0) {
                Reward reward = DaoServiceFactory.getInstance().getService(RewardDBService.class).findRewardByID(String.valueOf(id));
                if (reward != null) {
                    showRewardDialog(reward);
                    isExist = true;
                    mSettings.setWelcomeReward(0);
                    mSettings.save();
                }
            }
            if (mSettings.getLastPush().isEmpty()) {
                return;
            } else {
                try {
                    LastObject lastObject = new Gson().fromJson(mSettings.getLastPush(), LastObject.class);
                    if (lastObject == null) {
                        return;
                    } else {
                        // Rewards are searched before news, so an id that matches both shows the
                        // reward.
                        if (!isExist && searchReward(lastObject.getId())) {
                            return;
                        }
                        if (!isExist && searchNews(lastObject.getId())) {
                            return;
                        }

                    }
                } catch (Exception e) {
                    Log.e(MainFragment.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Removes every notification this app is currently showing.
     */
    private void clearPush() {
        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * When a match is found, lastPush is cleared so the same push is not shown again.
     */
    private boolean searchNews(Integer id) {
        News news = DaoServiceFactory.getInstance().getService(NewsDBService.class).findNewsByID(String.valueOf(id));
        if (news == null) {
            return false;
        } else {
            showNewsDialog(news);
            mSettings.setLastPush("");
            mSettings.save();
            return true;
        }
    }

    private boolean searchReward(Integer id) {
        Reward reward = DaoServiceFactory.getInstance().getService(RewardDBService.class).findRewardByID(String.valueOf(id));
        if (reward == null) {
            return false;
        } else {
            showRewardDialog(reward);
            mSettings.setLastPush("");
            mSettings.save();
            return true;
        }
    }

    /**
     * Closes any dialog registered under the tag PUSH_DIALOG_TAG, so a new reward or news dialog
     * does not open on top of an older one.
     */
    private void dismissPushDialogs(){
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("PUSH_DIALOG_TAG");

        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }

    }

    /**
     * Copies the reward into a LangData under the key "payload", with the reward's mId under
     * "ID_TAG"; a null validFor becomes an empty string.
     */
    private void showRewardDialog(Reward reward) {
        dismissPushDialogs();
        Bundle bundle = new Bundle();
        LangData langData = new LangData();
        langData.setImageUrl(reward.getImageUrl());
        langData.setTitle(reward.getTitle());
        langData.setPoints(reward.getRequiredPoints());
        langData.setValidFor(reward.getValidFor() != null ? reward.getValidFor() : "");
        bundle.putSerializable("payload", langData);
        bundle.putString("ID_TAG", reward.getMId().toString());
        DialogUtil.openRewardDialog(bundle, getActivity().getSupportFragmentManager());
    }

    /**
     * Same bundle layout as showRewardDialog, but it carries the news text instead of points and
     * validity.
     */
    private void showNewsDialog(News news) {
        dismissPushDialogs();
        Bundle bundle = new Bundle();
        LangData langData = new LangData();
        langData.setImageUrl(news.getImageUrl());
        langData.setTitle(news.getTitle());
        langData.setText(news.getText());
        bundle.putSerializable("payload", langData);
        bundle.putString("ID_TAG", news.getMId().toString());
        DialogUtil.openNewsDialog(bundle, getActivity().getSupportFragmentManager());
    }
}
