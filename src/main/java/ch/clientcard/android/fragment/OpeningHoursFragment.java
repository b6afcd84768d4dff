/*
 * Shows the weekly opening hours of one location. update resolves the location's server id, reads
 * the first matching Location for the data version and calls fillDays. fillDays highlights today's
 * row and fills the seven day rows through fillDay from the location's day1 to day7 start and end
 * fields, Monday through Sunday. The resolved id is kept in mId between updates.
 */
package ch.clientcard.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ch.clientcard.android.BuildConfig;
import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.LocationDBService;

import java.util.Calendar;

public class OpeningHoursFragment extends BaseFragment {

    private View mMonday;
    private View mTuesday;
    private View mWednesday;
    private View mThursday;
    private View mFriday;
    private View mSaturday;
    private View mSunday;


    /**
     * Server id of the location shown; it starts empty and is set in update.
     */
    private String mId = "";
    private Location mLocation;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_opening_hours;
    }

    @Override
    protected void mapViews(View view) {
        mMonday = view.findViewById(R.id.Monday);
        mTuesday = view.findViewById(R.id.Tuesday);
        mWednesday = view.findViewById(R.id.Wednesday);
        mThursday = view.findViewById(R.id.Thursday);
        mFriday = view.findViewById(R.id.Friday);
        mSaturday = view.findViewById(R.id.Saturday);
        mSunday = view.findViewById(R.id.Sunday);
    }


    @Override
    protected void initActions() {

    }

    @Override
    protected void initData(Bundle bundle) {
        update(mSettings.getCurrentVersion(), bundle);
    }

    private boolean update(long version, Bundle bundle) {

        // An id in the saved bundle serves only as the fallback, and an "ID_TAG" in the fragment
        // arguments always wins. update reads the arguments on every call, so they must be set.
        if (bundle != null) {
            mId = bundle.getString("ID_TAG", "");
        }
        mId = getArguments().getString("ID_TAG", mId);

        // Only the first matching location is shown.
        mLocation = DaoServiceFactory.getInstance().getService(LocationDBService.class).readByServerId(mId, version).get(0);

        fillDays();

        setTitle(getResources().getString(R.string.opening_hours));
        return true;
    }

    private void fillDays() {
        // Every row is cleared first, so only the current day stays selected after a refill.
        mMonday.setSelected(false);
        mTuesday.setSelected(false);
        mWednesday.setSelected(false);
        mThursday.setSelected(false);
        mFriday.setSelected(false);
        mSaturday.setSelected(false);
        mSunday.setSelected(false);

        // Calendar day constants map directly to the day views, so the device's default calendar
        // and time zone decide which row counts as today.
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                mMonday.setSelected(true);
                break;
            case Calendar.TUESDAY:
                mTuesday.setSelected(true);
                break;
            case Calendar.WEDNESDAY:
                mWednesday.setSelected(true);
                break;
            case Calendar.THURSDAY:
                mThursday.setSelected(true);
                break;
            case Calendar.FRIDAY:
                mFriday.setSelected(true);
                break;
            case Calendar.SATURDAY:
                mSaturday.setSelected(true);
                break;
            case Calendar.SUNDAY:
                mSunday.setSelected(true);
                break;
            default:
                break;
        }

        // The day1 to day7 fields map to Monday through Sunday, in this order.
        fillDay(mMonday, R.string.monday, mLocation.getDay1start(), mLocation.getDay1end());
        fillDay(mTuesday, R.string.tuesday, mLocation.getDay2start(), mLocation.getDay2end());
        fillDay(mWednesday, R.string.wednesday, mLocation.getDay3start(), mLocation.getDay3end());
        fillDay(mThursday, R.string.thursday, mLocation.getDay4start(), mLocation.getDay4end());
        fillDay(mFriday, R.string.friday, mLocation.getDay5start(), mLocation.getDay5end());
        fillDay(mSaturday, R.string.saturday, mLocation.getDay6start(), mLocation.getDay6end());
        fillDay(mSunday, R.string.sunday, mLocation.getDay7start(), mLocation.getDay7end());

        // Only debug builds show a toast with Sunday's start time.
        if (BuildConfig.DEBUG)
            Toast.makeText(getContext(), mLocation.getDay7start(), Toast.LENGTH_LONG).show();


    }

    /**
     * A non-empty time1 is shown on its own. Any non-null time2, even an empty one, replaces the
     * text with both values on two lines; for example "08:00" and "12:00" give "08:00\n12:00".
     * When both values are null or empty the text is hidden with INVISIBLE, which keeps its space.
     */
    private void fillDay(View root, int dayId, String time1, String time2) {
        TextView dayName = root.findViewById(R.id.dayName);
        TextView dayWorktime = root.findViewById(R.id.dayWorktime);

        dayName.setText(getResources().getString(dayId));

        if (time1 != null && !time1.isEmpty()) {
            dayWorktime.setVisibility(View.VISIBLE);
            dayWorktime.setText(time1);
        } else {
            dayWorktime.setVisibility(View.INVISIBLE);
        }

        if (time2 != null) {
            dayWorktime.setText(time1 + "\n" + time2);
        }

        if (((time1 == null) || time1.isEmpty()) && (time2 == null || time2.isEmpty())) {
            dayWorktime.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public String getPopBakStackTag() {
        return getGlobalTag();
    }

    @Override
    public String getFragmentName() {
        return OpeningHoursFragment.class.getName() + this.hashCode();
    }

    public static String getGlobalTag() {
        return OpeningHoursFragment.class.getName();
    }
}
