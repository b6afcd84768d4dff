/*
 * Shows a reward's details (image, title, struck-through price, required points, validity,
 * location summary) and a QR code built from the user id and the reward id. update first loads the
 * reward named by "ID_TAG", the first user and the first company through initDataModel, and stops
 * with false, which refresh passes on, if any of them is missing. The get-reward button is styled
 * by comparing the user's points with the reward's required points, and tapping it with enough
 * points swaps the preview layouts for the activated ones. The info buttons open ReadFragment for
 * the same reward, and the location row opens MainActivity's location list; each path has a
 * double-tap guard.
 */
package ch.clientcard.android.fragment;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.clientcard.android.MainActivity;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.LocationMap;
import ch.clientcard.android.dao.db.models.Reward;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.service.db.CompanyDBService;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.RewardDBService;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.AsyncImageLoader;
import ch.clientcard.android.utils.DialogUtil;
import ch.clientcard.android.utils.QRCodeEncoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RewardDetailFragment extends BaseFragment implements View.OnClickListener {
	private Reward mReward;
	private User mUser;
	private TextView mRewardTitle;
	private TextView mRewardPrice;
	private TextView mGetRewardBtn;
	private View mInfoBtn;
	private View mInfoBtnActivated;
	private TextView mPointsCount;
	private ImageView mQrCode;
	private ProgressBar mProgressBar;
	private ImageView mRewardImage;
	private View mRewardPreviewLayout;
	private View mRewardActivatedLayout;
	private View mRewardActivatedBottom;
	private View mRewardPreviewBottom;
	private TextView mValidUntil;
	private TextView mValidWith;
	private TextView mDiscountLabel;
	private TextView mWelcomeBonusText;
	private View mPointsWrapper;
	private View mRewardLocation;
	private TextView mRewardLocationText;
	private TextView rewardPointsText;
	/**
	 * Location count of the first company; it decides the "all locations" text and whether the
	 * location row shows at all, which needs more than one.
	 */
	private int mCompanyListSize;
	private long mLastClickTime = 0;
	/**
	 * A separate timestamp, so the location row's double-tap guard runs apart from the buttons'
	 * guard.
	 */
	private long mLastLocationClickTime;

	@Override
	protected void initData(final Bundle savedInstanceState) {
		update(mSettings.getCurrentVersion());
	}

	private boolean update(final long version) {

		// All three records must load before any view changes; on false the views keep their old
		// content.
		if (!initDataModel(version)) {
			return false;
		}

		// The image loads only for a non-empty URL, and the reward's aspect ratio goes to the
		// loader.
		if (mReward.getImageUrl() != null && !mReward.getImageUrl().isEmpty()) {
			AsyncImageLoader.getInstance(getContext()).loadTransformImage(mReward.getImageUrl(), mRewardImage, mProgressBar, null, mReward.getAspectRatio());
		}

		mRewardTitle.setText(mReward.getTitle());

		String price = "";
		// The template is used only when both value and currency are present; otherwise the bare
		// offer value is shown, which may be empty.
		if (!mReward.getOfferValue().isEmpty() && !mReward.getCurrency().isEmpty()) {
			price = getResources().getString(R.string.offer_template, mReward.getOfferValue(), mReward.getCurrency());
		} else {
			price = mReward.getOfferValue();
		}

		mRewardPrice.setText(price);
		// points
		if (mReward.getRequiredPoints() == 0) {
			mWelcomeBonusText.setVisibility(View.GONE);
			mPointsWrapper.setVisibility(View.GONE);
		} else {
			mWelcomeBonusText.setVisibility(View.GONE);
			mPointsWrapper.setVisibility(View.VISIBLE);
			mPointsCount.setText(mReward.getRequiredPoints().toString());
			// count both picks the plural form and fills it in, so 1 uses the singular string and
			// 5 the plural one.
			int count = mReward.getRequiredPoints() != 0 ? mReward.getRequiredPoints() : 0;
			String text = getContext().getResources().getQuantityString(R.plurals.points_plural, count, count);
			rewardPointsText.setText(text);
		}
		try {
			// Dates are read as year-month-day and shown as day/month/year; if parsing fails the
			// field turns INVISIBLE, which keeps its space in the layout.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date date = dateFormatter.parse(mReward.getValidUntil());
			mValidUntil.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date));
		} catch (ParseException e) {
			Log.e(RewardDetailFragment.class.getSimpleName(), e.getMessage(), e);
			mValidUntil.setVisibility(View.INVISIBLE);
		}
		mValidWith.setText(mReward.getValidFor());
		// With no notes, ReadFragment would have nothing to show, so both info buttons are hidden.
		if (mReward.getNotes() == null || mReward.getNotes().isEmpty()) {
			mInfoBtn.setVisibility(View.GONE);
			mInfoBtnActivated.setVisibility(View.GONE);
		}

		// Point rewards show the discount label at 60sp; free rewards get an empty label at 30sp.
		mDiscountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, mReward.getRequiredPoints() != 0 ? 60f : 30f);
		mDiscountLabel.setText(mReward.getRequiredPoints() != 0 ? mReward.getDiscountLabel() : "");
		// location
		List<LocationMap> locations = mReward.getLocations();
		String locationText = "";
		// With 6 company locations, covering all 6 gives the "all" text, 1 gives its name, 2 give
		// "Name + 1 other", and 4 give "Name + 3 others".
		if (locations != null && locations.size() > 0 && mCompanyListSize > 1) {
			String locationName = locations.get(0).getName();
			if (locations.size() == mCompanyListSize) {
				locationText = getContext().getResources().getString(R.string.location_all);
			} else {
				if (locations.size() == 1) {
					locationText = locationName;
				} else {
					if (locations.size() == 2) {
						locationText = locationName + " + 1 " + getContext().getResources().getString(R.string.location_other);
					} else {
						locationText = locationName + " + " + (locations.size() - 1) + " " + getContext().getResources()
							.getString(R.string.location_others);
					}
				}
			}
			mRewardLocation.setVisibility(View.VISIBLE);
		} else {
			mRewardLocation.setVisibility(View.GONE);
		}
		// The click listener is set even when the row is hidden.
		mRewardLocation.setOnClickListener(locationClickListener);
		mRewardLocationText.setText(locationText);

		initRewardBtn();
		qrInit();
		setTitle(getResources().getString(R.string.rewards));
		return true;
	}

	private boolean initDataModel(long version) {
		Integer id = getArguments().getInt("ID_TAG", -1);
		List<Reward> rewards = DaoServiceFactory.getInstance().getService(RewardDBService.class).readAll(version, id);
		if (rewards.isEmpty()) {
			return false;
		}
		mReward = rewards.get(0);


		List<User> users = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(version);
		if (users.isEmpty()) {
			return false;
		}

		mUser = users.get(0);

		List<Company> companies = DaoServiceFactory.getInstance().getService(CompanyDBService.class).readAll(version);
		if (companies.isEmpty()) {
			return false;
		}
		// Only the first company's locations are counted.
		mCompanyListSize = companies.get(0).getLocations().size();
		return true;
	}

	private void initRewardBtn() {

		try {
			// Uses the same comparison as checkPoints: fewer points than required gives the gray
			// stroke, equal or more gives the enabled points style; a NumberFormatException falls
			// back to gray.
			Integer points = mUser.getPoints();
			Integer requiredPoints = mReward.getRequiredPoints();
			mGetRewardBtn.setText(getContext().getString(R.string.get_reward));
			if (points < requiredPoints) {
				mGetRewardBtn.setBackgroundResource(R.drawable.button_background_stroke);
				mGetRewardBtn.setTextColor(getResources().getColor(R.color.button_gray));
			} else {
				mGetRewardBtn.setBackgroundResource(R.drawable.button_point_stroke_enabled);
				mGetRewardBtn.setTextColor(getResources().getColor(R.color.pointsColor));
			}
		} catch (NumberFormatException e) {
			mGetRewardBtn.setBackgroundResource(R.drawable.button_background_stroke);
			mGetRewardBtn.setTextColor(getResources().getColor(R.color.button_gray));
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_rewards_detail;
	}

	private void qrInit() {
		// The encoded text is the user id, "#", then the reward id, drawn at size 500 in the
		// silver color.
		QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(mUser.getMId() + "#" + mReward.getMId(), null, "TEXT_TYPE",
			BarcodeFormat.QR_CODE.toString(), 500);
		Bitmap bitmap = null;
		try {
			bitmap = qrCodeEncoder.encodeAsBitmap(getResources().getColor(R.color.silver));
			mQrCode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			Log.e(RewardDetailFragment.class.getSimpleName(), e.getMessage(), e);
		}
	}

	@Override
	protected void mapViews(View view) {
		mRewardTitle = (TextView) view.findViewById(R.id.rewardTitle);
		mRewardPrice = (TextView) view.findViewById(R.id.rewardPrice);
		// OR-ing the flag into the current paint flags adds the strike-through and keeps the other
		// flags.
		mRewardPrice.setPaintFlags(mRewardPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mRewardImage = (ImageView) view.findViewById(R.id.rewardImage);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mGetRewardBtn = (TextView) view.findViewById(R.id.getRewardBtn);
		mInfoBtn = view.findViewById(R.id.infoBtn);
		mInfoBtnActivated = view.findViewById(R.id.infoBtnActivated);
		mPointsCount = (TextView) view.findViewById(R.id.pointsCount);
		rewardPointsText = (TextView) view.findViewById(R.id.rewardPointsText);
		mQrCode = (ImageView) view.findViewById(R.id.qrCode);
		mRewardPreviewLayout = view.findViewById(R.id.rewardPreview);
		mRewardActivatedLayout = view.findViewById(R.id.rewardActivated);
		mRewardActivatedBottom = view.findViewById(R.id.rewardActivatedBottom);
		mRewardPreviewBottom = view.findViewById(R.id.rewardPreviewBottom);
		mValidUntil = (TextView) view.findViewById(R.id.validUntil);
		mValidWith = (TextView) view.findViewById(R.id.validWith);
		mDiscountLabel = (TextView) view.findViewById(R.id.discountLabel);
		mWelcomeBonusText = (TextView) view.findViewById(R.id.welcomeBonusText);
		mPointsWrapper = view.findViewById(R.id.pointsWrapper);
		mRewardLocation = view.findViewById(R.id.locationView);
		mRewardLocationText = (TextView) view.findViewById(R.id.rewardLocationText);
	}

	@Override
	public boolean refresh(long version) {
		return update(version);
	}

	@Override
	public String getPopBakStackTag() {
		return getGlobalTag();
	}

	@Override
	public String getFragmentName() {
		return RewardDetailFragment.class.getName() + hashCode();
	}

	public static String getGlobalTag() {
		return RewardDetailFragment.class.getName();
	}

	@Override
	protected void initActions() {
		mInfoBtn.setOnClickListener(this);
		mInfoBtnActivated.setOnClickListener(this);
		mGetRewardBtn.setOnClickListener(this);
	}

	private void checkPoints() {
		try {
			Integer points = mUser.getPoints();
			Integer requiredPoints = mReward.getRequiredPoints();
			// Too few points only shows a dialog; the layouts stay in preview.
			if (points < requiredPoints) {
				DialogUtil.showDialogMessage(getString(R.string.app_name), getResources().getString(R.string.not_enought_points),
					getChildFragmentManager(), null);
				return;
			}
			// Enough points hides both preview views and shows both activated views.
			mRewardPreviewLayout.setVisibility(View.GONE);
			mRewardPreviewBottom.setVisibility(View.GONE);
			mRewardActivatedLayout.setVisibility(View.VISIBLE);
			mRewardActivatedBottom.setVisibility(View.VISIBLE);
		} catch (NumberFormatException e) {
			Log.e(RewardDetailFragment.class.getSimpleName(), e.getMessage(), e);
		}

	}

	private final View.OnClickListener locationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - mLastLocationClickTime < getContext().getResources()
				.getInteger(R.integer.double_click_prevent_duration)) {
				return;
			}
			mLastLocationClickTime = SystemClock.elapsedRealtime();
			ArrayList<Integer> locations = new ArrayList<>();
			List<LocationMap> list = mReward.getLocations();

			// When the reward covers every company location, the first entry is skipped
			boolean addId = list.size() != mCompanyListSize;
			// addId turns true after the first pass, so only the first entry can be skipped: with
			// all 3 of 3 locations, ids a, b and c give b and c; with 2 of 3, both ids are kept.
			for (LocationMap map : list) {
				if (addId) {
					locations.add(map.getId().intValue());
				}
				addId = true;
			}

			((MainActivity) getContext()).openLocationList(locations);
		}
	};

	@Override
	public void onClick(final View view) {
		// The guard runs before the switch, so an accepted tap on any of the three views restarts
		// the same timer.
		if (SystemClock.elapsedRealtime() - mLastClickTime < getContext().getResources()
			.getInteger(R.integer.double_click_prevent_duration)) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		switch (view.getId()) {
			case R.id.getRewardBtn:
				checkPoints();
				break;
			case R.id.infoBtn:
			case R.id.infoBtnActivated:
				Bundle info = new Bundle();
				// The reward id goes under "ID_TAG", the key ReadFragment reads its id from.
				info.putInt("ID_TAG", mReward.getMId());
				((MainActivity) getActivity()).openFragment(ReadFragment.class, true, info);
				break;
		}
	}
}
