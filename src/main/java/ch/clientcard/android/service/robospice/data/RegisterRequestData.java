/*
 * Gson request body whose six fields are set once in the constructor and have no getters or
 * setters.
 */
package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

/**
 * Request body of the Register call; same fields as a login plus the repeated password.
 */
public class RegisterRequestData {

    @Expose
    private String email;

    @Expose
    private String password;

    /**
     * Sent as given; this class does not compare it with password.
     */
    @Expose
    private String confirmPassword;

    @Expose
    private String companyId;

    /**
     * Unlike LoginRequestData, this body has no ios flag, so only these six fields are sent.
     */
    @Expose
    private String installationId;

    @Expose
    private String locale;

    public RegisterRequestData(String email, String password, String confirmPassword,
                               String companyId, String installationId, String locale) {
        this.email = email;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.companyId = companyId;
        this.installationId = installationId;
        this.locale = locale;
    }
}
