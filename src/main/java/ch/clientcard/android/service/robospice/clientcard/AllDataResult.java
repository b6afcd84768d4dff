package ch.clientcard.android.service.robospice.clientcard;

import ch.clientcard.android.service.robospice.result.BaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the All call: status and message plus the whole data set of the user.
 */
public class AllDataResult extends BaseResult {

    /**
     * Null when the reply has no data key, whatever the status says.
     */
    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }
}
