package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One news item as the server sends it. text is HTML and dateCreated has the form
 * "yyyy-MM-dd HH:mm:ss".
 */
public class News {

    @Expose
    @SerializedName("id")
    private Integer id;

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
     * Stored as the sent text, not parsed here.
     */
    @Expose
    @SerializedName("dateCreated")
    private String dateCreated;

    /**
     * Boxed, so an item without aspectRatio stores null, not 0.
     */
    @Expose
    @SerializedName("aspectRatio")
    private Float aspectRatio;

    /**
     * Boxed like aspectRatio: a missing isSeen stays null rather than false, so readers must treat
     * null separately.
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
    public ch.clientcard.android.dao.db.models.News getDBNews(long version) {
        ch.clientcard.android.dao.db.models.News news = new ch.clientcard.android.dao.db.models.News();
        news.setMId(id);
        news.setTitle(title);
        news.setText(text);
        news.setImageUrl(imageUrl);
        news.setDateCreated(dateCreated);
        news.setAspectRatio(aspectRatio);
        news.setIsSeen(isSeen);
        news.setVersion(version);
        return news;
    }
}
