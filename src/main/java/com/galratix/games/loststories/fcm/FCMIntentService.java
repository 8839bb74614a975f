/*
 * Receives Firebase Cloud Messaging callbacks and turns data messages into system notifications
 * that open the Unity activity when tapped. A new token is passed to the Unity GameObject
 * "SNSHelper" through UnitySendMessage, after the high-importance notification channel is made
 * sure to exist on Android O and later. A data payload with a "message" key goes from
 * onMessageReceived to showNotification, which builds the notification, creates the channel again
 * if it is missing, and posts it. The upstream send, send-error and deleted-message callbacks only
 * write to the log.
 */
package com.galratix.games.loststories.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.galratix.games.loststories.icon.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

public class FCMIntentService extends FirebaseMessagingService {
    /**
     * ログ用 TAG.
     */
    public static final String TAG = "FCMIntentService";

    /**
     * 通知重複防止用 ID.「値（1）に意味は無い」
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * 任意の数値.「任意の数値（ここでは 1001 ）で tag と与えた ID がアプリ内で一意であり ID が重複しないようにする」
     */
    private static final int REQUEST_CODE = 1001;

    /**
     * イベントなど重要なお知らせ系 NotificationChannel
     */
    private static final String NOTIFICATION_CH = "EVENT";

    /**
     * イベント系 NotificationChannel 説明文
     */
    private static final String NOTIFICATION_CH_DESCRIPTION = "イベントの開催等、ゲーム内のお知らせを通知します。";

    /**
     * Send message method name.
     */
    private static final String SEND_MESSAGE_METHOD_NAME = "OnNewToken";

    /**
     * Unity内callback先 GameObject名.
     */
    private static final String CALLBACK_GAME_OBJECT_NAME = "SNSHelper";

    /**
     * 新しいトークンが要求された場合、又は既存のトークンが無効にされた場合.
     *
     * @param _token FCM トークン
     */
    @Override
    public void onNewToken(String _token) {
        // On Android O and later, showNotification posts to NOTIFICATION_CH; the channel is created
        // here, and again in showNotification if it is missing. The description string also serves
        // as the user-visible channel name.
        Log.d(TAG, "onNewToken");
        // Notification 取得
        final NotificationManager notificationManager = getNotificationManager();

        // Android.O 以降
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // NotificationChannel 取得
            final NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_CH);
            // NotificationChannel が無い場合は登録
            if (notificationChannel == null) {
                Log.d(TAG, String.format("onNewToken:Create Notification Channel[channel:%s, description:%s]", NOTIFICATION_CH, NOTIFICATION_CH_DESCRIPTION));
                // IMPORTANCE_HIGH 重要度
                notificationManager.createNotificationChannel(
                        new NotificationChannel(NOTIFICATION_CH, NOTIFICATION_CH_DESCRIPTION, NotificationManager.IMPORTANCE_HIGH)
                );
            }
        }
        // Unity内callback
        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT_NAME, SEND_MESSAGE_METHOD_NAME, _token);
    }

    /**
     * メッセージを受信した際に呼ばれるメソッド.
     *
     * @param _message FCM RemoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage _message) {
        // Logs every data key and value before the checks below, so messages that are then ignored
        // still show up in the log.
        for (Map.Entry<String, String> entry : _message.getData().entrySet()) {
            Log.d(TAG, entry.getKey() + " : " + entry.getValue());
        }

        // ペイロードメッセージ取得
        Map<String, String> payload = _message.getData();
        // The notification part of the message is only logged; whether a notification is shown,
        // and what it says, depends only on the data map.
        Log.d(TAG, String.format("onMessageReceived[message:%s]", _message.getNotification()));

        // ペイロードメッセージが無い場合は何もしない.
        if (!payload.containsKey("message")) {
            // A data message without a "message" key shows nothing, even if it has a title or
            // icon.
            return;
        }
        String title = payload.containsKey("title") ? payload.get("title") : "";
        // The return above guarantees the "message" key is present here, so the body always comes
        // from the payload.
        String body = payload.containsKey("message") ? payload.get("message") : "";
        // Example: the payload {"message":"Hi"} gives the title "", the body "Hi" and the icon
        // name "push_icon_small".
        String icon = payload.containsKey("icon") ? payload.get("icon") : "push_icon_small";
        showNotification(this, title, body, icon);
    }

    /**
     * FirebaseMessaging.getInstance().send()を使ってアップストリームメッセージの送信に成功したときに呼ばれるコールバック.
     *
     * @param _msgId 送信したメッセージのID.
     */
    @Override
    public void onMessageSent(String _msgId) {
        // Nothing is retried or reported to Unity; the service only logs the upstream send result.
        Log.d(TAG, String.format("onMessageSent[msgId:%s]", _msgId));
    }

    /**
     * アップストリームメッセージの送信時にエラーが発生したときに呼ばれるコールバック.
     *
     * @param _msgId 送信したメッセージのID.
     * @param _ex    送信時に発生したエラー.
     */
    @Override
    public void onSendError(String _msgId, Exception _ex) {
        Log.d(TAG, String.format("onSendError[msgId:%s, exception:%s]", _msgId, _ex.getMessage()));
    }

    /**
     * アプリが強制終了されたときなど、送信側で追い切れなかったときに呼ばれるコールバック.
     */
    @Override
    public void onDeletedMessages() {
        Log.d(TAG, "onDeletedMessages");
    }

    /**
     * Notification 取得.
     *
     * @return NotificationManager
     */
    private NotificationManager getNotificationManager() {
        // Each call looks up the system service again; nothing is cached between onNewToken and
        // showNotification.
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * プッシュ通知を表示する.
     *
     * @param _context Android Context
     * @param _title   プッシュ通知に設定するタイトル
     * @param _body    プッシュ通知に設定する本文
     * @param _icon    プッシュ通知に設定するアイコン（デフォルト: push_icon_small）
     */
    private void showNotification(@NonNull Context _context, String _title, String _body, @NonNull String _icon) {
        // The PendingIntent below uses the fixed REQUEST_CODE 1001 with FLAG_UPDATE_CURRENT, so
        // every notification shares one PendingIntent that relaunches UnityPlayerActivity.
        // FLAG_IMMUTABLE is required on Android 12 and later.
        Log.d(TAG, String.format("showNotification[title:%s, Body:%s, Icon:%s]", _title, _body, _icon));
        // 任意のピンディングインテント生成.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                _context,
                REQUEST_CODE,
                new Intent(_context, UnityPlayerActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // 存在しないアイコン名の場合はデフォルト（push_icon_small）を使う
        final int smallIcon = _context.getResources().getIdentifier(_icon, "drawable", _context.getPackageName());

        // getIdentifier returns 0 when no drawable has the given name. For example, the icon "foo"
        // with no matching drawable falls back to a second lookup of "push_icon_small". The large
        // icon always comes from R.mipmap.app_icon_round in the icon package.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(_context.getApplicationContext(), NOTIFICATION_CH)
                // setContentIntent() 通知をタップしたときのアクションを設定
                .setContentIntent(pendingIntent)
                // setContentTitle() 通知のタイトルを設定
                .setContentTitle(_title)
                // setContentText() 通知の本文を設定
                .setContentText(_body)
                // setWhen() 通知の受信時間を設定 (UNIX時間で)
                .setWhen(System.currentTimeMillis())
                // setAutoCancel() ユーザが通知をタップしたら自動でキャンセルする
                .setAutoCancel(true)
                // setSmallIcon() ステータスバーに表示されるアイコン
                .setSmallIcon(smallIcon != 0 ? smallIcon : _context.getResources().getIdentifier("push_icon_small", "drawable", _context.getPackageName()))
                // setLargeIcon() 通知ドロワーで表示される大きいアイコン
                .setLargeIcon(BitmapFactory.decodeResource(_context.getResources(), R.mipmap.app_icon_round))
                // setDefaults() 通知に使われる色, 音, バイブレーションを設定します, RequiresPermission: android.permission.VIBRATE
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);


        // The builder only records the channel ID, so building the notification before the channel
        // check below is fine; the channel only needs to exist when notify is called.
        final Notification notification = builder.build();
        final NotificationManager manager = getNotificationManager();
        // NotificationChannel が無い場合は登録（アプリ更新後、ユーザーによる削除後）
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && manager.getNotificationChannel(NOTIFICATION_CH) == null) {
            // On Android O and later, a notification posted to a channel that does not exist is
            // not shown. So the channel is created again here, for example after the user deletes
            // it.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CH, NOTIFICATION_CH_DESCRIPTION, NotificationManager.IMPORTANCE_HIGH));
        }
        // NOTIFICATION_ID is always 1, so each new message replaces the notification already shown
        // instead of adding another one.
        manager.notify(NOTIFICATION_ID, notification);
    }
}
