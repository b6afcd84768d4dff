package ch.clientcard.android;

import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.events.PushEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shown instead of the app when the server reports a newer app version: it only tells the user to
 * update.
 */
public class BlockActivity extends BaseActivity {

    /**
     * The whole screen is this static layout, which holds the update message.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_block;
    }

    // The message is in the layout; there is no fragment to open.
    @Override
    protected void startNewTask() {}

    /**
     * Nothing to bring back after recreation, since this screen never adds a fragment.
     */
    @Override
    protected void restoreFragments() {}

    /**
     * Pushes are consumed here without action: an outdated app syncs nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushEvent event) {
    }
}
