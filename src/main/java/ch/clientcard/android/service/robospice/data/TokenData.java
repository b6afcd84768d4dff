package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

/**
 * Request body of the All call: the session token, the installed version code as text (or "")
 * and the device language.
 */
public class TokenData {

    /**
     * No constructor: a field whose setter is not called stays null. The field names are the JSON
     * keys.
     */
    @Expose
    private String token;

    @Expose
    private String appVersion;

    @Expose
    private String locale;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
