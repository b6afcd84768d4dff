/*
 * Request body carrying only the session token, set once in the constructor.
 */
package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

public class LogoutData {

    @Expose
    private String token;

    public LogoutData(String token) {
        this.token = token;
    }
}
