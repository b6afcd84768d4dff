package ch.clientcard.android.service.robospice.result.data;

/**
 * One map marker: a position and the title shown on it. Used by the map screens only.
 */
public class Pin {

    /**
     * Boxed Float, matching Location's lat and lon, so a location without coordinates gives null
     * here. Built in code, not parsed from JSON.
     */
    private Float latitude;
    private Float longitude;
    private String title;

    public Pin(Float latitude, Float longitude, String title) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }
}
