/*
 * Wraps a news entity with its tap listener and uses the entity's creation time as the model's
 * order.
 */
package ch.clientcard.android.adapter.news;

import ch.clientcard.android.R;
import org.soldalio.base.adapter.BaseDivisibleModel;
import ch.clientcard.android.dao.db.models.News;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class NewsModel extends BaseDivisibleModel {

    private News mModel;

    private final NewsListener mListener;

    public NewsModel(News newsModel, NewsListener listener) {
        mModel = newsModel;
        mListener = listener;
        setOrder(calculateTime());
    }

    /**
     * Reads the creation string as a time in a fixed GMT+1 zone and returns epoch milliseconds. If
     * the string can't be parsed, it prints the stack trace and returns 0, which becomes the
     * order.
     */
    private long calculateTime(){
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        parser.setTimeZone(TimeZone.getTimeZone("GMT+1:00"));
        try {
            return parser.parse(mModel.getDateCreated()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public News getModel() {
        return mModel;
    }

    public NewsListener getListener() {
        return mListener;
    }

    @Override
    public int getType() {
        return R.layout.item_news;
    }
}
