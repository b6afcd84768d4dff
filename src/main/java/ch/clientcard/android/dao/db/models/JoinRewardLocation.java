/*
 * Holds one link between a reward id and a location id, plus its own id and a version value, in
 * four boxed Long fields with plain getters and setters. Any field may be null, and the empty and
 * id-only constructors leave every field they do not take as null.
 */
package ch.clientcard.android.dao.db.models;

public class JoinRewardLocation {

    private Long id;

    private Long rewardId;
    private Long locationId;
    private Long version;

    public JoinRewardLocation() {
    }

    public JoinRewardLocation(Long id) {
        this.id = id;
    }

    public JoinRewardLocation(Long id, Long rewardId, Long locationId,
                              Long version) {
        this.id = id;
        this.rewardId = rewardId;
        this.locationId = locationId;
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRewardId() {
        return rewardId;
    }

    public void setRewardId(Long rewardId) {
        this.rewardId = rewardId;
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
