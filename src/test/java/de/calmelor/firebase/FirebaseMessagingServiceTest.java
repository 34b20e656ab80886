/*
 * Checks, under Robolectric, how the messaging service turns an incoming push message into a
 * posted notification. Each test builds a message through receive, which marks the message as
 * carrying a notification payload when any "gcm.n." key is given, then reads what the shadowed
 * NotificationManager holds through posted, only and text. The tests fix which source wins for
 * title, body and channel, how the event time is read, which data keys become extras, and how
 * notification ids continue across service instances and wrap around.
 */
package de.calmelor.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import de.calmelor.R;
import de.calmelor.system.os.QtActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    /**
     * Rebuilt before each test; idsGoOnWhenTheServiceIsCreatedAgain replaces it partway through by
     * calling createService again.
     */
    private FirebaseMessagingService service;
    private NotificationManager notificationManager;

    @Before
    public void createService() {
        service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a message built from key/value pairs ("gcm.n." keys make the notification payload). */
    private void receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments must come in key/value pairs: an odd count reads past the end of the array and
        // throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
            // The "gcm.n.e" flag is set only when a payload key is given, so a message built from
            // data keys alone carries no notification part and the service has to build the
            // notification from its data.
            if (keysAndValues[i].startsWith("gcm.n.")) {
                bundle.putString("gcm.n.e", "1");
            }
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private List<Notification> posted() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    private Notification only() {
        // Fails unless exactly one notification is posted, which is why tests that post twice call
        // cancelAll in between.
        assertEquals(1, posted().size());
        return posted().get(0);
    }

    /** The id that the notification was posted under, as its launch intent carries it. */
    private int idOf(Notification notification) {
        // Yields 0 when the intent has no such extra, so a missing id shows up as a lookup of id
        // 0.
        return shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("NotificationMessageId", 0);
    }

    private String text(String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so an
        // absent title fails as a plain mismatch.
        return String.valueOf(only().extras.getCharSequence(key));
    }

    @Test
    public void pushMessageBecomesNotification() {
        // Payload and data both give a title and body here; the payload ones are expected to win.
        receive("gcm.n.title", "Hello", "gcm.n.body", "World", "title", "Data title", "body", "Data body");

        Notification notification = only();
        assertEquals("Hello", text(Notification.EXTRA_TITLE));
        assertEquals("World", text(Notification.EXTRA_TEXT));
        // Neither the payload nor the data names a channel, so the fallback channel is used.
        assertEquals("firebase_channel_fallback", notification.getChannelId());
        assertEquals(R.drawable.firebase_notification_icon, notification.getSmallIcon().getResId());
        assertEquals(QtActivity.class.getName(),
            shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The same notification is found again, with a null tag, under the id its launch intent
        // carries.
        assertEquals(notification, shadowOf(notificationManager).getNotification(null, idOf(notification)));
    }

    @Test
    public void localizationKeysComeBeforeData() {
        // The localization keys name string resources; app_name resolves to "Calmelor" and beats
        // the data title and body.
        receive("gcm.n.title_loc_key", "app_name", "gcm.n.body_loc_key", "app_name", "title", "Data title", "body", "Data body");
        assertEquals("Calmelor", text(Notification.EXTRA_TITLE));
        assertEquals("Calmelor", text(Notification.EXTRA_TEXT));
    }

    @Test
    public void dataTitleLocKeyOverridesDataTitle() {
        // In data, titleLocKey beats title, while the body is taken as given.
        receive("title", "Data title", "titleLocKey", "app_name", "body", "Data body");
        assertEquals("Calmelor", text(Notification.EXTRA_TITLE));
        assertEquals("Data body", text(Notification.EXTRA_TEXT));
    }

    @Test
    public void dataBodyWinsOverLocKey() {
        // locKey fills the body only when data has no body of its own: with one it is ignored,
        // without one it resolves to "Calmelor".
        receive("title", "T", "body", "Data body", "locKey", "app_name");
        assertEquals("Data body", text(Notification.EXTRA_TEXT));
        notificationManager.cancelAll();
        receive("title", "T", "locKey", "app_name");
        assertEquals("Calmelor", text(Notification.EXTRA_TEXT));
    }

    @Test
    public void nothingPostedWithoutTitleOrBody() {
        // A notification needs both a title and a body; a locKey that names no string resource
        // leaves the body empty, so none of these three messages posts anything.
        receive("body", "Only a body");
        receive("title", "Only a title");
        receive("title", "T", "locKey", "no_such_string");
        assertTrue(posted().isEmpty());
    }

    @Test
    public void channelFromPayloadThenDataThenFallback() {
        // Order of channel sources: payload "android_channel_id" first, then the data key
        // "channel", then the fallback.
        receive("gcm.n.title", "T", "gcm.n.body", "B", "gcm.n.android_channel_id", "payload", "channel", "data");
        assertEquals("payload", only().getChannelId());
        notificationManager.cancelAll();
        receive("title", "T", "body", "B", "channel", "data");
        assertEquals("data", only().getChannelId());
    }

    @Test
    public void eventTimeInSecondsAndBadOneSkipped() {
        // eventTime is read as seconds: 1700000000 becomes 1700000000000 ms in the notification's
        // when, and the time is shown.
        receive("title", "T", "body", "B", "eventTime", "1700000000");
        assertEquals(1700000000000L, only().when);
        assertTrue(only().extras.getBoolean(Notification.EXTRA_SHOW_WHEN));
        notificationManager.cancelAll();
        // A value that does not parse as a number is skipped without an exception escaping
        // onMessageReceived, and no time is shown.
        receive("title", "T", "body", "B", "eventTime", "soon");
        assertFalse(only().extras.getBoolean(Notification.EXTRA_SHOW_WHEN));
    }

    @Test
    public void dataBecomesExtrasButBodyTitleAndEventTime() {
        // Every data key except title, body and eventTime is copied into the notification's extras
        // as text, including channel and locKey.
        receive("title", "T", "body", "B", "eventTime", "1700000000", "channel", "c", "locKey", "app_name", "orderId", "42");
        Bundle extras = only().extras;
        assertEquals("42", extras.getCharSequence("orderId").toString());
        assertEquals("c", extras.getCharSequence("channel").toString());
        assertEquals("app_name", extras.getCharSequence("locKey").toString());
        assertFalse(extras.containsKey("title") || extras.containsKey("body") || extras.containsKey("eventTime"));
    }

    @Test
    public void idsGoOnWhenTheServiceIsCreatedAgain() {
        receive("title", "First", "body", "B");
        // If the new service started counting ids again from the same value, the second
        // notification would replace the first and only one would remain.
        createService();
        receive("title", "Second", "body", "B");
        assertEquals(2, posted().size());
    }

    @Test
    public void notificationIdsRollFrom2000BackTo1001() {
        receive("title", "T0", "body", "B");
        int firstId = idOf(only());
        // Together with T0 this posts 1001 notifications into a range of 1000 ids, 1001 to 2000,
        // so the last one, T1000, wraps round onto the first id.
        for (int i = 1; i < 1001; i++) {
            receive("title", "T" + i, "body", "B");
        }
        // The overwrite replaced T0, so exactly 1000 remain and both ends of the range are in use.
        assertEquals(1000, posted().size());
        assertEquals("T1000", shadowOf(notificationManager).getNotification(null, firstId).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf(notificationManager).getNotification(null, 1001) != null && shadowOf(notificationManager).getNotification(null, 2000) != null);
    }
}
