/*
 * Calls RestService.updateUserProfile and returns the full UpdateUserProfileResult, profile data
 * included. UpdateUserProfileRequest makes the same call but exposes the result only as a
 * BaseResult.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.data.UpdateUserProfileRequestData;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.service.robospice.result.UpdateUserProfileResult;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class UpdateUserProfileFullRequest extends RetrofitSpiceRequest<UpdateUserProfileResult, RestService> {

    private UpdateUserProfileRequestData mUpdateUserProfileRequestData;

    public UpdateUserProfileFullRequest(UpdateUserProfileRequestData updateUserProfileRequestData) {
        super(UpdateUserProfileResult.class, RestService.class);
        mUpdateUserProfileRequestData = updateUserProfileRequestData;
    }

    /**
     * True only when a result exists and its status is exactly 200; loadDataFromNetwork returns
     * the result without applying this check.
     */
    protected boolean checkStatus(BaseResult result) {
        return result != null && result.getStatus() == 200;
    }

    @Override
    public UpdateUserProfileResult loadDataFromNetwork() throws Exception {
        return getService().updateUserProfile(mUpdateUserProfileRequestData);
    }

}
