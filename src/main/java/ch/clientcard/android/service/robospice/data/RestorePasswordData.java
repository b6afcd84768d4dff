/*
 * Body for the password-restore call; with no getters or setters, its three fields are fixed at
 * construction and read only by the serializer.
 */
package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

public class RestorePasswordData {

    @Expose
    private String companyId;

    @Expose
    private String locale;

    @Expose
    private String email;


    public RestorePasswordData(String companyId, String locale, String email) {
        this.companyId = companyId;
        this.locale = locale;
        this.email = email;
    }
}
