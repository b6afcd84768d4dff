/*
 * Holds one link between a news id and a location id, plus its own id and a version value, in four
 * boxed Long fields with plain getters and setters. Because the fields are boxed, any of them may
 * be null, and the empty and id-only constructors leave the others null.
 */
package ch.clientcard.android.dao.db.models;

public class JoinNewsLocation {

    private Long id;

    private Long newsId;
    private Long locationId;
    private Long version;

    public JoinNewsLocation() {
    }

    public JoinNewsLocation(Long id) {
        this.id = id;
    }

    public JoinNewsLocation(Long id, Long newsId, Long locationId,
                            Long version) {
        this.id = id;
        this.newsId = newsId;
        this.locationId = locationId;
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNewsId() {
        return newsId;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
