package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

/**
 * Request body of the Login call. installationId is the push token of this device.
 */
public class LoginRequestData {

    /**
     * No SerializedName is given, so each field name is its JSON key and renaming a field changes
     * the request.
     */
    @Expose
    private String email;

    @Expose
    private String password;

    /**
     * Sent exactly as passed; no field is checked here.
     */
    @Expose
    private String companyId;

    @Expose
    private String installationId;

    /**
     * Tells the server whether installationId is an iOS push token; this app always sends false.
     */
    @Expose
    private boolean ios;

    @Expose
    private String locale;

    public LoginRequestData(String email, String password, String companyId, String installationId,
                            boolean ios, String locale) {
        this.email = email;
        this.password = password;
        this.companyId = companyId;
        this.installationId = installationId;
        this.ios = ios;
        this.locale = locale;
    }
}
