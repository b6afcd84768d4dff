package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reward or news item to show as a popup after a sync; only its server id is sent.
 */
public class LastObject {

    /**
     * Boxed, so it is null when the reply names no item.
     */
    @Expose
    @SerializedName("id")
    private Integer id;

    public Integer getId() {
        return id;
    }
}
