/*
 * Handles Firebase Cloud Messaging events. It stores each refreshed registration token in the
 * signed-in user's profile and turns direct-message data payloads into local notifications.
 * onMessageReceived logs the payload, then checks the data type key. Only the direct-message type
 * reaches sendMessageNotification, which takes a notification id from buildNotificationId, makes
 * sure the Messages channel exists and posts a notification that opens MainActivity.
 */
package com.zenvoro.focus.Services.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "FB_MESSAGING_SERVICE";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN",token);
        DatabaseReference perfilRef = FirebaseDatabase.getInstance().getReference(getString(R.string.perfilDBPath));
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // Without a signed-in user the token is not stored anywhere.
        if(firebaseUser!=null){
            // Written under the profile path, then the user's uid, then the messaging-id child,
            // overwriting any token stored there before.
            perfilRef.child(firebaseUser.getUid()).child(getString(R.string.messagingIdChildPath)).setValue(token);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d("MESSAGE_RECEIVED", "From: " + remoteMessage.getFrom());

        //Check if the message contains data
        //Check if the message contains a notification payload

        String data = "";
        String body = "";
        String title = "";


        // data is read first so it survives when getNotification() returns null, as it does for
        // data-only messages; title and body then stay empty.
        try{
            data = remoteMessage.getData().toString();
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }catch (NullPointerException e){
            Log.e(TAG, "onMessageReceived: NullPointerException: " + e.getMessage() );
        }

        Log.d(TAG, "onMessageReceived: data: " + data);
        Log.d(TAG, "onMessageReceived: notification body: " + body);
        Log.d(TAG, "onMessageReceived: notification title: " + title);

        String message_type = remoteMessage.getData().get(getString(R.string.data_type));
        // Calling equals on the resource string means a missing type yields false instead of
        // throwing; every other type is only logged.
        if(getString(R.string.direct_message).equals(message_type)){
            Log.d(TAG, "onMessageReceived: new incoming message.");
            // build the notification
            sendMessageNotification(
                    remoteMessage.getData().get(getString(R.string.data_title)),
                    remoteMessage.getData().get(getString(R.string.data_message)),
                    remoteMessage.getData().get(getString(R.string.data_message_id))
            );
        }
    }


    private void sendMessageNotification(String title, String message, String key) {
        Log.d(TAG, "sendChatmessageNotification: building a chatmessage notification");

        //get the notification id
        int notificationId = buildNotificationId(key);

        //Build the pending intent that will be triggered when notification is pressed.
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK clears any existing task before MainActivity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All notifications share request code 0 and the same intent, so FLAG_UPDATE_CURRENT keeps
        // a single pending intent for them.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Build notification and issue it

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,getString(R.string.default_notification_channel_id));

        //set properties of notification
        notificationBuilder
                .setSmallIcon(R.mipmap.ic_stat_adjust)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_stat_adjust))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(title)
                .setColor(ContextCompat.getColor(this,R.color.colorPrimary))
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setOnlyAlertOnce(true);
        notificationBuilder.setContentIntent(pIntent);

        //build the notification
        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel must exist before notify on Android O and later; its id matches the one the
        // builder was given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    getString(R.string.default_notification_channel_id), "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(notificationId, notification);

    }

    private int buildNotificationId(String childId) {
        Log.d(TAG, "buildNotificationId: building a notification id.");

        // Messages with the same id get the same notification id, so a repeat replaces the earlier
        // notification; e.g. "abc" hashes to 96354. Without an id, the current time in
        // milliseconds is cut to its low 32 bits, which can be negative.
        int id = childId != null ? childId.hashCode() : (int) System.currentTimeMillis();
        Log.d(TAG, "buildNotificationId: id: " + childId);
        Log.d(TAG, "buildNotificationId: notification id:" + id);
        return id;
    }
}
