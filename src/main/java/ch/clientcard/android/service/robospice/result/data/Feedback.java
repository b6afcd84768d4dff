package ch.clientcard.android.service.robospice.result.data;

import com.google.gson.annotations.Expose;

/**
 * Request body of the Feedback call: the session token and the text the user typed.
 */
public class Feedback {

    /**
     * The field names are the JSON keys; no SerializedName overrides them.
     */
    @Expose
    private String token;

    @Expose
    private String text;

    public Feedback(String token, String text) {
        this.token = token;
        this.text = text;
    }
}
