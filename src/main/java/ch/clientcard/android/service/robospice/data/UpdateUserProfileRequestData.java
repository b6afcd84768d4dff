package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

/**
 * Request body of the SetProfile call. profileImage is either a base64 image, an empty string or
 * the stored image URL; a gender left null is not sent.
 */
public class UpdateUserProfileRequestData {

    /**
     * The field names are the JSON keys, and a field whose setter is not called stays null.
     */
    @Expose
    private String token;

    @Expose
    private String email;

    @Expose
    private String firstName;

    @Expose
    private String lastName;

    @Expose
    private String profileImage;

    @Expose
    private String phone;

    @Expose
    private String gender;

    /**
     * Primitive booleans, so a flag that is never set goes out as false.
     */
    @Expose
    private boolean sendPush;

    @Expose
    private boolean rewardBanner;

    public void setToken(String token) {
        this.token = token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Takes the text of a Gender constant, such as "MALE".
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setSendPush(boolean sendPush) {
        this.sendPush = sendPush;
    }

    public void setRewardBanner(boolean rewardBanner) {
        this.rewardBanner = rewardBanner;
    }
}
