package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image fields shared by the company and its locations; subclasses copy them into their database
 * entities.
 */
public class BaseImageParser {

    /**
     * Location.getDBLocation copies only image1 to image3; logo is not carried into the location
     * entity.
     */
    @Expose
    @SerializedName("logo")
    protected String logo;

    @Expose
    @SerializedName("image1")
    protected String image1;

    @Expose
    @SerializedName("image2")
    protected String image2;

    @Expose
    @SerializedName("image3")
    protected String image3;
}
