/*
 * Gson model for one company location and its conversion into the database entity. Parsing fills
 * the private fields, including the inherited images. getDBLocation then copies them field by
 * field into a new entity and stamps it with the caller's version. There are no setters, so parsed
 * values reach the database only through that method, and each call returns a fresh entity.
 */
package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One company location as the server sends it. day1 is Monday and day7 Sunday; opening times are
 * kept as the text sent. image1 to image3 come from BaseImageParser.
 */
public class Location extends BaseImageParser {

    /**
     * The server id is kept as a String here and copied unchanged to the entity's mId; a missing
     * key leaves it null.
     */
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("address")
    private String address;

    /**
     * A boxed Float, so an absent coordinate stays null instead of becoming 0; it is passed to the
     * entity unconverted.
     */
    @Expose
    @SerializedName("lat")
    private Float lat;

    @Expose
    @SerializedName("lon")
    private Float lon;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("web")
    private String web;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("notes")
    private String notes;

    @Expose
    @SerializedName("facebook")
    private String facebook;

    @Expose
    @SerializedName("gplus")
    private String gplus;

    @Expose
    @SerializedName("twitter")
    private String twitter;

    @Expose
    @SerializedName("instagram")
    private String instagram;

    /**
     * Each day has a start and an end string, both nullable; nothing in this class parses them or
     * checks that the start precedes the end.
     */
    @Expose
    @SerializedName("day1start")
    private String day1start;

    @Expose
    @SerializedName("day1end")
    private String day1end;

    @Expose
    @SerializedName("day2start")
    private String day2start;

    @Expose
    @SerializedName("day2end")
    private String day2end;

    @Expose
    @SerializedName("day3start")
    private String day3start;

    @Expose
    @SerializedName("day3end")
    private String day3end;

    @Expose
    @SerializedName("day4start")
    private String day4start;

    @Expose
    @SerializedName("day4end")
    private String day4end;

    @Expose
    @SerializedName("day5start")
    private String day5start;

    @Expose
    @SerializedName("day5end")
    private String day5end;

    @Expose
    @SerializedName("day6start")
    private String day6start;

    @Expose
    @SerializedName("day6end")
    private String day6end;

    @Expose
    @SerializedName("day7start")
    private String day7start;

    @Expose
    @SerializedName("day7end")
    private String day7end;

    /**
     * Builds the database entity tagged with the given data version. The server id becomes mId;
     * the company key is left for the caller to set.
     */
    public ch.clientcard.android.dao.db.models.Location getDBLocation(long version) {
        // Fully qualified because this class is also named Location; the entity starts empty and
        // each field below is set explicitly.
        ch.clientcard.android.dao.db.models.Location location = new ch.clientcard.android.dao.db.models.Location();
        location.setMId(id);
        location.setName(name);
        location.setAddress(address);
        location.setLat(lat);
        location.setLon(lon);
        location.setPhone(phone);
        location.setWeb(web);
        location.setEmail(email);
        location.setNotes(notes);
        location.setFacebook(facebook);
        location.setGplus(gplus);
        location.setTwitter(twitter);
        location.setInstagram(instagram);
        // Only the three inherited images are copied; the inherited logo field is not set on the
        // entity here.
        location.setImage1(image1);
        location.setImage2(image2);
        location.setImage3(image3);
        location.setDay1start(day1start);
        location.setDay1end(day1end);
        location.setDay2start(day2start);
        location.setDay2end(day2end);
        location.setDay3start(day3start);
        location.setDay3end(day3end);
        location.setDay4start(day4start);
        location.setDay4end(day4end);
        location.setDay5start(day5start);
        location.setDay5end(day5end);
        location.setDay6start(day6start);
        location.setDay6end(day6end);
        location.setDay7start(day7start);
        location.setDay7end(day7end);
        // The version comes from the caller rather than the payload, so entities built during one
        // sync can carry the same value.
        location.setVersion(version);
        return location;
    }
}
