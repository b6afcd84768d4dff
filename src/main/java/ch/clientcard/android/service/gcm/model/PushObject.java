package ch.clientcard.android.service.gcm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Inner layer of a push, parsed from PushFullObject's message.
 */
public class PushObject {

    /**
     * Null when the inner JSON has no payload key.
     */
    @Expose
    @SerializedName("payload")
    private Payload payload;

    public Payload getPayload() {
        return payload;
    }
}
