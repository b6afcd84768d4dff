/*
 * Binds Reward items into list rows. getView inflates item_reward only when no recycled view is
 * given and stores a RewardHolder in the view's tag. Each bind pushes the reward into the holder,
 * which fills the title, struck-through price, image, points badge, location summary and unseen
 * marker, and attaches click handlers that call into MainActivity. The user and the company
 * location count are shared by every row, and setUser must be called before rows bind because
 * binding reads the user's points. Binding position 0 also records that row's measured height for
 * getFirstItemHeight.
 */
package ch.clientcard.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.dao.db.models.LocationMap;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RewardsAdapter extends ArrayAdapter<Reward>
{
    /**
     * Read on every bind to compare the user's points with each reward's cost, so a newly set user
     * shows only after rows rebind.
     */
    private User mUser;
    /**
     * Measured height of the row last bound at position 0; stays 0 until such a bind happens.
     */
    private int heightFirstElement = 0;
    /**
     * Count of company locations; location summaries compare each reward's location count with it,
     * and a value of 0 or 1 hides the location line.
     */
    private int companyListSize = 0;
    /**
     * The list's parent view, whose width minus horizontal padding sizes the image area of each
     * row.
     */
    private final View mParent;

    public RewardsAdapter(Context context, int textViewResourceId, List<Reward> objects, View parent)
    {
        super(context, textViewResourceId, objects);
        mParent = parent;
    }

    public int getFirstItemHeight(){
        return this.heightFirstElement;
    }

    public void setUser(User user){
        this.mUser = user;
    }

    public void setCompanyListSize(int size){this.companyListSize = size;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Reward object = this.getItem(position);

        // A holder is attached only when a row is inflated; recycled rows keep the holder from
        // their first inflation.
        if (convertView == null)
        {
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.item_reward, null);
            if (convertView.getTag() == null)
            {
                convertView.setTag(new RewardHolder(convertView));
            }
        }

        RewardHolder holder = (RewardHolder) convertView.getTag();
        if (object != null)
        {
            // A null item leaves a recycled row showing its previous reward.
            holder.setModel(object, position);
        }

        return convertView;
    }

    private class RewardHolder
    {
        /**
         * Current reward of this row; it is replaced on each bind, so the holder's click listeners
         * act on whatever reward the row shows now.
         */
        private Reward mModel;
        /**
         * Elapsed realtime of the last accepted row click, used to drop repeat clicks within the
         * double_click_prevent_duration resource.
         */
        private long mLastClickTime;
        private long mLastLocationClickTime;
        private final View mView;
        private final View mBottom;
        private final TextView mRewardTitle;
        private final TextView mRewardPrice;
        private final ImageView mRewardImage;
        private final ProgressBar mProgressBar;
        private final View mRewardPoints;
        private final TextView mRewardPointsCount;
        private final TextView mRewardPointsText;
        private final View mRewardLocation;
        private final TextView mRewardLocationText;
        private final TextView mDiscountLabel;
        private final View mSeen;
        private final RelativeLayout mTopWrapper;

        public RewardHolder(View v)
        {
            mView = v;
            mRewardTitle = (TextView)v.findViewById(R.id.rewardTitle);
            mRewardPrice = (TextView)v.findViewById(R.id.rewardPrice);
            // The strike-through flag is set once per holder, so every price shown in this row is
            // drawn crossed out.
            mRewardPrice.setPaintFlags(mRewardPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mTopWrapper = v.findViewById(R.id.topWrapper);
            mRewardImage = (ImageView)v.findViewById(R.id.rewardImage);
            mProgressBar = (ProgressBar)v.findViewById(R.id.progressBar);
            mRewardPoints = v.findViewById(R.id.rewardPoints);
            mRewardPointsCount = (TextView)v.findViewById(R.id.rewardPointsCount);
            mRewardPointsText = (TextView)v.findViewById(R.id.rewardPointsText);
            mRewardLocation = v.findViewById(R.id.rewardLocation);
            mRewardLocationText = (TextView)v.findViewById(R.id.rewardLocationText);
            mDiscountLabel = (TextView)v.findViewById(R.id.discountLabel);
            mBottom = v.findViewById(R.id.bottom);
            mBottom.invalidate();
            mSeen = v.findViewById(R.id.seen);

        }

        /**
         * Enables or disables the points badge and both of its texts together, so all three always
         * share one state.
         */
        private void setBtnEnabled(boolean enabled)
        {
            mRewardPoints.setEnabled(enabled);
            mRewardPointsCount.setEnabled(enabled);
            mRewardPointsText.setEnabled(enabled);
        }

        private final View.OnClickListener listenerView = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click within the configured interval of the last accepted one is dropped; the
                // timestamp starts at 0, so the first click passes once the device has been up
                // longer than that interval.
                if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration))
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                ((MainActivity)getContext()).openReward(mModel);
            }
        };

        private final View.OnClickListener locationClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastLocationClickTime < getContext().getResources().getInteger(R.integer.double_click_prevent_duration))
                    return;
                mLastLocationClickTime = SystemClock.elapsedRealtime();

                // Trace: with companyListSize 4 and a reward at 3 locations, all three ids are
                // passed; with the reward at all 4, the first id is skipped and the other three
                // are passed.
                ArrayList<Integer> locations = new ArrayList<>();
                List<LocationMap> map = mModel.getLocations();
                boolean firstItem = map.size() != companyListSize;
                for (LocationMap loc: map) {
                    if(firstItem){ locations.add(loc.getId().intValue()); }
                    firstItem = true;
                }

                ((MainActivity)getContext()).openLocationList(locations);
            }
        };

        public void setModel(Reward object, int  position)
        {
            mModel = object;
            // The listeners are fields of the holder, so setting them on each bind reuses the same
            // instances.
            mView.setOnClickListener(listenerView);

            // Without an aspect ratio the image area keeps its current size, which on a recycled
            // row comes from an earlier reward.
            if (mModel.getAspectRatio() != null)
                setLayoutParams(mTopWrapper, mModel.getAspectRatio());

            // A missing or empty URL clears the image, so a recycled row does not keep the
            // previous reward's picture.
            if (mModel.getImageUrl() != null && !mModel.getImageUrl().isEmpty())
                AsyncImageLoader.getInstance(getContext()).loadTransformImage(mModel.getImageUrl(), mRewardImage, mProgressBar, null, mModel.getAspectRatio());
            else
                AsyncImageLoader.getInstance(getContext()).clearImageView(mRewardImage);

            mRewardTitle.setText(mModel.getTitle());

            String offerDescription;
            // Example: offer value "20" with currency "CHF" is formatted through offer_template;
            // if either is empty, the raw offer value is shown on its own.
            if(!mModel.getOfferValue().isEmpty() && !mModel.getCurrency().isEmpty()){
                offerDescription= getContext().getResources().getString(R.string.offer_template, mModel.getOfferValue(), mModel.getCurrency());
            }else{
                offerDescription = mModel.getOfferValue();
            }

            mRewardPrice.setText(offerDescription);

            // A reward with a points cost shows its discount label at 60sp; otherwise the label is
            // emptied and set to 30sp.
            int textSize = mModel.getRequiredPoints() != 0 ? 60 : 30;
            mDiscountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            mDiscountLabel.setText(mModel.getRequiredPoints() != 0 ? mModel.getDiscountLabel() : "");
            mRewardPointsCount.setText(mModel.getRequiredPoints() != 0 ? mModel.getRequiredPoints().toString() : "");

            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without a cost
            // keep the same layout.
            mRewardPoints.setVisibility(mModel.getRequiredPoints() != 0 ? View.VISIBLE : View.INVISIBLE);
            int pts = mModel.getRequiredPoints() != 0 ? mModel.getRequiredPoints() : 0;
            // pts both selects the plural form and is the number formatted into it; for a reward
            // without a cost it is 0.
            mRewardPointsText.setText(getContext().getResources().getQuantityString(R.plurals.points_plural, pts, pts));

            try {
                Integer points = mUser.getPoints();
                Integer required = mModel.getRequiredPoints();

                mRewardPointsText.setVisibility(required == 0 ? View.GONE : View.VISIBLE);

                // Example: 120 user points against a 100-point reward enable the badge; 80 against
                // 100 disable it.
                if (points >= required) {
                    setBtnEnabled(true);
                } else {
                    setBtnEnabled(false);
                }
            } catch (NumberFormatException ex)
            {
                setBtnEnabled(false);
            }
            String locName = "";
            List<LocationMap> locations = mModel.getLocations();

            // The location line shows only when the reward has locations and the company has more
            // than one location.
            if (locations != null && locations.size() > 0 && companyListSize > 1) {
                locName = locations.get(0).getName();

                // Example with 5 company locations: a reward at all 5 shows location_all, at 1
                // shows its own name, at 2 shows "Name + 1 " plus location_other, and at 3 shows
                // "Name + 2 " plus location_others.
                if(locations.size() == companyListSize){
                    locName = getContext().getResources().getString(R.string.location_all);
                }else if(locations.size() == 1){
                    // a single location keeps its own name
                }else if(locations.size() == 2){
                    locName += " + 1 " + getContext().getResources().getString(R.string.location_other);
                }else{
                    locName +=  " + " + (locations.size() - 1) + " " + getContext().getResources().getString(R.string.location_others);
                }

                mRewardLocation.setVisibility(View.VISIBLE);

            } else {
                mRewardLocation.setVisibility(View.GONE);
            }

            // Listener and text are set even when the line is hidden; the hidden case sets the
            // text to an empty string.
            mRewardLocation.setOnClickListener(locationClickListener);
            mRewardLocationText.setText(locName);

            // The marker is shown for rewards not yet seen and hidden, keeping its space, once
            // seen.
            mSeen.setVisibility(mModel.getIsSeen() ? View.INVISIBLE : View.VISIBLE);


            // measure(0, 0) passes UNSPECIFIED specs, so the row reports its wanted height; the
            // value is refreshed each time position 0 rebinds.
            if(position == 0){
                mView.measure(0,0);
                heightFirstElement = mView.getMeasuredHeight();
            }
        }

        /**
         * Sizes v to the parent's usable width with height equal to width times aspectRatio,
         * truncated to int; example: parent width 1080 with 16 + 16 padding gives w 1048, and
         * ratio 0.5 gives h 524.
         */
        private void setLayoutParams(ViewGroup v, float aspectRatio)
        {
            int padding = mParent.getPaddingLeft() + mParent.getPaddingRight();
            int w = mParent.getWidth() - padding;
            int h = (int)(w * aspectRatio);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            // Existing layout params are reused so that any fields of their concrete subclass are
            // kept; plain params are created only when none exist.
            if (layoutParams == null)
            {
                layoutParams = new ViewGroup.LayoutParams(w, h);
            }
            else
            {
                layoutParams.width = w;
                layoutParams.height = h;
            }

            v.setLayoutParams(layoutParams);

        }
    }
}
