/*
 * Carries a currency exchange text and a tap listener for a loyalty row. Its type is the row's
 * layout resource, which the adapter both inflates and switches on.
 */
package ch.clientcard.android.adapter.news;

import ch.clientcard.android.R;
import org.soldalio.base.adapter.BaseDivisibleModel;

public class LoyaltyModel extends BaseDivisibleModel  {

    private String mCurrencyExchange;

    LoyaltyListener mListener;


    public LoyaltyModel(String currencyExchange, LoyaltyListener listener) {
        mCurrencyExchange = currencyExchange;
        this.mListener = listener;

    }


    public String getCurrencyExchange() {
        return mCurrencyExchange;
    }

    public LoyaltyListener getListener() {
        return mListener;
    }

    @Override
    public int getType() {
        return R.layout.item_news_loyalty;
    }
}
