/*
 * Binds one news item: title, HTML short text, an image sized from screen width and aspect ratio,
 * a location summary, the creation date and an unread marker. The row and the location line each
 * have their own debounced click handler. The row handler calls the model's listener. The location
 * handler collects location ids from the bound news and opens them through the main activity. The
 * company's location count, fixed at construction, decides both the summary wording and which ids
 * are sent.
 */
package ch.clientcard.android.adapter.news;

import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import org.soldalio.base.adapter.BaseDivisibleHolder;
import ch.clientcard.android.dao.db.models.LocationMap;
import ch.clientcard.android.dao.db.models.News;
import ch.clientcard.android.utils.AsyncImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsHolder extends BaseDivisibleHolder<NewsModel> {

    private TextView newsTitle;
    private ImageView mNnewsImage;
    private TextView mNewsShortDescription;
    private RelativeLayout mTopWrapper;
    private ProgressBar mProgressBar;
    private TextView mNewsTime;
    private View mSeen;

    /**
     * News entity of the current bind. The location handler reads it, so a bind must come before
     * any location tap.
     */
    private News mModel;

    private long mLastClickTime;

    /**
     * Separate from the row timestamp, so taps on the location line and on the row are debounced
     * independently.
     */
    private long mLastLocationClickTime;

    private View mNewsLocation;
    private TextView mNewsLocationText;

    private int companyListSize;

    public NewsHolder(View view, int companyListSize) {
        super(view);
        this.companyListSize = companyListSize;

    }

    @Override
    protected void mapView(View view) {
        newsTitle = (TextView) view.findViewById(R.id.newsTitle);
        mTopWrapper = (RelativeLayout)view.findViewById(R.id.topWrapper);

        mNnewsImage = (ImageView) view.findViewById(R.id.newsImage);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        mNewsShortDescription = (TextView) view.findViewById(R.id.newsShortDescription);
        mNewsLocation = view.findViewById(R.id.newsLocation);

        mNewsLocationText = (TextView) view.findViewById(R.id.newsLocationText);
        mNewsTime = (TextView) view.findViewById(R.id.newsTime);
        mSeen = view.findViewById(R.id.seen);

    }

    private final View.OnClickListener locationClickListener = view -> {
        if (SystemClock.elapsedRealtime() - mLastLocationClickTime < itemView.getContext().getResources().getInteger(R.integer.double_click_prevent_duration)){
            return;
        }
        mLastLocationClickTime = SystemClock.elapsedRealtime();

        ArrayList<Integer> locationsIds = new ArrayList<Integer>();
        List<LocationMap> locationList = mModel.getLocations();
        // when the news covers every company location, the first entry is left out
        boolean first = locationList.size() != companyListSize;
        for(LocationMap locationMap : locationList) {
            if (first) locationsIds.add(locationMap.getId().intValue());
            first = true;
        }

        ((MainActivity) itemView.getContext()).openLocationList(locationsIds);
    };

    @Override
    public void setModel(final NewsModel model, int position) {
        super.setModel(model, position);

        mModel = model.getModel();

        itemView.setOnClickListener(view -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < itemView.getContext().getResources().getInteger(R.integer.double_click_prevent_duration)){
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            model.getListener().onItemClick(model);
        });

        // Without an aspect ratio, the wrapper keeps whatever height it last had, which may come
        // from an earlier bind.
        if(mModel.getAspectRatio()!=null)
            setLayoutParams(mTopWrapper, mModel.getAspectRatio());

        if(mModel.getImageUrl()!=null && !mModel.getImageUrl().isEmpty()){
            AsyncImageLoader.getInstance(itemView.getContext())
                    .loadImage(mModel.getImageUrl(), mNnewsImage, mProgressBar, mModel.getAspectRatio());
        }
        newsTitle.setText(mModel.getTitle()==null? "" : mModel.getTitle());

        // Carriage returns and newlines are deleted, not replaced with spaces, before the text is
        // parsed as HTML.
        mNewsShortDescription.setText(mModel.getText()==null? "" : Html.fromHtml(mModel.getText().replaceAll("(\r\n|\r|\n|\n\r)", "")));

        List<LocationMap> locationList = mModel.getLocations();
        String locationText="";
        // The summary shows only for a non-empty list when the company has more than one location.
        // Example with 5 company locations: [A] gives "A"; [A, B] gives "A + 1" plus the singular
        // word; [A, B, C] gives "A + 2" plus the plural word; all five give the all-locations
        // string.
        if (locationList != null && locationList.size() > 0 && companyListSize > 1) {
            locationText = locationList.get(0).getName();
            if (locationList.size() == companyListSize)
                locationText = itemView.getContext().getResources().getString(R.string.location_all);
            else if (locationList.size() != 1)
                if(locationList.size() == 2)
                    locationText+=" + 1 " + itemView.getContext().getResources().getString(R.string.location_other);
                else
                    locationText+=" + " + (locationList.size() - 1) + " " + itemView.getContext().getResources().getString(R.string.location_others);
            mNewsLocation.setVisibility(View.VISIBLE);
        } else
            mNewsLocation.setVisibility(View.GONE);

        // Attached even when the line is gone, since a gone view takes no taps.
        mNewsLocation.setOnClickListener(locationClickListener);

        mNewsLocationText.setText(locationText);

        // The date is parsed in the device time zone and shown as day/month/year. If parsing
        // fails, the date is hidden but keeps its space.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = parser.parse(mModel.getDateCreated());
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            mNewsTime.setText(formatter.format(date));
            mNewsTime.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            Log.e(NewsAdapter.class.getSimpleName(), e.getMessage());
            mNewsTime.setVisibility(View.INVISIBLE);
        }
        // The marker shows for unseen news and is made invisible, keeping its space, once the news
        // is seen.
        mSeen.setVisibility(mModel.getIsSeen() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Gives the wrapper full width and a height of (screen width minus twice the margin resource)
     * times the aspect ratio. Example: a 1080 px screen, a 16 px margin and a ratio of 0.5 give
     * (1080 − 32) × 0.5 = 524 px. The context must be a BaseActivity.
     */
    public void setLayoutParams(ViewGroup mImageBackground, float aspectRatio) {
        int margin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.passport_text_margin_out);
        margin *=2;
        int height = (int)((((BaseActivity)itemView.getContext()).getScreenWidth() - margin) * aspectRatio);
        ViewGroup.LayoutParams imageLayoutParams = mImageBackground.getLayoutParams();
        if (imageLayoutParams == null) {
            imageLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            imageLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageLayoutParams.height = height;
        }
        mImageBackground.setLayoutParams(imageLayoutParams);
    }
}
