/*
 * Holds the session token and a sub-deal id, sent together as one request body; @Expose marks both
 * fields for Gson when it is set to serialize only exposed fields.
 */
package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

public class ActivateSubdealData {

    @Expose
    private String token;

    @Expose
    private String subDealId;


    public ActivateSubdealData(String token, String subDealId) {
        this.token = token;
        this.subDealId = subDealId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSubDealId(String subDealId) {
        this.subDealId = subDealId;
    }

    public String getToken() {
        return token;
    }

    public String getSubDealId() {
        return subDealId;
    }
}
