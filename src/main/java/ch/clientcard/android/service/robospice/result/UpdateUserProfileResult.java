package ch.clientcard.android.service.robospice.result;

import ch.clientcard.android.service.robospice.result.data.UpdateUserProfileData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of SetProfile; data is the user as stored by the server.
 */
public class UpdateUserProfileResult extends BaseResult {

    /**
     * Null when the reply has no data key; its getDBUser builds the User row.
     */
    @Expose
    @SerializedName("data")
    private UpdateUserProfileData data;

    public UpdateUserProfileData getData() {
        return data;
    }
}
