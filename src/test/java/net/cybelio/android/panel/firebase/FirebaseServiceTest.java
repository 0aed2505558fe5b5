/*
 * Checks under Robolectric that FirebaseService turns incoming push messages into notifications
 * whose content intent opens MainPageActivity carrying the message's data as extras. It also
 * checks that a new token lands in the default shared preferences and that
 * FirebaseTracker.eventLogin sets the analytics user id and logs a "login" event. The
 * NotificationManager is taken from the same service, so whatever onMessageReceived posts shows up
 * in that manager's shadow.
 */
package net.cybelio.android.panel.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import net.cybelio.android.panel.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 10: a push message becomes a notification that opens the main page; a new token is kept; Firebase events. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts with a freshly created
     * service and an empty set of notifications.
     */
    private final FirebaseService service = Robolectric.buildService(FirebaseService.class).create().get();
    private final NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Reads the intent saved in the PendingIntent of the notification posted under this id, so the
     * assertions can check its target component and extras.
     */
    private Intent opened(int id) {
        Notification n = shadowOf(manager).getNotification(id);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void dataAndNotificationMessagesPostNotificationsThatOpenTheMainPageWithTheData() {
        Bundle data = new Bundle();
        data.putString("title", "新留言");
        data.putString("body", "有人留言了");
        data.putString("type", "comment");
        service.onMessageReceived(new RemoteMessage(data));
        // The same data message goes in twice and gives two notifications, which the asserts below
        // find under ids 1 and 2.
        service.onMessageReceived(new RemoteMessage(data));

        Bundle note = new Bundle();
        // The gcm.n.e flag and the gcm.notification.* keys make RemoteMessage carry a notification
        // payload, while "article" stays an ordinary data entry.
        note.putString("gcm.n.e", "1");
        note.putString("gcm.notification.title", "公告");
        note.putString("gcm.notification.body", "內文");
        note.putString("article", "9");
        service.onMessageReceived(new RemoteMessage(note));

        // Data messages stack under ids 1, 2; notification messages share one id.
        assertEquals(3, shadowOf(manager).size());
        Intent intent = opened(2);
        assertEquals(MainPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("comment", intent.getStringExtra("type"));
        assertEquals("有人留言了", shadowOf(manager).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
        // The notification message is posted under REQUEST_CODE_NORMAL, which makes three
        // notifications in all with ids 1 and 2.
        assertEquals("9", opened(FirebaseService.REQUEST_CODE_NORMAL).getStringExtra("article"));
        assertEquals("公告", shadowOf(manager).getNotification(FirebaseService.REQUEST_CODE_NORMAL).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aNewTokenIsKept_andTrackerEventsReachFirebaseAnalytics() {
        service.onNewToken("token-1");
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(service).getString(FirebaseService.KEY_FCMTOKEN, null));

        FirebaseTracker.eventLogin(service, "m-7");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(service);
        assertEquals("m-7", analytics.userId);
        // Only the last logged event is checked, and its first element is the event name.
        assertEquals("login", analytics.events.get(analytics.events.size() - 1).first);
    }
}
