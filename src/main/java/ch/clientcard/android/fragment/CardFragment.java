/*
 * Shows the loyalty card: company logo and name, the user's points with plural wording, and a QR
 * code of the user's id. All of this comes from the first company and first user read for a data
 * version. That version is the settings' current one in initData, and then whatever
 * refresh(version) receives. A swipe-to-refresh asks MainActivity to start an update. mapViews
 * assigns the inherited mRefresh that initActions uses, so mapViews must run first.
 */
package ch.clientcard.android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.QRCodeEncoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.List;

public class CardFragment extends BaseFragment {

    private ImageView mQRCode;
    private ImageView mLogo;
    private TextView mCompanyName;
    private TextView mPointsCount;
    private TextView rewardPointsText;
    /**
     * Kept as a field because the logo Runnable reads it when it runs, not when it is posted, so a
     * later update can replace it in between.
     */
    private Company mCompany;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_card;
    }

    @Override
    protected void initActions() {
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MainActivity) getActivity()).startUpdate();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        update(mSettings.getCurrentVersion());
        setTitle(getResources().getString(R.string.my_card));
    }

    /**
     * Returns false when either the company or the user list is null or empty, leaving the views
     * unchanged. mCompany is still replaced when only the users are missing. Only the first entry
     * of each list is used.
     */
    private boolean update(long version){
        List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(version);
        if (companies == null || companies.isEmpty()){
            return false;
        }
        mCompany = companies.get(0);
        List<User> users = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(version);
        if (users == null || users.isEmpty()){
            return false;
        }

        final User user = users.get(0);

        // Only the logo step is posted to the UI thread; the text and QR views below are set on
        // the thread that called update.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty logo URL, or a failed image load, falls back to the bundled logo
                // drawable.
                if (mCompany.getLogo() ==  null || mCompany.getLogo().isEmpty()){
                    mLogo.setImageResource(R.drawable.logo);
                } else {
                    AsyncImageLoader.getInstance(getActivity()).loadImage(mCompany.getLogo(), mLogo, null,
                            new AsyncImageLoader.Callback() {
                                @Override
                                public void onFailure() {
                                    mLogo.setImageResource(R.drawable.logo);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            }, 1f);
                }
            }
        });

        mCompanyName.setText(mCompany.getName());
        mPointsCount.setText(user.getPoints().toString());
        // pointsCount picks the plural form and also fills the format argument; in English, for
        // example, 1 selects the "one" form and 5 selects "other".
        int pointsCount = user.getPoints() != 0 ? user.getPoints() : 0;
        String wording = getContext().getResources().getQuantityString(R.plurals.points_plural, pointsCount, pointsCount);
        rewardPointsText.setText(wording);

        // The dimension resource converted to pixels for the current density, passed as the QR
        // size.
        int size = getResources().getDimensionPixelSize(R.dimen.qr_code_size);
        // The QR content is the user's MId rendered as text.
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(user.getMId().toString(), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), size);
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap(getResources().getColor(R.color.silver));
            mQRCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // An encoding failure is only logged: the previous QR image stays and update still
            // returns true.
            Log.e(CardFragment.class.getSimpleName(), e.getMessage(), e);
        }

        return true;
    }

    @Override
    protected void mapViews(View rootView) {
        mLogo = (ImageView) rootView.findViewById(R.id.logo);
        mCompanyName = (TextView) rootView.findViewById(R.id.companyName);
        mPointsCount = (TextView) rootView.findViewById(R.id.pointsCount);
        rewardPointsText = (TextView) rootView.findViewById(R.id.rewardPointsText);
        mQRCode = (ImageView) rootView.findViewById(R.id.qrCode);
        mRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
    }

    @Override
    public void initToolbar(View rootView) {
        // Stores the toolbar if the layout has one, but otherwise leaves it unchanged.
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (mToolbar == null){
            return;
        }
    }

    @Override
    public String getPopBakStackTag() {
        return CardFragment.class.getName();
    }

    @Override
    public String getFragmentName() {
        return CardFragment.class.getName() + hashCode();
    }

    @Override
    public boolean refresh(long version) {
        return update(version);
    }
}
