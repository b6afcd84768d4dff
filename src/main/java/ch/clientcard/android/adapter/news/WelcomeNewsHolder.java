/*
 * Binds the welcome row by showing the user name, hidden when null or empty, and the company name.
 * Debounced taps on the row go to the model's listener.
 */
package ch.clientcard.android.adapter.news;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import ch.clientcard.android.R;
import org.soldalio.base.adapter.BaseDivisibleHolder;

public class WelcomeNewsHolder extends BaseDivisibleHolder<WelcomeNewsModel> {

    private TextView userName;
    private TextView companyTeam;
    private View nextBtn;

    private long mLastClickTime;

    public WelcomeNewsHolder(View view) {
        super(view);
    }

    @Override
    protected void mapView(View view) {
        userName = (TextView) view.findViewById(R.id.userName);
        companyTeam = (TextView) view.findViewById(R.id.companyTeam);
        nextBtn =  view.findViewById(R.id.nextBtn);
        // The next button is hidden here, and nothing in this holder shows it again.
        nextBtn.setVisibility(View.GONE);
    }

    @Override
    public void setModel(final WelcomeNewsModel model, int position) {
        super.setModel(model, position);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is dropped if it comes within the double-click interval resource after the
                // last accepted tap.
                if (SystemClock.elapsedRealtime() - mLastClickTime < itemView.getContext().getResources().getInteger(R.integer.double_click_prevent_duration)){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                model.getListener().onItemClick(model);
            }
        });

        userName.setText(model.getUserName());
        userName.setVisibility(model.getUserName() == null  || model.getUserName().isEmpty() ? View.GONE : View.VISIBLE);
        // The company name is set with no null check or visibility change.
        companyTeam.setText(model.getCompanyName());
    }
}
