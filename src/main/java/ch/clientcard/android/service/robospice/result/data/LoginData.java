package ch.clientcard.android.service.robospice.result.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The data part of a Login or Register reply.
 */
public class LoginData {

    /**
     * Null when the reply omits the token key.
     */
    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
