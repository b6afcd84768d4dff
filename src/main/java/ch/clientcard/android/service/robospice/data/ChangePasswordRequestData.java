/*
 * Request body for a password change: the session token, the current password and the new password
 * twice. All four fields are sent as given, and nothing here checks that the two new values match.
 */
package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

public class ChangePasswordRequestData {

    @Expose
    private String token;

    @Expose
    private String currentPassword;

    @Expose
    private String newPassword;

    @Expose
    private String confirmPassword;

    public ChangePasswordRequestData(String token, String currentPassword, String newPassword,
                                     String confirmPassword) {
        this.token = token;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }
}
