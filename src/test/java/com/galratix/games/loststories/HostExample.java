/*
 * Drives the app's FCM code end to end under Robolectric, printing what each step yields instead
 * of asserting it. It starts the Unity activity so the stub player has a current activity,
 * registers with a sender id, and drains the main looper so work that register queued has run. It
 * then reports the stored registration and unregisters. Finally it hands a token and a data
 * message straight to FCMIntentService, as FCM would, and prints every notification the shadow
 * manager recorded.
 */
package com.galratix.games.loststories;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.galratix.games.loststories.fcm.AWSUnityFCMWrapper;
import com.galratix.games.loststories.fcm.FCMIntentService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app from its manifest and plays the hosts' part: Unity's script and FCM.
 * Run with: mvn -B test -Dtest=HostExample -Dsender=... -Dtitle=... -Dmessage=...
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        // Sends Robolectric's captured Log output, including the Unity stub's messages, to stdout
        // as it is written.
        ShadowLog.stream = System.out;
        Context unity = Robolectric.setupActivity(UnityPlayerActivity.class);
        System.out.println("Application: " + EntryApplication.mContext.getClass().getName());

        // Sender, title and message come from -D system properties, and each has a fixed default
        // when it is not set.
        String sender = System.getProperty("sender", "1234567890");
        System.out.println("register(" + sender + ")");
        AWSUnityFCMWrapper.register(sender);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("isRegistered: " + AWSUnityFCMWrapper.isRegistered(unity)
                + ", registration id: " + AWSUnityFCMWrapper.getRegistrationId(unity));
        AWSUnityFCMWrapper.unregister();

        FCMIntentService service = Robolectric.setupService(FCMIntentService.class);
        // This token is a new one, because unregister above deleted the instance id and
        // getInstanceId then makes another.
        service.onNewToken(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", System.getProperty("title", "Event"))
                .addData("message", System.getProperty("message", "A new event has started."))
                .build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification on " + notification.getChannelId() + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
