/*
 * Carries a welcome row's user name, company name and tap listener. Its type is the welcome layout
 * resource, which the adapter inflates and switches on to create a WelcomeNewsHolder.
 */
package ch.clientcard.android.adapter.news;

import ch.clientcard.android.R;
import org.soldalio.base.adapter.BaseDivisibleModel;

public class WelcomeNewsModel extends BaseDivisibleModel  {

    private String mUserName;
    private String mCompanyName;

    private final WelcomeNewsListener mListener;


    public WelcomeNewsModel(String userName, String companyName, WelcomeNewsListener listener) {
        mUserName = userName;
        mCompanyName = companyName;
        mListener = listener;

    }


    public String getUserName() {
        return mUserName;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public WelcomeNewsListener getListener() {
        return mListener;
    }

    @Override
    public int getType() {
        return R.layout.item_news_welcome;
    }
}
