/*
 * RoboSpice request that submits RegisterRequestData to RestService.register and returns a
 * LoginResponse, the same result type LoginRequest uses, so registration yields a login-shaped
 * response.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.data.RegisterRequestData;
import ch.clientcard.android.service.robospice.result.LoginResponse;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class RegisterUserRequest extends RetrofitSpiceRequest<LoginResponse, RestService> {

    private RegisterRequestData mData;

    public RegisterUserRequest(RegisterRequestData data) {
        super(LoginResponse.class, RestService.class);
        mData = data;
    }

    @Override
    public LoginResponse loadDataFromNetwork() throws Exception {
        return getService().register(mData);
    }

}
