/*
 * Gson model for two settings flags that the server sends as integers. Boolean views sit on top: 1
 * means on, and any other value reads as off.
 */
package ch.clientcard.android.service.robospice.result.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsData {

    /**
     * Expose only has an effect when Gson is built with excludeFieldsWithoutExposeAnnotation; the
     * serialized name keeps the JSON key fixed if the field is renamed.
     */
    @Expose
    @SerializedName("bannerEnabled")
    private int bannerEnabled;
    @Expose
    @SerializedName("pushEnabled")
    private int pushEnabled;

    /**
     * 
     * @return
     *     The bannerEnabled
     */
    public int getBannerEnabled() {
        return bannerEnabled;
    }

    public void setBannerEnabled(int bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    public boolean isBannerEnabled() {
        // True only for exactly 1, so a stored 2 or -1 reads as disabled.
        return bannerEnabled == 1;
    }

    public void setBannerEnabled(final boolean bannerEnabled) {
        // Writes 0 first and raises it to 1 only when the argument is true, so after this setter
        // the field always holds 0 or 1.
        this.bannerEnabled = 0;
        if (bannerEnabled) {
            this.bannerEnabled = 1;
        }
    }

    /**
     * 
     * @return
     *     The pushEnabled
     */
    public int getPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(int pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public boolean isPushEnabled() {
        // Same rule as isBannerEnabled: only 1 counts as enabled.
        return pushEnabled == 1;
    }

    public void setPushEnabled(final boolean pushEnabled) {
        this.pushEnabled = 0;
        if (pushEnabled) {
            this.pushEnabled = 1;
        }
    }
}
