/*
 * Gson model for one language entry of a push payload, with each field mapped to the JSON key
 * named in its SerializedName annotation. Parsing fills every field. All fields except lang also
 * have setters, so the same object can be filled by hand and passed on.
 */
package ch.clientcard.android.service.gcm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The push text in one language. It is also built from a stored news or reward and handed to the
 * popup dialogs in a Bundle, hence Serializable.
 */
public class LangData implements Serializable {

    /**
     * Has no setter, so only JSON parsing sets it; an instance built by hand keeps it null.
     */
    @Expose
    @SerializedName("lang")
    private String lang;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * A boxed Integer, so a missing points key stays null rather than becoming 0.
     */
    @Expose
    @SerializedName("points")
    private Integer points;

    @Expose
    @SerializedName("validFor")
    private String validFor;

    public String getLang() {
        return lang;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String getValidFor() {
        return validFor;
    }

    public void setValidFor(String validFor) {
        this.validFor = validFor;
    }
}
