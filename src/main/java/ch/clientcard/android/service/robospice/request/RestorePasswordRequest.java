/*
 * RoboSpice request that sends a password-restore body to RestService.restorePassword and returns
 * the BaseResult.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.data.RestorePasswordData;
import ch.clientcard.android.service.robospice.result.BaseResult;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class RestorePasswordRequest extends RetrofitSpiceRequest<BaseResult, RestService> {

    private RestorePasswordData mData;

    /**
     * Arguments arrive email first, but RestorePasswordData takes companyId, locale, email, so
     * they are reordered here; swapping them would send the wrong values.
     */
    public RestorePasswordRequest(String email, String companyId, String locale) {
        super(BaseResult.class, RestService.class);
        mData = new RestorePasswordData(companyId, locale, email);
    }


    @Override
    public BaseResult loadDataFromNetwork() throws Exception {
        return getService().restorePassword(mData);
    }

}
