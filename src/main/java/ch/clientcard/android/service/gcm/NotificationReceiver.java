/*
 * Receives Firebase data messages, decides whether a notification may be shown, and builds it from
 * a JSON payload that carries texts in several languages. onMessageReceived reads the "data" entry
 * and clears all shown notifications when it is missing. Otherwise handlePush reads the stored
 * users for the current settings version and shows the notification only when the first user's
 * reward-banner flag is true; afterwards it posts a PushEvent on the default EventBus.
 * sendNotification parses the body twice: once into a JSONObject to check for an "alert" or
 * "title" key, and once into a PushObject to pick the language text. Every notification is
 * cancelled before the new one is posted with id 0, so at most one stays visible.
 */
package ch.clientcard.android.service.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ch.clientcard.android.R;
import ch.clientcard.android.SplashActivity;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.events.PushEvent;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.service.gcm.model.LangData;
import ch.clientcard.android.service.gcm.model.Payload;
import ch.clientcard.android.service.gcm.model.PushFullObject;
import ch.clientcard.android.service.gcm.model.PushObject;
import ch.clientcard.android.utils.Settings;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = getApplicationContext();
        // The payload is a string under the "data" key; it holds a JSON wrapper whose message
        // field is itself a JSON string, which is why it is parsed in two steps later on.
        String body = remoteMessage.getData().get("data");

        // Empty push content - should not be displayed
        if (body == null) {
            // removing last presented notification
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, so a push without content
            // clears the previous notification.
            notificationManager.cancelAll();
            return;
        }
        handlePush(context, body);
    }

    private void handlePush(Context context, String body) {
        final Settings settings = Settings.getInstance();
        // Settings is initialised with the context before getCurrentVersion is read, because that
        // version selects which stored users readAll returns.
        settings.init(context);

        final List<User> users = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(settings.getCurrentVersion());

        if (users.isEmpty()) {
            // removing last presented notification
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            return;
        }

        // Only the first stored user is checked.
        User user = users.get(0);

        // getRewardBanner is a Boolean, and the null check keeps a missing flag from being
        // unboxed, so null counts as false.
        if (user.getRewardBanner() != null && user.getRewardBanner()) {
            sendNotification(body, context);
            // The event is posted after the call even when sendNotification returned early without
            // showing anything.
            onPost();
        }
    }

    public void sendNotification(String body, Context context) {
        final JSONObject object = getPushData(body);
        if (object == null) {
            return;
        }
        // A payload with neither key is dropped without showing anything.
        if (!object.has("alert") && !object.has("title")) {
            return;
        }

        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The app label is the title used when no language entry is found.
        String title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();

        // When initPayLoad finds no entry, the title stays the app label and the text is empty.
        LangData langData = initPayLoad(getPushObject(body));
        String alertMessage;
        if (langData != null) {
            title = langData.getTitle();
            alertMessage = langData.getText();
        } else {
            alertMessage = "";
        }

        // For example, title "Sale" and text "20% off" give the ticker "Sale: 20% off".
        final String ticker = String.format(Locale.getDefault(), "%s: %s", title, alertMessage);

        Intent intentSplash = new Intent(context, SplashActivity.class);
        intentSplash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 together with FLAG_UPDATE_CURRENT means every notification reuses the
        // same PendingIntent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0,
                        intentSplash,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id comes from the appTopic string resource and has to match the channel
        // created below on Android O and later.
        String channelId = getString(R.string.appTopic);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_push)
                .setColor(context.getResources().getColor(R.color.primary))
                .setContentTitle(title)
                .setContentText(alertMessage)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // A text longer than 38 characters gets the expanded big-text style, so a 50-character
        // message expands and a 30-character one stays on one line; langData is non-null here
        // because its null case leaves an empty text.
        if (alertMessage != null && alertMessage.length() > 38) {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(langData.getText())
                    .setBigContentTitle(langData.getTitle()));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating a channel that already exists keeps its
        // current settings, so repeating this on every push is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.cancelAll();
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Parses the outer wrapper with Gson and the inner message string as a JSONObject; a
     * JSONException is logged and turned into null.
     */
    private JSONObject getPushData(String body) {
        try {
            PushFullObject pushFullObject = new Gson().fromJson(body, PushFullObject.class);
            return new JSONObject(pushFullObject.getMessage());
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        return null;
    }

    /**
     * Chooses the entry for the device language, then "en", then the first entry, and returns null
     * only for an empty list. With entries [fr, en], device "de" gets en and device "fr" gets fr.
     * When two entries share a language, the later one wins, because the loop keeps overwriting.
     */
    public LangData initPayLoad(PushObject pushObject) {
        Payload payload = pushObject.getPayload();

        LangData resultLang = null;
        LangData englishLang = null;

        // getLanguage returns a lowercase language code such as "de", and it is compared exactly
        // with each entry's lang.
        String deviceLanguage = Locale.getDefault().getLanguage();

        for (LangData l : payload.getLanguages()) {
            if (deviceLanguage.equals(l.getLang())) {
                resultLang = l;
            }
            if ("en".equals(l.getLang())) {
                englishLang = l;
            }
        }

        if (resultLang == null) {
            if (englishLang != null) {
                resultLang = englishLang;
            }
        }

        if (resultLang == null) {
            if (!payload.getLanguages().isEmpty()) {
                resultLang = payload.getLanguages().get(0);
            }
        }

        return resultLang;
    }

    private void onPost() {
        EventBus.getDefault().post(PushEvent.PUSH_EVENT);
    }

    /**
     * The same two-step parse as getPushData, but into the typed PushObject.
     */
    private PushObject getPushObject(String body) {
        Gson gson = new Gson();
        PushFullObject pushFullObject = gson.fromJson(body, PushFullObject.class);
        return gson.fromJson(pushFullObject.getMessage(), PushObject.class);
    }
}
