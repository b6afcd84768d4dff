/*
 * RoboSpice request that sends LoginRequestData to RestService.login and returns the LoginResponse
 * unchanged. The body is held from construction until the SpiceManager runs loadDataFromNetwork in
 * the background.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.data.LoginRequestData;
import ch.clientcard.android.service.robospice.result.LoginResponse;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class LoginRequest extends RetrofitSpiceRequest<LoginResponse, RestService> {
    private LoginRequestData mData;

    public LoginRequest(LoginRequestData data) {
        super(LoginResponse.class, RestService.class);
        mData = data;
    }

    @Override
    public LoginResponse loadDataFromNetwork() throws Exception {
        return getService().login(mData);
    }

}
