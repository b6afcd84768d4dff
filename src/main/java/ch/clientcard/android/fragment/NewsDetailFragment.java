/*
 * Shows one news item, looked up by the server id passed in the fragment arguments under "ID_TAG".
 * update reads the item for the given data version, sizes the header to the item's aspect ratio,
 * loads the image asynchronously, and fills the title, the HTML body and a reformatted creation
 * date. Links in the body are rewired so that a tap opens BrowsersFragment inside the app through
 * openUrl, not the default link handling. initData and refresh both go through update, so a change
 * of data version redraws the same item.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.News;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.NewsDBService;
import ch.clientcard.android.utils.AsyncImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsDetailFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout mTopWrapper;
    private ProgressBar mProgressBar;
    private TextView newsTitle;
    private ImageView mNnewsImage;

    private TextView mNewsShortDescription;
    private TextView mNewsTime;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_news_detail;
    }

    @Override
    protected void mapViews(View view) {
        newsTitle = view.findViewById(R.id.newsTitle);

        mTopWrapper = view.findViewById(R.id.topWrapper);
        mNnewsImage = view.findViewById(R.id.newsImage);
        mProgressBar = view.findViewById(R.id.progressBar);

        mNewsShortDescription = view.findViewById(R.id.newsShortDescription);
        mNewsTime = view.findViewById(R.id.newsTime);
    }


    @Override
    protected void initActions() {

    }

    @Override
    protected void initData(Bundle bundle) {
        update(mSettings.getCurrentVersion());
    }

    @Override
    public boolean refresh(long version) {
        return update(version);
    }

    /**
     * Returns false without touching any view when no item matches, so refresh callers know
     * nothing was shown. A missing "ID_TAG" argument becomes -1.
     */
    private boolean update(long version) {
        Integer id = getArguments().getInt("ID_TAG", -1);

        NewsDBService newsDBService = DaoServiceFactory.getInstance().getService(NewsDBService.class);
        List<News> newsList = newsDBService.readByServerId(version, id);

        if (newsList.isEmpty()) {
            return false;
        }

        News news = newsList.get(0);


        setTitle(getResources().getString(R.string.news));
        // The header is resized only when a ratio is stored; the image load below receives the
        // same ratio, which may be null.
        if (news.getAspectRatio() != null) {
            setLayoutParams(mTopWrapper, news.getAspectRatio());
        }
        if (news.getImageUrl() != null && !news.getImageUrl().isEmpty()) {

            AsyncImageLoader.getInstance(getContext()).loadImage(news.getImageUrl(), mNnewsImage, mProgressBar, news.getAspectRatio());
        }

        newsTitle.setText(news.getTitle() == null ? "" : news.getTitle());
        setTextViewHTML(mNewsShortDescription, news.getText());

        // Converts the stored "yyyy-MM-dd HH:mm:ss" text to day/month/year and drops the time.
        // Unparsable text hides the view with INVISIBLE, so its layout space is kept.
        try {
            SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date correctDate = oldFormat.parse(news.getDateCreated());

            SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            mNewsTime.setText(newFormat.format(correctDate));
            mNewsTime.setVisibility(View.VISIBLE);
        } catch (ParseException ex) {
            Log.e(NewsDetailFragment.class.getSimpleName(), ex.getMessage(), ex);
            mNewsTime.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Ignores a click that arrives within the configured double-click window after the last
        // accepted one; the time of each accepted click is recorded for the next comparison.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < getContext().getResources().getInteger(R.integer.double_click_prevent_duration)) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

    }

    /**
     * Elapsed-realtime stamp of the last accepted click, starting at 0.
     */
    private long mLastClickTime = 0;


    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        // Appending the instance hash gives each instance its own name, while getPopBakStackTag
        // returns the class name shared by all instances.
        return NewsDetailFragment.class.getName() + this.hashCode();
    }

    public static String getGlobalTag() {
        return NewsDetailFragment.class.getName();
    }


    /**
     * Opens the in-app browser fragment with the link under "url"; the host activity must be a
     * BaseActivity for the cast to succeed.
     */
    private void openUrl(final String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        ((BaseActivity) getActivity()).openFragment(BrowsersFragment.class, true, bundle);
    }


    /**
     * Null HTML clears the view. Line breaks are deleted before parsing rather than turned into
     * spaces. Every URLSpan in the parsed result is then swapped for a clickable span by
     * makeLinkClickable, and LinkMovementMethod is what makes those spans react to taps.
     */
    protected void setTextViewHTML(TextView textView, String html) {
        if (html == null) {
            textView.setText("");
        } else {
            html = html.replaceAll("(\r\n|\r|\n|\n\r)", "");
            CharSequence sequence = Html.fromHtml(html);
            SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
            URLSpan[] urlsArray = builder.getSpans(0, sequence.length(), URLSpan.class);
            for (final URLSpan span : urlsArray) {
                makeLinkClickable(builder, span);
            }

            textView.setText(builder);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    /**
     * Replaces the span with a ClickableSpan over the same range and with the same flags. The link
     * text keeps its extent, while a tap calls openUrl with the original URL instead of running
     * the platform's own link action.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                openUrl(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
}
