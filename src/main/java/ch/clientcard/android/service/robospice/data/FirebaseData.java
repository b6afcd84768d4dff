/*
 * Bundles the app session token, the push-messaging token and a platform label into one body,
 * which FirebaseRequest passes whole to the token endpoint.
 */
package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

public class FirebaseData {

    @Expose
    private String token;

    /**
     * Kept apart from token; FirebaseRequest sends both fields in the same body, so setters must
     * be called before that request is executed.
     */
    @Expose
    private String firebaseToken;

    @Expose
    private String platform;

    public FirebaseData(String token, String firebaseToken, String platform) {
        this.token = token;
        this.firebaseToken = firebaseToken;
        this.platform = platform;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}
