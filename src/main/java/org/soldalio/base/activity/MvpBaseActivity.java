/*
 * Base MVP activity whose layout has a toolbar and a drawer opening from the end edge. onCreate
 * inflates the layout, binds views and sets the toolbar as action bar with a drawer toggle. The
 * menu action and back key open or close that drawer.
 */
package org.soldalio.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import org.soldalio.base.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class MvpBaseActivity<V extends MvpView, P extends MvpPresenter<V>>
        extends MvpActivity<V, P>{

    @Override
    protected void attachBaseContext(Context newBase) {
        // Only the font wrapper is applied here; no locale helper is used.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public abstract Toolbar getToolbar();

    public abstract DrawerLayout getDrawerLayout();

    public abstract int getLayoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass getters for toolbar and drawer return bound views, so they are valid only after
        // this and the bind.
        setContentView(getLayoutResourceId());
        ButterKnife.bind(this);
        initDrawer();
    }

    protected void initDrawer() {
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);


        // The toggle gets no toolbar, so it adds no navigation icon; it is used as the drawer
        // listener and synced to the drawer's current state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, getDrawerLayout(), /* DrawerLayout object */
                null,
                R.string.navigation_drawer_open, /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close /* "close drawer" description for accessibility */
        );
        getDrawerLayout().setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    public void onMenuClick() {
        if (getDrawerLayout().isDrawerOpen(Gravity.END)) {
            getDrawerLayout().closeDrawer(Gravity.END);
        } else {
            getDrawerLayout().openDrawer(Gravity.END);
        }
    }

    @Override
    public void onBackPressed() {
        if (getDrawerLayout().isDrawerOpen(Gravity.END)) {
            getDrawerLayout().closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }
}
