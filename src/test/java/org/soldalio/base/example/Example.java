package org.soldalio.base.example;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.hannesdorfmann.mosby3.mvp.lce.MvpLceView;

import org.soldalio.base.R;
import org.soldalio.base.activity.BaseActivity;
import org.soldalio.base.activity.MvpBaseActivity;
import org.soldalio.base.adapter.BaseDivisibleHolder;
import org.soldalio.base.adapter.BaseDivisibleModel;
import org.soldalio.base.fragment.BaseMvpFragment;
import org.soldalio.base.fragment.BaseMvpLceFragment;
import org.soldalio.base.fragment.view.BaseView;

/** The smallest callers of org.soldalio.base: each job's base class with what it needs. */
public class Example {

    /**
     * Builds the arguments that Example.Fragment reads under the key "text" in initData and
     * onResumeFromBackStack; a fragment opened without them would fail there on null arguments.
     */
    static Bundle text(String text) {
        Bundle args = new Bundle();
        args.putString("text", text);
        return args;
    }

    /** The presenter of every example view; loads the LCE fragment's data. */
    public static class Presenter<V extends MvpView> implements MvpPresenter<V> {
        /**
         * Keeps no reference to its view: attach and detach do nothing, so load works only on the
         * view it is given.
         */
        public void attachView(V view) { }

        public void detachView(boolean retainInstance) { }

        public void detachView() { }

        public void destroy() { }

        /**
         * Runs synchronously, so the LCE fragment has its data and shows its content before
         * initData returns.
         */
        void load(MvpLceView<String> lce) {
            lce.showLoading(false);
            lce.setData("Loaded by the presenter");
            lce.showContent();
        }
    }

    /** An MVP activity with fragment navigation; its root fragment shows "root". */
    public static class Activity extends BaseActivity<MvpView, Presenter<MvpView>> {
        public Presenter<MvpView> createPresenter() { return new Presenter<>(); }

        protected int getLayout() { return R.layout.example_activity; }

        protected int getContentId() { return R.id.example_content; }

        /**
         * The root fragment's text is "root", so after going back to it the tests expect "back to
         * root".
         */
        protected void startNewTask() { openRootFragment(Fragment.class, text("root")); }

        protected void injects() { }

        protected void initToolbar() { }

        protected void initDrawerLayout() { }

        protected void initWindow() { }

        protected int getPushContainerId() { return 0; }

        protected View getStatusBarView() { return null; }
    }

    /** A drawer activity: its menu opens and closes the end drawer. */
    public static class DrawerActivity extends MvpBaseActivity<MvpView, Presenter<MvpView>> {
        public Presenter<MvpView> createPresenter() { return new Presenter<>(); }

        /**
         * Looked up again on every call; gives null if example_drawer has no view with this id.
         */
        public Toolbar getToolbar() { return findViewById(R.id.example_toolbar); }

        public DrawerLayout getDrawerLayout() { return findViewById(R.id.example_drawer); }

        public int getLayoutResourceId() { return R.layout.example_drawer; }
    }

    /**
     * An MVP fragment showing its "text" argument, and "back to" it when shown again from the back
     * stack; it asks for the keyboard when it opens.
     */
    public static class Fragment extends BaseMvpFragment<BaseView, Presenter<BaseView>> {
        public Presenter<BaseView> createPresenter() { return new Presenter<>(); }

        public int getLayoutResourceId() { return R.layout.example_text; }

        public void injects() { }

        public void initStatusBar() { }

        public void initToolbar() { }

        /**
         * The root view of example_text must be a TextView, and the fragment must be opened with
         * text(...) arguments.
         */
        public void initData() {
            ((TextView) mContentView).setText(getArguments().getString("text"));
            showSoftKeyboard(mContentView);
        }

        /**
         * Tests tell a resumed fragment from a new one by this "back to " prefix.
         */
        public void onResumeFromBackStack() { ((TextView) mContentView).setText("back to " + getArguments().getString("text")); }
    }

    /** An LCE fragment whose presenter loads its text. */
    public static class LceFragment extends BaseMvpLceFragment<TextView, String, MvpLceView<String>, Presenter<MvpLceView<String>>> {
        public Presenter<MvpLceView<String>> createPresenter() { return new Presenter<>(); }

        public int getLayoutResourceId() { return R.layout.example_lce; }

        public void injects() { }

        public void initData() { loadData(false); }

        /**
         * contentView is the TextView named by the first type parameter.
         */
        public void setData(String data) { contentView.setText(data); }

        /**
         * pullToRefresh is ignored; every load goes through the presenter the same way.
         */
        public void loadData(boolean pullToRefresh) { presenter.load(this); }
    }

    /** A recycler row's model: its text and divider flags. */
    public static class Model extends BaseDivisibleModel<String> {
        public Model(String text, boolean top, boolean bottom) {
            super(text);
            setHasTopDivider(top);
            setHasBottomDivider(bottom);
        }

        /**
         * The adapter uses this layout id to choose the holder class, so it must match the id
         * passed to registerType.
         */
        public int getType() { return R.layout.example_text; }

        String text() { return mModel; }
    }

    /** A recycler row's holder, created by the adapter for the model's type. */
    public static class Holder extends BaseDivisibleHolder<Model> {
        public Holder(View view, Context context) { super(view, context); }

        public void setModel(Model model, int position) {
            // The base class gets the model and position before the text is set; itemView must be
            // a TextView.
            super.setModel(model, position);
            ((TextView) itemView).setText(model.text());
        }
    }
}
