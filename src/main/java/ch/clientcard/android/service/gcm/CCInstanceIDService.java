package ch.clientcard.android.service.gcm;

import android.util.Log;

import ch.clientcard.android.service.robospice.RequestService;
import ch.clientcard.android.service.robospice.data.FirebaseData;
import ch.clientcard.android.service.robospice.request.FirebaseRequest;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.utils.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Receives FCM token rotations; each new token is saved locally and then registered with the
 * backend along with the logged-in user's token.
 */
public class CCInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(getClass().getSimpleName(), "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the new FCM token as installation id and sends it to the server
     * together with the current user token.
     * 
     * @param token
     *            The new token.
     */
    private void sendRegistrationToServer(String token) {
        final Settings settings = Settings.getInstance();
        // The token must be persisted before the request so the installation id is already current
        // even if the upload fails.
        settings.setInstallationId(token);
        settings.save();

        setFirebaseToken(settings.getUserToken(), token);
    }

    /**
     * The first parameter is the user token and the second is the FCM token. The order is the
     * reverse of the names used in sendRegistrationToServer.
     */
    private void setFirebaseToken(String token, String installId) {
        FirebaseData data = new FirebaseData(token, installId, "android");
        FirebaseRequest request = new FirebaseRequest(data);

        final SpiceManager spiceManager = new SpiceManager(RequestService.class);
        // The cache key comes from the request hash and the -1L cache duration is passed straight
        // to RoboSpice. The manager is started for this one request and stopped when it ends,
        // whether it succeeds or fails.
        spiceManager.start(this);
        spiceManager.execute(request, request.hashCode(), -1L,
                new RequestListener<BaseResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        spiceManager.shouldStop();
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        spiceManager.shouldStop();
                    }
                });
    }
}
