/*
 * Declares the Retrofit endpoints that RequestService registers with its RoboSpice service. Each
 * method sends a POST to a path relative to the server URL, which is the base URL plus the API
 * version. The argument is serialized to JSON by Gson as the request body, and the response is
 * parsed into the declared return type. The methods are synchronous and return the parsed result
 * directly.
 */
package ch.clientcard.android.service.robospice;

import ch.clientcard.android.service.robospice.clientcard.AllDataResult;
import ch.clientcard.android.service.robospice.data.ChangePasswordRequestData;
import ch.clientcard.android.service.robospice.data.FirebaseData;
import ch.clientcard.android.service.robospice.data.LoginRequestData;
import ch.clientcard.android.service.robospice.data.LogoutData;
import ch.clientcard.android.service.robospice.data.NewsSeenData;
import ch.clientcard.android.service.robospice.data.RegisterRequestData;
import ch.clientcard.android.service.robospice.data.RestorePasswordData;
import ch.clientcard.android.service.robospice.data.RewardSeenData;
import ch.clientcard.android.service.robospice.data.TokenData;
import ch.clientcard.android.service.robospice.data.UpdateUserProfileRequestData;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.service.robospice.result.LoginResponse;
import ch.clientcard.android.service.robospice.result.UpdateUserProfileResult;
import ch.clientcard.android.service.robospice.result.data.Feedback;

import retrofit.http.Body;
import retrofit.http.POST;

public interface RestService {

    /* USER */

    @POST("/All")
    AllDataResult getAll(@Body TokenData data);

    /**
     * Login and registration share the LoginResponse result type.
     */
    @POST("/Login")
    LoginResponse login(@Body LoginRequestData data);

    @POST("/Register")
    LoginResponse register(@Body RegisterRequestData data);

    @POST("/Forgot")
    BaseResult restorePassword(@Body RestorePasswordData data);

    @POST("/ChangePassword")
    BaseResult changePassword(@Body ChangePasswordRequestData data);

    @POST("/NewsSeen")
    BaseResult newsSeen(@Body NewsSeenData data);

    @POST("/RewardSeen")
    BaseResult rewardSeen(@Body RewardSeenData data);

    /**
     * Feedback is sent as the body here even though it sits in the result data package.
     */
    @POST("/Feedback")
    BaseResult feedback(@Body Feedback data);

    @POST("/logout")
    BaseResult logout(@Body LogoutData data);

    @POST("/SetProfile")
    UpdateUserProfileResult updateUserProfile(@Body UpdateUserProfileRequestData data);

    /**
     * The body type FirebaseData matches what CCInstanceIDService builds from the user token, the
     * FCM token and the platform "android".
     */
    @POST("/setFireBaseToken")
    BaseResult setFireBaseToken(@Body FirebaseData data);
}
