package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

/**
 * Marks one news item as seen; newsId is the item's server id.
 */
public class NewsSeenData {

    /**
     * The field names token and newsId are the JSON keys.
     */
    @Expose
    private String token;

    @Expose
    private Integer newsId;

    public NewsSeenData(String token, Integer newsId) {
        this.token = token;
        this.newsId = newsId;
    }
}
