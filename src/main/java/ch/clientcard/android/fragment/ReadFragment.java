/*
 * Shows one reward's notes as HTML with tappable links, using the reward id from the "ID_TAG"
 * argument and a data version. initData settles the version and calls update, which reads the
 * reward and fills the title and body; refresh runs update again for a new version. Filling the
 * text raises mTextUpdated, and the layout listener, attached only between onResume and onPause,
 * uses that flag for one pass that stretches the content to the scroll view's height. Tapped links
 * open BrowsersFragment through the host BaseActivity, and the done button goes back behind a
 * double-tap guard.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.RewardDBService;

import java.util.List;

public class ReadFragment extends BaseFragment implements View.OnClickListener {
	protected TextView mTextContent;
	private View mDone;
	private TextView mTitleText;
	private View mContentWrapper;
	/**
	 * -1 means no reward id is known, and update then returns false without touching any view.
	 */
	private Integer mId = -1;
	private long mVersion;
	private long mLastClickTime = 0;
	private View mTextContentWrapper;
	private ScrollView mScroll;
	/**
	 * Set by update and cleared after one resize pass, so later layout passes leave the heights
	 * alone.
	 */
	private boolean mTextUpdated = false;

	@Override
	protected void initData(final Bundle savedInstanceState) {
		// The default comes from settings, then saved state, then arguments, with arguments read
		// last so they win: saved 5 and argument 7 give 7, and with no argument the saved 5 stays.
		mVersion = mSettings.getCurrentVersion();
		if (savedInstanceState != null) {
			mVersion = savedInstanceState.getLong("VERSION", mVersion);
		}
		mVersion = getArguments().getLong("VERSION", mVersion);
		update(savedInstanceState, mVersion);
	}

	@Override
	public void initToolbar(final View view) {
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		if (mToolbar == null) {
		}
	}

	protected boolean update(final Bundle savedInstanceState, final long version) {
		List<Reward> rewards;

		if (savedInstanceState != null) {
			mId = savedInstanceState.getInt("ID_TAG", -1);
		}
		// Same order as the version: an "ID_TAG" argument overrides the saved id.
		mId = getArguments().getInt("ID_TAG", mId);

		if (mId == -1) {
			return false;
		}

		// Only the first row matches; an empty result leaves the views as they were and returns
		// false.
		rewards = DaoServiceFactory.getInstance().getService(RewardDBService.class).readAll(version, mId);
		if (rewards.isEmpty()) {
			return false;
		}

		final Reward reward = rewards.get(0);

		mTitleText.setText(getResources().getString(R.string.info));
		// Raised together with the new text so the next global layout pass resizes the wrappers
		// around it.
		mTextUpdated = true;
		setTextViewHTML(mTextContent, reward.getNotes());
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Added here and removed in onPause, so the listener only runs while the fragment is
		// resumed.
		mScroll.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	@Override
	public void onPause() {
		mScroll.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		super.onPause();
	}

	// Stretches the content to fill the scroll view once new text has been laid out
	ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (!mTextUpdated) {
				return;
			}
			ViewGroup.LayoutParams contentWrapperParams = mContentWrapper.getLayoutParams();
			ViewGroup.LayoutParams textContentWrapperParams = mTextContentWrapper.getLayoutParams();
			int scrollHeight = mScroll.getHeight();
			// The content only grows, never shrinks. The text wrapper gets the scroll height minus
			// two outer margins, the corner radius and the wave height: with a scroll of 1000,
			// margin 16, radius 20 and wave 40 it becomes 1000 - 32 - 20 - 40 = 908.
			if (mContentWrapper.getHeight() < scrollHeight) {
				contentWrapperParams.height = scrollHeight;
				textContentWrapperParams.height =
					(int) (scrollHeight - getResources().getDimension(R.dimen.passport_text_margin_out) * 2 - getResources()
						.getDimension(R.dimen.reward_corner_radius) - getResources().getDimension(R.dimen.wave_layout_height));
			}
			// Cleared before requestLayout, so the layout pass these calls start returns at the
			// flag check instead of resizing again.
			mTextUpdated = false;
			mContentWrapper.setLayoutParams(contentWrapperParams);
			mContentWrapper.invalidate();
			mContentWrapper.requestLayout();
			mTextContentWrapper.setLayoutParams(textContentWrapperParams);
			mTextContentWrapper.invalidate();
			mTextContentWrapper.requestLayout();
			mScroll.invalidate();
			mScroll.requestLayout();
		}
	};

	protected void setTextViewHTML(final TextView text, String html) {
		// Html.fromHtml treats raw line breaks as plain whitespace, so they become <br> first;
		// "\r\n" is tried first, so a CRLF pair gives one break, not two.
		CharSequence sequence = Html.fromHtml(html.replaceAll("(\r\n|\r|\n|\n\r)", "<br>"));
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
		// Every URLSpan from the parsed HTML is swapped for a ClickableSpan.
		for (final URLSpan span : urls) {
			makeLinkClickable(strBuilder, span);
		}
		text.setText(strBuilder);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
		text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Keeps the URLSpan's start, end and flags on the new span, then removes the URLSpan so a tap
	 * runs only openUrl and not the span's default action.
	 */
	protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(final View view) {
				openUrl(span.getURL());
			}
		};
		strBuilder.setSpan(clickable, start, end, flags);
		strBuilder.removeSpan(span);
	}

	private void openUrl(String url) {
		Bundle arguments = new Bundle();
		// The target fragment gets the link under the "url" key.
		arguments.putString("url", url);
		((BaseActivity) getActivity()).openFragment(BrowsersFragment.class, true, arguments);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// initData and update read these keys back, behind any fragment arguments.
		outState.putInt("ID_TAG", mId);
		outState.putLong("VERSION", mVersion);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_read;
	}

	@Override
	protected void mapViews(View view) {
		mTextContent = (TextView) view.findViewById(R.id.textContent);
		mDone = view.findViewById(R.id.doneBtn);
		mTitleText = (TextView) view.findViewById(R.id.titleText);
		mContentWrapper = view.findViewById(R.id.contentWrapper);
		mScroll = (ScrollView) view.findViewById(R.id.scroll);
		mTextContentWrapper = view.findViewById(R.id.textContentWrapper);
	}

	@Override
	public String getPopBakStackTag() {
		return getGlobalTag();
	}

	@Override
	public String getFragmentName() {
		// The hash code makes each instance's name distinct, while getGlobalTag gives one shared
		// tag for back-stack popping.
		return ReadFragment.class.getName() + hashCode();
	}

	public static String getGlobalTag() {
		return ReadFragment.class.getName();
	}

	@Override
	public boolean refresh(final long version) {
		return update(null, version);
	}

	@Override
	protected void initActions() {
		mDone.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.doneBtn:
				// Taps within double_click_prevent_duration ms of the last accepted tap are
				// ignored; only accepted taps move mLastClickTime.
				if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources()
					.getInteger(R.integer.double_click_prevent_duration)) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				getActivity().onBackPressed();
				break;
		}
	}
}
