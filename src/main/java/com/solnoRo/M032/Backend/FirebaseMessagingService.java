/*
 * Receives push messaging callbacks and turns them into local notifications. When a new
 * registration token arrives, onNewToken subscribes the device to a topic named after the market
 * name held by GlobalStatus. It also stores the token under "token" in the "pushSetting"
 * preferences. Incoming messages go through onMessageReceived, which reads only the data payload's
 * "title" and "content" entries and passes them to sendNotification. That method builds a
 * high-priority notification that opens MainActivity when tapped, and each step logs and swallows
 * its own exceptions.
 */
package com.solnoRo.M032.Backend;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.solnoRo.M032.Frontend.MainActivity;
import com.solnoRo.M032.GlobalStatus;
import com.solnoRo.M032.R;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = "FirebaseMessageService";
    @Override
    public void onNewToken(String token) {
        Log.i("NEW_TOKEN",token);
        super.onNewToken(token);
        // The cast relies on the app's Application object being GlobalStatus, and it sits outside
        // both try blocks, so a failing cast is not caught here.
        GlobalStatus global = ((GlobalStatus)getApplication());

        //구독
        try{
            FirebaseMessaging.getInstance().subscribeToTopic(global.getAppMarketName())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.i("SampleCo:SUBSCRIBE", "Success");
                        }
                    });
        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
        //토큰
        try{
            // This is the same preferences file GlobalStatus keeps its flags in, so the token is
            // stored next to them; apply writes it to disk in the background.
            SharedPreferences pushSetting = getSharedPreferences("pushSetting", MODE_PRIVATE);
            //쉐어드 값 에디트
            SharedPreferences.Editor editor = pushSetting.edit();
            editor.putString("token", token);
            editor.apply();
        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }

    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.i(TAG, "From: " + remoteMessage.getFrom());

        try{
            // Send data
            if (remoteMessage.getData().size() > 0) {
                String title = remoteMessage.getData().get("title");
                String content = remoteMessage.getData().get("content");

                Log.i(TAG, "Message data payload: " + title + " / "+content);
                //푸시메세지 생성(제목, 내용)
                sendNotification(title,content);
            }

        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     *
     * 푸시 알림 생성 메소드(제목, 내용)
     * @param titleMessage 알림 제목
     * @param bodyMessage 알림 내용
     */
    private void sendNotification(String titleMessage, String bodyMessage) {
        try{
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent fire only once. CLEAR_TOP above closes any
            // activities sitting over an existing MainActivity, so a tap does not stack a second
            // copy on top of them.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            //알림 이미지
            Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_large);


            //알림 생성 (알림아이콘, 액션 아이콘 컬러, 알림이미지, 제목, 내용, 확인시 사라짐, 사운드, 우선순위, 클릭시 실행)
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setColor(getResources().getColor(R.color.colorAccent))
                    .setLargeIcon(notificationLargeIconBitmap)
                    .setContentTitle(titleMessage)
                    .setContentText(bodyMessage)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);

            //알림 띄우기
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android O a notification needs its channel to exist before notify is called. On
            // those versions the channel's IMPORTANCE_HIGH governs how it appears, and setPriority
            // only takes effect on older versions.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                String channelName = getString(R.string.default_notification_channel_name);
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            // Because the id is always 0, each new notification replaces the one still showing
            // instead of stacking beside it.
            notificationManager.notify(0, notificationBuilder.build());

        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }


    }
}
