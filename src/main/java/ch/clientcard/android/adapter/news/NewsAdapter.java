/*
 * Creates the holders for the news list. Each view type is a layout resource id, which is inflated
 * directly and then matched to its holder class.
 */
package ch.clientcard.android.adapter.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.clientcard.android.R;
import org.soldalio.base.adapter.BaseHolder;
import org.soldalio.base.adapter.BaseModel;
import org.soldalio.base.adapter.BaseRecyclerAdapter;

import java.util.List;

public class NewsAdapter extends BaseRecyclerAdapter {

    /**
     * Given to each news holder when it is created. Holders built earlier keep the value they
     * received, so set this before rows are created.
     */
    private int companyListSize=0;

    public NewsAdapter(List<BaseModel> data) {
        super(data);
    }

    public void setCompanyListSize(int companyListSize) {
        this.companyListSize = companyListSize;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        switch (viewType) {
            case R.layout.item_news:
                return new NewsHolder(view, companyListSize);
            case R.layout.item_news_loyalty:
                return new LoyaltyHolder(view);
            case R.layout.item_news_welcome:
                return new WelcomeNewsHolder(view);

        }
        // Any other view type yields null.
        return null;
    }
}
