/*
 * Tests the app's push service by resolving it from the manifest and calling its token and message
 * callbacks directly, as the push server would. service() finds whichever class the manifest
 * registers for the messaging event, so the tests follow the manifest rather than a hard-coded
 * class. message() builds the Bundle that a delivery carries. The tests then check the topic
 * subscription, the logged result, the saved token and the notification that is shown.
 */
package com.solnoRo.M032;

import static com.solnoRo.M032.StartTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.solnoRo.M032.Backend.FirebaseMessagingService;
import com.solnoRo.M032.Frontend.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The test plays the push server, on the service that the manifest registers for FCM's events. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static FirebaseMessagingService service() throws Exception {
        // setPackage limits resolution to the app's own package; if nothing there matches,
        // resolveService returns null and the next line throws a NullPointerException.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        String name = app().getPackageManager().resolveService(event, 0).serviceInfo.name;
        // Building through Robolectric and calling create() runs the service's onCreate with a
        // context attached, which plain construction would not do.
        return (FirebaseMessagingService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
    }

    private static RemoteMessage message(String title, String content) {
        Bundle delivered = new Bundle();
        // "from" is what RemoteMessage.getFrom reads, and the "google." prefix keeps the message
        // id out of getData.
        delivered.putString("from", "/topics/M166");
        delivered.putString("google.message_id", "0:1");
        if (title != null) {
            delivered.putString("title", title);
            delivered.putString("content", content);
        }
        return new RemoteMessage(delivered);
    }

    @Test
    public void newTokenSubscribesToMarketTopicAndIsSaved() throws Exception {
        service().onNewToken("token-1");
        // Idling the main looper runs work the service posted to the main thread before the log
        // and preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("M166"));
        // get(0) needs at least one entry under this log tag, or it throws
        // IndexOutOfBoundsException.
        assertEquals("Success", ShadowLog.getLogsForTag("SampleCo:SUBSCRIBE").get(0).msg);
        assertEquals("token-1", app().getSharedPreferences("pushSetting", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void dataMessageShowsOneNotificationThatOpensMain() throws Exception {
        FirebaseMessagingService service = service();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shown = shadowOf(manager);
        service.onMessageReceived(message(null, null));
        assertEquals(0, shown.size());

        service.onMessageReceived(message("이전", "지난 내용"));
        service.onMessageReceived(message("공지", "내용"));
        // Two data messages leave one notification, and its text is the second one's, so a later
        // message replaces the earlier notification.
        assertEquals(1, shown.size());
        Notification notification = shown.getNotification(0);
        assertEquals("공지", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("내용", notification.extras.getString(Notification.EXTRA_TEXT));
        String channel = app().getString(R.string.default_notification_channel_id);
        assertEquals(channel, notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(channel));
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // getSavedIntent returns the Intent wrapped in the PendingIntent, which shows which screen
        // a tap opens.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }
}
