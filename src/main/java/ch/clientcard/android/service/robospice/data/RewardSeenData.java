package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

/**
 * Marks one reward item as seen; rewardId is the item's server id.
 */
public class RewardSeenData {

    /**
     * The field names token and rewardId are the JSON keys.
     */
    @Expose
    private String token;

    @Expose
    private Integer rewardId;

    public RewardSeenData(String token, Integer rewardId) {
        this.token = token;
        this.rewardId = rewardId;
    }
}
