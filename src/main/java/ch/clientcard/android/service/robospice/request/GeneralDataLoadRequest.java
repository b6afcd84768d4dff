/*
 * Fetches the general app data in one getAll call and caches parts of it in the Settings
 * singleton. The call is sent with the stored user token, the app's version code and the device
 * language. The caller gets a GeneralDataLoadResult wrapping the raw response, even a null one.
 */
package ch.clientcard.android.service.robospice.request;

import android.util.Log;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.clientcard.AllDataResult;
import ch.clientcard.android.service.robospice.data.TokenData;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.service.robospice.result.GeneralDataLoadResult;
import ch.clientcard.android.utils.Settings;

import com.google.gson.Gson;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

public class GeneralDataLoadRequest extends RetrofitSpiceRequest<GeneralDataLoadResult, RestService> {

    /**
     * Captured when the request is constructed; the same singleton supplies the token and receives
     * the downloaded values.
     */
    private Settings mSettings = Settings.getInstance();

    public GeneralDataLoadRequest() {
        super(GeneralDataLoadResult.class, RestService.class);
    }

    @Override
    public GeneralDataLoadResult loadDataFromNetwork() {
        return startDownloading();
    }

    private GeneralDataLoadResult startDownloading() {
        String version = "";
        try {
            // Version code as text, e.g. 42 becomes "42"; if the package lookup throws, the error
            // is logged, version keeps its initial value and the download still proceeds.
            version = String.valueOf(mSettings.getContext().getPackageManager().getPackageInfo(mSettings.getContext().getPackageName(), 0).versionCode);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), new LoaderException(""));
        }
        TokenData tokenData = new TokenData();
        tokenData.setToken(mSettings.getUserToken());
        tokenData.setAppVersion(version);
        tokenData.setLocale(Locale.getDefault().getLanguage());
        AllDataResult result = getService().getAll(tokenData);
        // Nothing is cached when the response or its data is null. Each field below is written
        // only when present, so earlier cached values survive partial responses, and save runs
        // once after all setters.
        if (result != null && result.getData() != null) {
            if (result.getData().getLastObject() != null) {
                // The last push object is stored as JSON text, re-serialized with a default Gson
                // instance.
                mSettings.setLastPush(new Gson().toJson(result.getData().getLastObject()));
            }
            if (result.getData().getWelcomeReward() != null) {
                mSettings.setWelcomeReward(result.getData().getWelcomeReward());
            }
            if (result.getData().getCompany() != null) {
                if (result.getData().getCompany().getFormula() != null) {
                    mSettings.setCurrencyExchange(result.getData().getCompany().getFormula());
                }
                if (result.getData().getCompany().getCurrency() != null) {
                    mSettings.setCurrency(result.getData().getCompany().getCurrency());
                }
            }
            mSettings.save();
        }
        return new GeneralDataLoadResult(result);
    }

    private boolean checkStatus(BaseResult result) {
        return result != null && result.getStatus() == 200;
    }

}
