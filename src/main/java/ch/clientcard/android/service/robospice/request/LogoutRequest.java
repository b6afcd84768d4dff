/*
 * RoboSpice request that posts LogoutData to RestService.logout and returns the server's
 * BaseResult as is; no status check happens here, so callers must inspect the result themselves.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.data.LogoutData;
import ch.clientcard.android.service.robospice.result.BaseResult;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class LogoutRequest extends RetrofitSpiceRequest<BaseResult, RestService> {

    private LogoutData mData;

    public LogoutRequest(LogoutData data) {
        super(BaseResult.class, RestService.class);
        mData = data;
    }

    @Override
    public BaseResult loadDataFromNetwork() throws Exception {
        return getService().logout(mData);
    }

}
