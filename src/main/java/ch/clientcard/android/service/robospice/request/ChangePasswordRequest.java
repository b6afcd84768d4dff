/*
 * Wraps one change-password call as a RoboSpice request. The constructor stores the body and
 * registers BaseResult as the result type, and loadDataFromNetwork, run by the SpiceManager off
 * the main thread, passes the body to the Retrofit RestService.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.data.ChangePasswordRequestData;
import ch.clientcard.android.service.robospice.result.BaseResult;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ChangePasswordRequest extends RetrofitSpiceRequest<BaseResult, RestService> {

    private ChangePasswordRequestData mData;

    public ChangePasswordRequest(ChangePasswordRequestData data) {
        super(BaseResult.class, RestService.class);
        mData = data;
    }


    @Override
    public BaseResult loadDataFromNetwork() throws Exception {
        return getService().changePassword(mData);
    }

}
