/*
 * Base for pull-to-refresh screens, where a swipe asks the hosting MainActivity to start an
 * update. onClick only applies the shared debounce and handles no view ids. The layout id 0 and
 * the empty initData and mapViews hooks leave the layout and view lookup to subclasses that
 * override them.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;

public class BaseRNFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Protected so that subclasses which override onClick can read and update the same debounce
     * timestamp.
     */
    protected long mLastClickTime = 0;

    @Override
    protected int getLayoutResourceId() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void mapViews(View rootView) {

    }

    @Override
    protected void initActions() {
        initRefresh();
    }

    protected void initRefresh(){
        // mRefresh is inherited and must already be assigned when initActions runs, or this throws
        // NullPointerException. The cast requires the host to be MainActivity.
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MainActivity) getActivity()).startUpdate();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources()
                .getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        // Only records the accepted click time; no view is acted on here.
        mLastClickTime = SystemClock.elapsedRealtime();

    }

    @Override
    public String getPopBakStackTag() {
        // Uses the simple class name, without a hash, so all instances share this pop tag.
        return BaseRNFragment.class.getSimpleName();
    }

    @Override
    public String getFragmentName() {
        return BaseRNFragment.class.getSimpleName() + hashCode();
    }
}
