package ch.clientcard.android.service.gcm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Outer layer of a push body: message holds the actual push as a JSON string.
 */
public class PushFullObject {

    /**
     * A JSON string, not an object, so it needs a second parse into PushObject.
     */
    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
