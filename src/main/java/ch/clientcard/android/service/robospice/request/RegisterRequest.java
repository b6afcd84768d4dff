/*
 * Turns a profile-update response into a RegisterResponse that carries a status and either an
 * error message or a newly built User. loadDataFromNetwork calls RestService.updateUserProfile and
 * tests the result with checkStatus. On success it copies the profile data field by field into the
 * new User.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.data.UpdateUserProfileRequestData;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.service.robospice.result.RegisterResponse;
import ch.clientcard.android.service.robospice.result.UpdateUserProfileResult;
import ch.clientcard.android.service.robospice.result.data.UpdateUserProfileData;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class RegisterRequest extends RetrofitSpiceRequest<RegisterResponse, RestService> {

    private UpdateUserProfileRequestData mUpdateUserProfileRequestData;

    public RegisterRequest(UpdateUserProfileRequestData updateUserProfileRequestData) {
        super(RegisterResponse.class, RestService.class);
        mUpdateUserProfileRequestData = updateUserProfileRequestData;
    }

    /**
     * True only for a non-null result whose status is exactly 200; any other code, such as 201,
     * counts as failure.
     */
    protected boolean checkStatus(BaseResult result) {
        return result != null && result.getStatus() == 200;
    }

    @Override
    public RegisterResponse loadDataFromNetwork() throws Exception {
        RegisterResponse res = new RegisterResponse();
        // Status defaults to success and is overwritten only on the failure path.
        res.setStatus(200);
        UpdateUserProfileResult updateUserProfileResult = getService().updateUserProfile(mUpdateUserProfileRequestData);
        if (!checkStatus(updateUserProfileResult)) {
            // Any failure is reported as 400, whether the server sent another code (say 401) or
            // returned no result at all; the server's message is copied only if a result exists.
            res.setStatus(400);
            if (updateUserProfileResult != null) {
                res.setMessage(updateUserProfileResult.getMessage());
            }
            return res;
        } else {
            User user = new User();
            // The User is attached before it is filled; the response holds the same object, so the
            // setters below still show up in it.
            res.setUser(user);
            // Read without a null check, so a 200 response must carry data.
            UpdateUserProfileData updateUserProfileData = updateUserProfileResult.getData();
            user.setMId(updateUserProfileData.getId());
            user.setFirstName(updateUserProfileData.getFirstName());
            user.setLastName(updateUserProfileData.getLastName());
            user.setProfileImage(updateUserProfileData.getProfileImage());
            user.setEmail(updateUserProfileData.getEmail());
            user.setPhone(updateUserProfileData.getPhone());
            user.setGender(updateUserProfileData.getGender());
            user.setPoints(updateUserProfileData.getPoints());
            // Missing flags default to false, e.g. a null sendPush becomes false.
            user.setSendPush(updateUserProfileData.getSendPush() != null ? updateUserProfileData.getSendPush() : false);
            user.setRewardBanner(updateUserProfileData.getRewardBanner() != null ? updateUserProfileData.getRewardBanner() : false);
            return res;
        }
    }

}
