/*
 * Supplies the five fixed pages of the main pager: card, news, rewards, a fourth page chosen from
 * the shop link and booking flag, and more. getItem builds a new fragment each time the pager asks
 * for one.
 */
package ch.clientcard.android.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.fragment.BookingFragment;
import ch.clientcard.android.fragment.CardFragment;
import ch.clientcard.android.fragment.CompanyFragment;
import ch.clientcard.android.fragment.MecShopFragment;
import ch.clientcard.android.fragment.MoreFragment;
import ch.clientcard.android.fragment.NewsFragment;
import ch.clientcard.android.fragment.RewardsFragment;

public class ToolbarPageAdapter extends FragmentStatePagerAdapter
{
    public static final int PAGE_COUNT = 5;
    /**
     * Read by getItem for page 3 when there is no shop link; a change affects only fragments
     * created afterwards.
     */
    private boolean booking = false;
    /**
     * A non-empty link makes page 3 the shop page; the one-argument constructor keeps it empty.
     */
    private String mecLink = "";


    public void setBooking(boolean booking) {
        this.booking = booking;
    }

    public boolean isBooking(){
        return booking;
    }

    public ToolbarPageAdapter(FragmentManager fm)
    {
        super(fm);
    }

    public ToolbarPageAdapter(FragmentManager fm, boolean booking, String mecLink)
    {
        super(fm);
        this.booking = booking;
        this.mecLink = mecLink;

    }


    @Override

    public BaseFragment getItem(int position)
    {
        switch (position)
        {
            case 0:
                return new CardFragment();
            case 1:
                return new NewsFragment();
            case 2:
                return new RewardsFragment();
            case 3:
                // Example: an empty link with booking true gives BookingFragment, a null or empty
                // link with booking false gives CompanyFragment, and any non-empty link gives
                // MecShopFragment whatever the booking flag.
                if (mecLink == null || mecLink.isEmpty())
                {
                    return booking ? new BookingFragment() : new CompanyFragment();
                }
                else {
                    return new MecShopFragment();
                }
            case 4:
                return new MoreFragment();
            // getCount returns 5, so the pager only requests positions 0 to 4.
            default:
                return null;
        }
    }

    @Override
    public int getCount()
    {
        return PAGE_COUNT;
    }
}
