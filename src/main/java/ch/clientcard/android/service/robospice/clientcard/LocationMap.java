package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A location attached to a news or reward item, sent as its server id and name.
 */
public class LocationMap {

    /**
     * Long, unlike the text id of Location, because it is copied straight into the row's own id
     * rather than into mId.
     */
    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The database row takes the server location id as its own id, so the id is known before the
     * row is saved and one row serves every item that names this location.
     */
    public ch.clientcard.android.dao.db.models.LocationMap getDBLocationMap(long version) {
        ch.clientcard.android.dao.db.models.LocationMap locationMap = new ch.clientcard.android.dao.db.models.LocationMap();
        locationMap.setId(id);
        locationMap.setName(name);
        locationMap.setVersion(version);
        return locationMap;
    }
}
