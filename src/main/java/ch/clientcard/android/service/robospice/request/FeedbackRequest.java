/*
 * RoboSpice request that sends a Feedback object to the REST service's feedback endpoint and
 * returns the server's BaseResult; any Retrofit error propagates as the request's failure.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.service.robospice.result.data.Feedback;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FeedbackRequest extends RetrofitSpiceRequest<BaseResult, RestService> {

    private Feedback mData;

    public FeedbackRequest(Feedback data) {
        super(BaseResult.class, RestService.class);
        mData = data;
    }

    @Override
    public BaseResult loadDataFromNetwork() throws Exception {
        return getService().feedback(mData);
    }

}
