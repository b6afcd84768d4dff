/*
 * Shows a pushed reward as a popup and, on confirm, opens the matching stored reward. initDialog
 * builds the views in mapView, then fills them from the fragment arguments in initView(Bundle).
 * The "payload" entry gives the title, image URL, validity text and point cost, and "ID_TAG" gives
 * the key kept in mID. processClick uses that key to look the reward up through the database
 * service; it opens the reward only if found and closes the dialog either way.
 */
package ch.clientcard.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.fragment.MainFragment;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.gcm.model.LangData;
import ch.clientcard.android.utils.AsyncImageLoader;

public class RewardDialog extends NRDialog {

    private View mPointsWrapper;
    private TextView mRewardTitle;
    private ImageView mRewardImage;
    private ProgressBar mProgressBar;
    private TextView mValidWith;
    private TextView mWelcomeBonusText;
    private TextView rewardPointsText;
    private TextView mPointsCount;
    private View mLocationView;
    private String mID;

    @Override
    protected void mapView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_rewards, null);
        this.mDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.getWindow().setContentView(dialogView);
        mDialog.setCanceledOnTouchOutside(true);
        mRewardTitle = (TextView) dialogView.findViewById(R.id.rewardTitle);
        TextView rewardPrice = (TextView) dialogView.findViewById(R.id.rewardPrice);
        // The price and the valid-until row are set INVISIBLE rather than GONE, so they keep their
        // space in the layout.
        rewardPrice.setVisibility(View.INVISIBLE);
        mRewardImage = (ImageView) dialogView.findViewById(R.id.rewardImage);
        mProgressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
        View validUntilLayout = dialogView.findViewById(R.id.validUntilLayout);
        validUntilLayout.setVisibility(View.INVISIBLE);
        mValidWith = (TextView) dialogView.findViewById(R.id.validWith);
        mPointsCount = (TextView) dialogView.findViewById(R.id.pointsCount);
        rewardPointsText = (TextView) dialogView.findViewById(R.id.rewardPointsText);
        mWelcomeBonusText = (TextView) dialogView.findViewById(R.id.welcomeBonusText);
        mPointsWrapper = dialogView.findViewById(R.id.pointsWrapper);
        mLocationView = dialogView.findViewById(R.id.locationView);

        mCloseBtn = dialogView.findViewById(R.id.cancel);
        // The confirm role goes to the get-reward button; both button fields are inherited and are
        // set before initSizeDialog runs.
        mConfirmBtn = dialogView.findViewById(R.id.getRewardBtn);
        initSizeDialog();
    }

    @Override
    protected void initDialog() {

        mapView();
        // initView needs the views that mapView has just looked up.
        initView(getArguments());
    }

    @Override
    protected void initView() {

    }



    protected void initView(Bundle data) {
        LangData payload = (LangData) data.getSerializable("payload");
        this.mID = data.getString("ID_TAG");
        // Without a payload the dialog closes at once and initListener is never reached.
        if (payload == null) {
            dismiss();
            return;
        }
        mRewardTitle.setText(payload.getTitle());

        AsyncImageLoader.getInstance(getActivity()).loadTransformImage(payload.getImageUrl(),
                                                                                 mRewardImage,
                                                                                 mProgressBar, null, null, true);

        mValidWith.setText(payload.getValidFor());
        // Zero points is shown as the free label with the points row hidden; for example, 0 points
        // gives mPointsCount the R.string.free text.
        if (payload.getPoints() == 0) {

            mWelcomeBonusText.setVisibility(View.INVISIBLE);
            mPointsWrapper.setVisibility(View.INVISIBLE);
            mPointsCount.setText(getContext().getResources().getString(R.string.free));
        } else {
            mWelcomeBonusText.setVisibility(View.INVISIBLE);
            mPointsWrapper.setVisibility(View.VISIBLE);
            mPointsCount.setText(payload.getPoints().toString());

            int pointsCount = 0;
            if (payload.getPoints() != 0) {
                pointsCount = payload.getPoints();
            }

            // For 5 points, mPointsCount shows "5", and the plural resource picks its form for
            // quantity 5 and formats 5 into it.
            String pointsPlural = getContext().getResources().
                    getQuantityString(R.plurals.points_plural, pointsCount, pointsCount);
            rewardPointsText.setText(pointsPlural);
        }
        // The location view is taken out of the layout entirely in every case.
        mLocationView.setVisibility(View.GONE);

        //register listeners
        initListener();
    }

    @Override
    protected void processClick() {
        ((BaseActivity) getActivity()).doneFragment(MainFragment.getGlobalTag());
        // mID comes from the arguments; a missing row opens nothing, but dismiss still runs.
        Reward reward = DaoServiceFactory.getInstance().getService(RewardDBService.class).findRewardByID(mID);
        if (reward != null)
            ((MainActivity) getActivity()).openReward(reward);

        dismiss();
    }
}
