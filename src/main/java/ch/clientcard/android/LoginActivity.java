/*
 * Hosts the login screen: a new task opens LoginFragment as the root fragment in the
 * activity_login layout, no fragments are restored, and push events are received but ignored.
 */
package ch.clientcard.android;

import android.os.Bundle;

import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.events.PushEvent;
import ch.clientcard.android.fragment.LoginFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity for displaying Login fragment
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void startNewTask() {
        // No argument bundle is passed, so the fragment starts with null arguments.
        openRootFragment(LoginFragment.class, null);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login;
    }

//    login as root fragment of the activity
    @Override
    protected void restoreFragments() {}


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushEvent event) {
//        do nothing on login screen
    }

}
