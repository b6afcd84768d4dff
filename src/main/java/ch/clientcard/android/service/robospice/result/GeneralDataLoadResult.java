/*
 * Mutable holder that wraps one AllDataResult so it can be passed on as a single result object;
 * the wrapped value can be replaced at any time and may be null.
 */
package ch.clientcard.android.service.robospice.result;

import ch.clientcard.android.service.robospice.clientcard.AllDataResult;

public class GeneralDataLoadResult {
    private AllDataResult result;

    public GeneralDataLoadResult(AllDataResult result) {
        this.result = result;
    }

    public AllDataResult getResult() {
        return result;
    }

    public void setResult(AllDataResult result) {
        this.result = result;
    }
}
