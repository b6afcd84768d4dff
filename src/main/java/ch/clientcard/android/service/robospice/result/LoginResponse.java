package ch.clientcard.android.service.robospice.result;

import ch.clientcard.android.service.robospice.result.data.LoginData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of Login and Register; data holds the session token.
 */
public class LoginResponse extends BaseResult {

    /**
     * Null when the reply has no data key.
     */
    @Expose
    @SerializedName("data")
    private LoginData data;

    public LoginData getData() {
        return data;
    }
}
