/*
 * Tests how FCMIntentService turns new tokens and data messages into a notification channel,
 * notifications and Unity messages, calling the service directly instead of going through FCM.
 * Each test builds the service with Robolectric and keeps its NotificationManager, whose shadow
 * records channels and posted notifications. It also clears the log, so only the test's own Unity
 * messages remain.
 */
package com.galratix.games.loststories.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCMIntentServiceTest {
    private FCMIntentService service;
    private NotificationManager manager;

    @Before
    public void createService() {
        service = Robolectric.setupService(FCMIntentService.class);
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLog.clear();
    }

    /**
     * Pairs alternating arguments as keys and values: data("title", "Event", "message", "x") adds
     * title=Event and message=x. An odd count throws ArrayIndexOutOfBoundsException at the last
     * key.
     */
    private static RemoteMessage data(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void newTokenCreatesTheChannelOnceAndTellsUnity() {
        service.onNewToken("token-1");
        // A second token must not add a channel, so the channel count stays at one, and each token
        // still reaches Unity in order.
        service.onNewToken("token-2");

        NotificationChannel channel = manager.getNotificationChannel("EVENT");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // getName returns a CharSequence, so it is turned into a String before the comparison.
        assertEquals("イベントの開催等、ゲーム内のお知らせを通知します。", channel.getName().toString());
        assertEquals(1, manager.getNotificationChannels().size());
        assertEquals(List.of("SNSHelper.OnNewToken(token-1)", "SNSHelper.OnNewToken(token-2)"),
                AWSUnityFCMWrapperTest.unityMessages());
    }

    @Test
    public void dataMessageIsShownAndALaterOneReplacesIt() {
        service.onMessageReceived(data("title", "Event", "message", "It starts now"));
        service.onMessageReceived(data("title", "Event", "message", "It ends soon"));

        // No token came first, so showing the message creates the channel itself.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("EVENT").getImportance());
        ShadowNotificationManager shadow = shadowOf(manager);
        // One notification after two messages shows that the second message reused the first one's
        // id, 1, and replaced it.
        assertEquals(1, shadow.size());
        Notification notification = shadow.getNotification(1);
        assertEquals("EVENT", notification.getChannelId());
        assertEquals("Event", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("It ends soon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With no icon key, the small icon is the push_icon_small drawable, looked up by name in
        // the app's resources.
        assertEquals(service.getResources().getIdentifier("push_icon_small", "drawable", service.getPackageName()),
                notification.getSmallIcon().getResId());
        // app_icon_round is the green circle.
        assertEquals(Color.rgb(30, 160, 70), notification.getLargeIcon().getBitmap().getPixel(24, 24));
        // Tapping the notification dismisses it, and its content intent opens UnityPlayerActivity.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unknownIconFallsBackToTheDefaultIcon() {
        // An icon name that matches no drawable gives the same default small icon as giving no
        // icon at all.
        service.onMessageReceived(data("message", "It starts now", "icon", "no_such_icon"));

        assertEquals(service.getResources().getIdentifier("push_icon_small", "drawable", service.getPackageName()),
                shadowOf(manager).getNotification(1).getSmallIcon().getResId());
    }

    @Test
    public void dataMessageWithoutMessageShowsNothing() {
        // A title alone is not enough: without a message key, nothing is posted.
        service.onMessageReceived(data("title", "Event"));

        assertEquals(0, shadowOf(manager).size());
    }
}
