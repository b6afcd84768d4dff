package ch.clientcard.android.service.robospice;

import ch.clientcard.android.BuildConfig;
import ch.clientcard.android.utils.Constants;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * The RoboSpice service that runs Retrofit requests against the versioned API base URL.
 */
public class RequestService extends RetrofitGsonSpiceService {

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(RestService.class);
    }

    @Override
    protected String getServerUrl() {
        // The base URL is expected to end with "/". The endpoints in RestService start with "/" as
        // well, which produces a doubled slash in the joined path.
        return Constants.getBaseUrl() + Constants.API_VERSION;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder adapterBuilder = super.createRestAdapterBuilder();
        // the interceptor adds nothing to the requests
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
            }
        };

        // FULL logging writes complete request and response bodies, including tokens and
        // passwords, to logcat, so only a debug build logs them.
        adapterBuilder.setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(requestInterceptor);
        return adapterBuilder;
    }

}
