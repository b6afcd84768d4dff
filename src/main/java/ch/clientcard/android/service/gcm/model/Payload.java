/*
 * Gson model holding the push texts, one LangData per language.
 */
package ch.clientcard.android.service.gcm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The push texts, one entry per language.
 */
public class Payload {

    /**
     * An absent key keeps this empty list; an explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName("languages")
    private List<LangData> languages = new ArrayList<LangData>();

    public List<LangData> getLanguages() {
        return languages;
    }
}
