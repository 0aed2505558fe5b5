/*
 * Receives Firebase Cloud Messaging pushes and token updates. Each message becomes a system
 * notification whose tap opens MainPageActivity, with the message's data pairs copied in as string
 * extras. Messages with a notification part all reuse one fixed request code, while data-only
 * messages take the next number from a counter kept in preferences, so each gets its own
 * notification and pending intent. New tokens are saved to preferences under KEY_FCMTOKEN.
 */
package net.cybelio.android.panel.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.MainPageActivity;
import net.cybelio.android.panel.R;

public class FirebaseService extends FirebaseMessagingService {

    public static final String KEY_IS_MESSAGE_PAGE = "key_is_message_page";
    public static final String KEY_FCMTOKEN = "fcmToken";
    /**
     * Shared by every message with a notification part, so each such message replaces the previous
     * one and updates the extras of the same pending intent.
     */
    public static int REQUEST_CODE_NORMAL = 131317;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            Helper.log("推播的Title 是: " + title);
            Helper.log("推播的內文是: " + body);

            sendNotification(this, title, body, REQUEST_CODE_NORMAL, remoteMessage.getData());
        } else {
            // Data-only messages take title and body from the data pairs; a missing key gives
            // empty text.
            String title = remoteMessage.getData().getOrDefault("title", "");
            String body = remoteMessage.getData().getOrDefault("body", "");
            String type = remoteMessage.getData().getOrDefault("type", "");

            Helper.log("推播的Title : " + title);
            Helper.log("推播的內文 : " + body);

            int requestCode = 0;
            // Counter kept across runs: a stored 5 makes this message use 6 and saves 6, and with
            // nothing stored the first message uses 1. Distinct codes keep earlier notifications
            // and their pending intents alive.
            requestCode = Helper.getPrefInt(this, "notifiRequestCode", 0);
            requestCode += 1;
            Helper.putPrefInt(this, "notifiRequestCode", requestCode);
            sendNotification(this, title, body, requestCode, remoteMessage.getData());

        }
    }


    private void sendNotification(Context context, String messageTitle, String messageBody, int requestCode, Map<String, String> paramMap) {
        Intent intent = new Intent(context, MainPageActivity.class);

        intent.setAction("fcm_action");


        // Every data pair becomes a string extra, so the activity receives all of the message's
        // data.
        for (Object key : paramMap.keySet()) {
            System.out.println("Key : " + key.toString() + " Value : " + paramMap.get(key));
            intent.putExtra(String.valueOf(key), String.valueOf(paramMap.get(key)));
        }


        String channelId = context.getString(R.string.default_notification_channel_id);
        String channelName = "Channel human readable title";

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // Notification channels exist from Android O onward; older versions use the builder
        // without a channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // FLAG_UPDATE_CURRENT puts the new extras into an existing pending intent with the
            // same request code; FLAG_IMMUTABLE keeps the receiving side from altering the intent.
            notification = new Notification.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.appicon_android)
                    .setTicker(messageBody)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .getNotification();

            // Creating a channel whose id already exists adds no second channel, so this can run
            // on every message; it must precede notify, which it does.
            notificationManager.createNotificationChannel(channel);
        }else{

            notification = new Notification.Builder(context)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.appicon_android)
                    .setTicker(messageBody)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .getNotification();
        }

        // The request code doubles as the notification id, so a repeated id replaces the
        // notification already shown.
        notificationManager.notify(requestCode, notification);

    }


    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);
        handleFCMToken(token);
    }


    /**
     * Stores the token under KEY_FCMTOKEN through the application context, overwriting any earlier
     * token.
     */
    private void handleFCMToken(String fcmToken) {
        Helper.log("儲存 fcmToken");
        Helper.putPrefString(getApplicationContext(), KEY_FCMTOKEN, fcmToken);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Helper.log("onDestroy");
    }
}
