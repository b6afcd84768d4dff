/*
 * Base MVP activity that inflates the layout, binds views and then runs the subclass setup hooks
 * in a fixed order. It also starts the first screen only on a fresh launch and offers helpers that
 * add or replace fragments in the content container. Each fragment is created through
 * createFragment and tagged with its class name plus a caller tag. That tag also names its back
 * stack entry, so back handling and onResumeFragments can find the top entry's fragment and notify
 * it.
 */
package org.soldalio.base.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import org.soldalio.base.R;
import org.soldalio.base.fragment.BaseFragmentNavigationInterface;
import org.soldalio.base.fragment.BaseMvpLceFragment;
import org.soldalio.base.util.LocaleHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P> {
    /**
     * True only when onCreate ran without saved state, so startNewTask runs only on a fresh launch
     * and not after recreation.
     */
    private boolean mNewTask;

    /**
     * Order follows setCustomAnimations: enter, exit, pop enter, pop exit.
     */
    int[] defaultAnimations = new int[]{R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right};

    protected abstract int getLayout();

    protected abstract void injects();

    protected abstract void initToolbar();

    protected abstract void initDrawerLayout();

    protected abstract void initWindow();

    protected abstract int getContentId();

    protected abstract int getPushContainerId();

    protected abstract View getStatusBarView();

    protected abstract void startNewTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before ButterKnife.bind, which looks up views in the inflated layout.
        setContentView(getLayout());
        ButterKnife.bind(this);

        initToolbar();
        initDrawerLayout();
        initWindow();
        injects();

        mNewTask = savedInstanceState == null;
        loadData();
    }

    protected void loadData() {
        startScreen();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied first and that context is then wrapped for Calligraphy fonts.
        super.attachBaseContext(
                CalligraphyContextWrapper.wrap(LocaleHelper.onAttach(newBase)));
    }

    public void setStatusBarColor(@ColorInt int color) {
        if (getStatusBarView() != null) {
            getStatusBarView().setBackgroundColor(color);
        }
    }

    protected void startScreen() {
        if (mNewTask) {
            startNewTask();
        }
    }

    public void openFragment(Class<? extends Fragment> clazz, boolean addToStack, Bundle args) {
        openFragment(clazz, addToStack, args, true);
    }

    public void openFragment(Class<? extends Fragment> clazz, boolean addToStack, Bundle args, String tag) {
        openFragment(clazz, addToStack, args, true, defaultAnimations, tag);
    }

    /**
     * Empty tag: the entry name is just the class name, so two instances of one class share it.
     */
    public void openFragment(Class<? extends Fragment> clazz, boolean addToStack, Bundle args, boolean animate) {
        openFragment(clazz, addToStack, args, animate, defaultAnimations, "");
    }

    public void openFragment(Class<? extends Fragment> clazz, boolean addToStack, Bundle args,
                             boolean animate, int[] animations, String tag) {
        openFragment(getContentId(), clazz, addToStack, args, animate, animations, tag);
    }

    /**
     * Adds rather than replaces, so the previous fragment stays in the container under the new
     * one. When animate is true, animations needs at least four entries. Any failure, including
     * fragment instantiation, is logged and the transaction is skipped.
     */
    public void openFragment(int id, Class<? extends Fragment> clazz, boolean addToStack, Bundle args,
                             boolean animate, int[] animations, String tag) {
        try {

            Fragment fragment = createFragment(clazz, args, tag);
            // Fragment tag and back stack name are the same string, which onBackPressed and
            // onResumeFragments rely on to find the top fragment by tag.
            String backStackName = clazz.getName() + tag;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            if (animate)
                fragmentTransaction.setCustomAnimations(
                        animations[0], animations[1], animations[2], animations[3]);
            fragmentTransaction.add(id, fragment, backStackName);
            if (addToStack) {
                fragmentTransaction.addToBackStack(backStackName);
            }
            fragmentTransaction.commit();
        } catch (Exception ex) {
            Log.e(this.getClass().getName(),
                    Log.getStackTraceString(ex));
        }
    }

    public void openFragmentWithTransitions(Class<? extends BaseMvpLceFragment> fragmentClass, Bundle args,
                                            String tag, View... shared) {
        try {

            Fragment oldFragment = getSupportFragmentManager().findFragmentById(getContentId());

            Fragment fragment = createFragment(fragmentClass, args, tag);

            // Transitions are set only on API 21 and above; on older versions the replace still
            // happens without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (oldFragment != null) {
                    oldFragment.setSharedElementReturnTransition(TransitionInflater.from(BaseActivity.this)
                            .inflateTransition(android.R.transition.move));
                    oldFragment.setExitTransition(TransitionInflater.from(BaseActivity.this)
                            .inflateTransition(android.R.transition.move));
                }
                fragment.setSharedElementEnterTransition(TransitionInflater.from(BaseActivity.this)
                        .inflateTransition(android.R.transition.move));
                fragment.setEnterTransition(TransitionInflater.from(BaseActivity.this).inflateTransition(android.R.transition.move));
            }

            String backStackName = fragmentClass.getName() + tag;

            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();

            for (View view : shared) {
                // Each shared view needs a transition name for the pairing to match a view in the
                // new fragment.
                fragmentTransaction.addSharedElement(view, ViewCompat.getTransitionName(view));
            }

            // Always put on the back stack, so back returns to the replaced fragment.
            fragmentTransaction.addToBackStack(backStackName);
            fragmentTransaction.replace(getContentId(), fragment, backStackName);
            fragmentTransaction.commit();
        } catch (Exception ex) {
            Log.e(this.getClass().getName(),
                    Log.getStackTraceString(ex));
        }
    }

    public void replaceFragment(Class<? extends Fragment> clazz, boolean addToStack, Bundle args,
                                boolean animate, String tag) {
        try {
            Fragment fragment = createFragment(clazz, args, tag);
            String backStackName = clazz.getName() + tag;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();

            fragmentTransaction.replace(getContentId(), fragment, backStackName);
            if (addToStack) {
                fragmentTransaction.addToBackStack(backStackName);
            }
            // Allows the commit after state has been saved, at the cost of possibly losing this
            // change on restore.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.e(this.getClass().getName(),
                    Log.getStackTraceString(ex));
        }
    }

    /**
     * removes all previous fragments from backstack
     */
    public void openRootFragment(Class<? extends Fragment> clazz, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        // Pops synchronously, one entry per call, so the loop ends once the count reaches 0 before
        // the new fragment is committed.
        while (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }

        // The root is put on the back stack too, so back from it takes the branch with entries
        // rather than finishing.
        replaceFragment(clazz, true, args, false, "");
    }

    public void closeFragment() {
        // Calls the framework back handling directly, skipping the override below.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With entries, the current fragment gets onClose and the top entry's fragment gets
        // onResumeFromBackStack; with none, the activity finishes.
        if (fm.getBackStackEntryCount() > 0) {
            Fragment fragment = fm
                    .findFragmentById(getContentId());

            if (fragment != null && fragment instanceof BaseFragmentNavigationInterface) {
                ((BaseFragmentNavigationInterface) fragment).onClose();
            }

            // The count is read again because onClose may have changed the back stack.
            int count = fm.getBackStackEntryCount();
            if (count <= 0)
                return;
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
            fragment = fm.findFragmentByTag(entry.getName());
            if (fragment != null && fragment instanceof BaseFragmentNavigationInterface) {
                ((BaseFragmentNavigationInterface) fragment).onResumeFromBackStack();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        // Nothing to notify when no fragment is on the back stack.
        if (count == 0)
            return;
        FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
        Fragment fragment = fm.findFragmentByTag(entry.getName());
        if (fragment instanceof BaseMvpLceFragment) {
            ((BaseFragmentNavigationInterface) fragment).onResumeFromBackStack();
        }
    }

    protected Fragment createFragment(Class<? extends Fragment> clazz, Bundle args,
                                      String tag) throws Exception {
        // newInstance needs a public no-argument constructor; a failure is thrown to the calling
        // helper, which logs it.
        Fragment fragment = clazz.newInstance();
        if (args == null) {
            args = new Bundle();
        }
        // Stores the same name used as tag and back stack entry, so the fragment can read it.
        args.putString("THIS_FRAGMENT_NAME", clazz.getName() + tag);
        fragment.setHasOptionsMenu(true);
        fragment.setArguments(args);
        return fragment;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; 0 is returned when it is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width in pixels of the default display.
        return displayMetrics.widthPixels;
    }
}
