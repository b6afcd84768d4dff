package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One reward as the server sends it. notes is HTML and validUntil has the form "yyyy-MM-dd";
 * requiredPoints 0 means the reward is free.
 */
public class Reward {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("notes")
    private String notes;

    /**
     * Text, so the amount keeps the server's formatting; its currency comes in a separate field.
     */
    @Expose
    @SerializedName("offerValue")
    private String offerValue;

    @Expose
    @SerializedName("currency")
    private String currency;

    @Expose
    @SerializedName("discountLabel")
    private String discountLabel;

    /**
     * Boxed: a missing value stays null, which is not the same as 0, the free case.
     */
    @Expose
    @SerializedName("requiredPoints")
    private Integer requiredPoints;

    @Expose
    @SerializedName("validFor")
    private String validFor;

    /**
     * Stored as the sent text, not parsed here.
     */
    @Expose
    @SerializedName("validUntil")
    private String validUntil;

    /**
     * Boxed, so a reward without aspectRatio stores null, not 0.
     */
    @Expose
    @SerializedName("aspectRatio")
    private Float aspectRatio;

    /**
     * Boxed: a missing isSeen stays null rather than false, so readers must treat null separately.
     */
    @Expose
    @SerializedName("isSeen")
    private Boolean isSeen;

    /**
     * The locations the item is valid at. Defaults to an empty list when the key is absent; an
     * explicit JSON null leaves it null.
     */
    @Expose
    @SerializedName("locations")
    private List<LocationMap> locations = new ArrayList<LocationMap>();

    /**
     * May return null when the JSON held an explicit null.
     */
    public List<LocationMap> getLocations() {
        return locations;
    }

    /**
     * Builds the database entity tagged with the given data version. The server id becomes mId;
     * the locations are stored separately through the join rows.
     */
    public ch.clientcard.android.dao.db.models.Reward getDBReward(long version) {
        ch.clientcard.android.dao.db.models.Reward reward = new ch.clientcard.android.dao.db.models.Reward();
        reward.setMId(id);
        reward.setTitle(title);
        reward.setImageUrl(imageUrl);
        reward.setNotes(notes);
        reward.setOfferValue(offerValue);
        reward.setCurrency(currency);
        reward.setDiscountLabel(discountLabel);
        reward.setRequiredPoints(requiredPoints);
        reward.setValidFor(validFor);
        reward.setValidUntil(validUntil);
        reward.setAspectRatio(aspectRatio);
        reward.setIsSeen(isSeen);
        reward.setVersion(version);
        return reward;
    }
}
