/*
 * Reports the NewsSeenData given at construction through RestService.newsSeen and returns the
 * plain BaseResult. The request does no checking of its own, and network or conversion errors
 * surface as the request's failure.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.data.NewsSeenData;
import ch.clientcard.android.service.robospice.result.BaseResult;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class NewsSeenRequest extends RetrofitSpiceRequest<BaseResult, RestService> {

    private NewsSeenData mNewsSeenData;

    public NewsSeenRequest(NewsSeenData newsSeenData) {
        super(BaseResult.class, RestService.class);
        mNewsSeenData = newsSeenData;
    }

    @Override
    public BaseResult loadDataFromNetwork() throws Exception {
        return getService().newsSeen(mNewsSeenData);
    }

}
