/*
 * Tests FirebaseMessagingService by handing it intents shaped like the ones FCM delivers. A new
 * token must be written to Perfil/<uid>/messagingId. Each direct_message data message must post
 * its own notification, with the sender as title and the text as big text, on a channel the app
 * created. Messages of another type post nothing. fcmMessage builds the RECEIVE intent, whose
 * message_id extra carries the database push key.
 */
package com.zenvoro.focus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Services.Firebase.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushMessagesTest extends FocusTestBase {

    @Test
    public void newTokenIsStoredUnderTheProfileAndADirectMessageIsShown() throws Exception {
        signUpPastTutorial();
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);

        // A NEW_TOKEN action with a "token" extra gives the service "token-abc" as its new token.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-abc"));
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("token-abc", snapshot("Perfil/" + uid + "/messagingId").getValue(Object.class));

        service.handleIntent(fcmMessage("direct_message", "Luis", "¿Corremos mañana?", "-NbS2fT8mK1q4w7ZxC5v"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Luis", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("¿Corremos mañana?", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull("posted on a channel the app created", manager.getNotificationChannel(shown.getChannelId()));
    }

    @Test
    public void eachDirectMessageHasItsOwnNotificationAndOtherTypesShowNone() throws Exception {
        // No sign-up happens first, so direct messages must post even with no user signed in.
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        service.handleIntent(fcmMessage("direct_message", "Luis", "Hola", "-NbQx1aK9zZ2e7u4TfP0"));
        service.handleIntent(fcmMessage("direct_message", "Eva", "Buenas", "-NbQy7cL2wX8r1p5UqM3"));
        assertEquals(2, shadowOf(manager).size());

        // A "news" message leaves the count at 2.
        service.handleIntent(fcmMessage("news", "Novedades", "Nueva versión", "-NbR0dM4vY6s3q9VhN1k"));
        assertEquals(2, shadowOf(manager).size());

        // Push keys made close together share their first characters.
        service.handleIntent(fcmMessage("direct_message", "Luis", "Hola", "-NbT4kR7pW2m9c1YdL6s"));
        // Keys that share a long prefix still give 4 separate notifications, so the two differ in
        // notification identity.
        service.handleIntent(fcmMessage("direct_message", "Eva", "Buenas", "-NbT4kR7pA8x3j5QeN0u"));
        assertEquals(4, shadowOf(manager).size());

        // Without the message_id extra, a direct message is still shown, as a fifth notification.
        Intent noKey = fcmMessage("direct_message", "Ana", "Sin clave", "-NbQz2bM5yX1d6t3SeO9");
        noKey.removeExtra("message_id");
        service.handleIntent(noKey);
        assertEquals(5, shadowOf(manager).size());
    }

    /** A data message as FCM hands it to the service. */
    private static Intent fcmMessage(String type, String title, String message, String messageId) {
        // google.message_id gets a "0:" prefix ahead of the key.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:" + messageId)
                .putExtra("from", "1234567890")
                .putExtra("data_type", type)
                .putExtra("title", title)
                .putExtra("message", message)
                .putExtra("message_id", messageId);
    }
}
