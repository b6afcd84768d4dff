/*
 * Gson model of a company as it arrives from the server; only fields marked @Expose with their
 * serialized names are mapped. The logo and images come from BaseImageParser. getDBCompany copies
 * most fields into the database entity and tags it with a data version. Formula is kept as a raw
 * string and only converted to a number when read.
 */
package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Company extends BaseImageParser {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("locations")
    private List<Location> locations = new ArrayList<Location>();

    @Expose
    @SerializedName("bookingLink")
    private String bookingLink;

    @Expose
    @SerializedName("appStore")
    private String appStore;

    @Expose
    @SerializedName("googlePlay")
    private String googlePlay;

    @Expose
    @SerializedName("partnerUrl")
    private String partnerUrl;

    /**
     * A primitive, so a missing value leaves it false.
     */
    @Expose
    @SerializedName("booking")
    private boolean booking;

    @Expose
    @SerializedName("formula")
    private String formula;

    @Expose
    @SerializedName("currency")
    private String currency;

    @Expose
    @SerializedName("mecMobileUrl")
    private String mecMobileUrl;

    public boolean isBooking() {
        return booking;
    }

    public void setBooking(boolean booking) {
        this.booking = booking;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public String getAppStore() {
        return appStore;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public String getGooglePlay() {
        return googlePlay;
    }

    public void setGooglePlay(String googlePlay) {
        this.googlePlay = googlePlay;
    }

    public String getPartnerUrl() {
        return partnerUrl;
    }

    public void setPartnerUrl(String partnerUrl) {
        this.partnerUrl = partnerUrl;
    }

    public String getBookingLink() {
        return bookingLink;
    }

    public void setBookingLink(String bookingLink) {
        this.bookingLink = bookingLink;
    }

    /**
     * Parses the raw string on each call; "1.5" gives 1.5f, while null or "abc" make parseFloat
     * throw, and the exception is caught so the method returns null.
     */
    public Float getFormula() {
        try {
            return Float.parseFloat(formula);
        } catch (Exception e) {
        }
        return null;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        // reflectionToString lists every field, including the inherited image fields.
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * The version passed in is stored on the entity so rows can be read per data version, as
     * readAll(currentVersion) does. Locations, formula and currency are not copied.
     */
    public ch.clientcard.android.dao.db.models.Company getDBCompany(long version) {
        ch.clientcard.android.dao.db.models.Company company = new ch.clientcard.android.dao.db.models.Company();
        company.setName(this.name);
        company.setLogo(this.logo);
        company.setImage1(this.image1);
        company.setImage2(this.image2);
        company.setImage3(this.image3);
        company.setBookingLink(bookingLink);
        company.setMecMobileUrl(mecMobileUrl);
        company.setAppStore(appStore);
        company.setGooglePlay(googlePlay);
        company.setPartnerUrl(partnerUrl);
        company.setBooking(booking);
        company.setVersion(version);
        return company;
    }

    public String getMecMobileUrl() {
        return mecMobileUrl;
    }

    public void setMecMobileUrl(String mecMobileUrl) {
        this.mecMobileUrl = mecMobileUrl;
    }
}
