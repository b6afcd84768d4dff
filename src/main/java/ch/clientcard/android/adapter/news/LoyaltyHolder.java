/*
 * Binds a loyalty row by showing the model's currency exchange text and passing taps on the whole
 * row to the model's listener. A tap is ignored if it comes sooner after the last accepted tap
 * than the app's double-click interval resource, measured on the elapsed-realtime clock.
 */
package ch.clientcard.android.adapter.news;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import ch.clientcard.android.R;
import org.soldalio.base.adapter.BaseDivisibleHolder;

public class LoyaltyHolder extends BaseDivisibleHolder<LoyaltyModel> {

    private TextView currencyExchange;

    /**
     * Elapsed-realtime timestamp of the last accepted tap, kept per holder.
     */
    private long mLastClickTime;

    public LoyaltyHolder(View view) {
        super(view);
    }

    @Override
    protected void mapView(View view) {
        currencyExchange = (TextView) view.findViewById(R.id.currencyExchange);
    }

    @Override
    public void setModel(final LoyaltyModel model, int position) {
        super.setModel(model, position);

        // The listener is replaced on every bind, so a recycled row reports the model it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < itemView.getContext().getResources().getInteger(R.integer.double_click_prevent_duration)){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                model.getListener().onItemClick(model);
            }
        });

        currencyExchange.setText(model.getCurrencyExchange());
    }
}
