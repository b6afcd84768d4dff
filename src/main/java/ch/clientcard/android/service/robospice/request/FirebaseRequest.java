/*
 * RoboSpice request that posts a FirebaseData body through RestService.setFireBaseToken and
 * returns the BaseResult. The body is stored by reference at construction, so changes to that
 * object made before execution are sent too.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.data.FirebaseData;
import ch.clientcard.android.service.robospice.result.BaseResult;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FirebaseRequest extends RetrofitSpiceRequest<BaseResult, RestService> {

    private FirebaseData mData;

    public FirebaseRequest(FirebaseData data) {
        super(BaseResult.class, RestService.class);
        mData = data;
    }

    @Override
    public BaseResult loadDataFromNetwork() throws Exception {
        return getService().setFireBaseToken(mData);
    }

}
