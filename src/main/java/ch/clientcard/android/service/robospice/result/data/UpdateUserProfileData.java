package ch.clientcard.android.service.robospice.result.data;

import ch.clientcard.android.dao.db.models.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user as the server sends it, in the All payload and in the SetProfile reply. id is the
 * server id, stored as the User's mId.
 */
public class UpdateUserProfileData {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("profileImage")
    private String profileImage;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String phone;
    /**
     * The text of a Gender constant, such as "MALE", as the Gender enum describes.
     */
    @Expose
    @SerializedName("gender")
    private String gender;
    /**
     * Boxed: a missing key leaves null, which is not the same as 0 points.
     */
    @Expose
    @SerializedName("points")
    private Integer points;
    /**
     * Boxed, unlike the request's primitive flags, so a missing flag stays null here instead of
     * false.
     */
    @Expose
    @SerializedName("sendPush")
    private Boolean sendPush;
    @Expose
    @SerializedName("rewardBanner")
    private Boolean rewardBanner;

    public Integer getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    /**
     * May be null; unboxing it straight into an int would throw.
     */
    public Integer getPoints() {
        return points;
    }

    public Boolean getSendPush() {
        return sendPush;
    }

    public Boolean getRewardBanner() {
        return rewardBanner;
    }

    /**
     * Builds the database entity tagged with the given data version. The local id stays null, so
     * saving inserts a new row.
     */
    public User getDBUser(long version) {
        User user = new User();
        user.setMId(id);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setProfileImage(profileImage);
        user.setEmail(email);
        user.setPhone(phone);
        user.setGender(gender);
        // Copied as sent, null included; no default replaces a missing value.
        user.setPoints(points);
        user.setSendPush(sendPush);
        user.setRewardBanner(rewardBanner);
        user.setVersion(version);
        return user;
    }
}
