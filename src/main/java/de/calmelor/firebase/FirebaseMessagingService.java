/*
 * Receives Firebase Cloud Messaging messages and turns each into a system notification.
 * onMessageReceived resolves title, body, event time and channel id, taking the notification
 * payload first and the data payload second. It copies the remaining data entries as extras and,
 * only when both title and body are non-null, hands everything to sendNotification. The
 * seven-argument sendNotification finds the icon by reflection, builds a launch PendingIntent and
 * posts the notification under a rotating id kept in a static counter shared by all instances.
 */
package de.calmelor.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    public FirebaseMessagingService() {
        super();
    }

    /**
     * Next notification id, shared across instances; sendNotification keeps it in 1001–2000 and
     * also uses it as the PendingIntent request code.
     */
    private static int m_notificationId = 1000;

    @Override
    public void onNewToken(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Get the message data either from 'notification' or from 'data'
        String title = notification != null ? notification.getTitle() : null;
        // Title sources in order: notification title, then notification localization key, then the
        // data payload; an empty string counts as absent.
        if (title == null || title.equals("")) {
            String titleLocKey = (notification != null) ? notification.getTitleLocalizationKey() : null;
            if (titleLocKey != null && !titleLocKey.equals("")) {
                // getIdentifier returns 0 when no string resource of that name exists; the title
                // then stays null and the message is not shown.
                int identifier = getResources().getIdentifier(titleLocKey, "string", getPackageName());
                String[] titleLocArgs = notification.getTitleLocalizationArgs();
                if (titleLocArgs != null && titleLocArgs.length > 0) {
                    if (identifier != 0) {
                        // Arguments fill the format placeholders of the string resource, e.g. a
                        // resource "%1$s of %2$s" with args {"3","5"} gives "3 of 5".
                        title = getResources().getString(identifier, (Object[])titleLocArgs);
                    }
                } else {
                    if (identifier != 0) {
                        title = getResources().getString(identifier);
                    }
                }
            }
            else {
                // Reached only when the notification carries no title localization key.
                if (data != null && data.containsKey("title")) {
                    title = data.get("title");
                }
                // A localized title from the data payload overrides the plain one
                if (data != null && data.containsKey("titleLocKey")) {
                    titleLocKey = data.get("titleLocKey");
                    int identifier = getResources().getIdentifier(titleLocKey, "string", getPackageName());
                    if (data.containsKey("titleLocArgs")) {
                        String titleLocArgs = data.get("titleLocArgs");
                        // Arguments arrive as one string like "[3,5]"; stripping the brackets and
                        // splitting on commas gives {"3","5"}. Spaces after commas are kept, so
                        // "[3, 5]" yields " 5" as the second argument.
                        String[] titleLocArgsArray = titleLocArgs.replace("[", "").replace("]","").split(",");
                        // If the key names no resource, the plain data title set above, if any, is
                        // kept.
                        if (identifier != 0) {
                            title = getResources().getString(identifier, (Object[])titleLocArgsArray);
                        }
                    } else {
                        if (identifier != 0) {
                            title = getResources().getString(identifier);
                        }
                    }
                }
            }
        }
        String body = notification != null ? notification.getBody() : null;
        // Same order as for the title, except that a plain data "body" wins over the data
        // "locKey", which is read only when "body" is absent.
        if (body == null || body.equals("")) {
            String bodyLocKey = (notification != null) ? notification.getBodyLocalizationKey() : null;
            if (bodyLocKey != null && !bodyLocKey.equals("")) {
                int identifier = getResources().getIdentifier(bodyLocKey, "string", getPackageName());
                String[] bodyLocArgs = notification.getBodyLocalizationArgs();
                if (bodyLocArgs != null && bodyLocArgs.length > 0) {
                    if (identifier != 0) {
                        body = getResources().getString(identifier, (Object[])bodyLocArgs);
                    }
                } else {
                    if (identifier != 0) {
                        body = getResources().getString(identifier);
                    }
                }
            }
            else if (data != null && data.containsKey("body")) {
                body = data.get("body");
            }
            else if (data != null && data.containsKey("locKey")) {
                // The data payload uses the keys "locKey" and "locArgs" for the body, not
                // "bodyLocKey".
                bodyLocKey = data.get("locKey");
                int identifier = getResources().getIdentifier(bodyLocKey, "string", getPackageName());
                if (data.containsKey("locArgs")) {
                    String locArgs = data.get("locArgs");
                    String[] bodyLocArgsArray = locArgs.replace("[", "").replace("]","").split(",");
                    if (identifier != 0) {
                        body = getResources().getString(identifier, (Object[])bodyLocArgsArray);
                    }
                } else {
                    if (identifier != 0) {
                        body = getResources().getString(identifier);
                    }
                }
            }
        }
        // An empty string marks a missing event time; sendNotification then leaves the
        // notification timestamp alone.
        String eventTime = (data != null && data.containsKey("eventTime")) ? data.get("eventTime") : "";

        // Channel priority: the notification's own channel id, then the data "channel" entry, then
        // a fixed fallback id.
        String channelId = notification != null ? notification.getChannelId() : null;
        if (channelId != null && !channelId.equals("")) {
            // FCM payload contains custom channel id -> leave as is
        }
        else if (data != null && data.containsKey("channel")){
            // Data payload contains the channel id -> use that instead
            channelId = data.get("channel");
        } else {
            // Otherwise set default channel id
            channelId = "firebase_channel_fallback";
        }

        Map<String, String> extras = new HashMap<String, String>();
        // These three keys are consumed above; every other data entry, including channel and
        // localization keys, is passed on as a notification extra.
        List<String> ignoredKeysList = Arrays.asList("body", "title", "eventTime");
        if (data != null) {
            for (String key : data.keySet()) {
                if (ignoredKeysList.contains(key)) {
                    continue;
                }
                extras.put(key, data.get(key));
            }
        }
        // A message that still lacks a title or a body after all fallbacks is dropped without a
        // notification.
        if (title != null && body != null) {
            sendNotification(title, body, channelId, eventTime, extras);
        }
    }

    private void sendNotification(String title, String message, String channelId, String eventTime, Map<String, String> extras) {
        // Send with the default icon and without color
        sendNotification(title, message, channelId, eventTime, "firebase_notification_icon", 0, extras);
    }

    /**
     * Posts one notification; iconRessource names a field of the app's R.drawable class and
     * colorCode goes to setColor unchanged.
     */
    private void sendNotification(String title, String message, String channelId, String eventTime, String iconRessource, int colorCode, Map<String, String> extras) {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();

        int iconId = 0;
        try {
            // Load icon from resources.
            Intent tempIntent = new Intent(Intent.ACTION_MAIN);
            tempIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolved = pm.queryIntentActivities(tempIntent, 0);
            Collections.sort(resolved, new ResolveInfo.DisplayNameComparator(pm));
            Class drawableClass = null;
            // Resource ids are read by reflection: find the nested class R.drawable of the app
            // package, then read the static int field named iconRessource.
            for (Class resClass : Class.forName(packageName + ".R").getClasses()) {
                if( resClass.getCanonicalName().equals(packageName + ".R.drawable")) {
                    drawableClass = resClass;
                    break;
                }
            }
            // A missing drawable class ends up in the warning below
            Field iconField = drawableClass.getField(iconRessource);
            iconId = iconField.getInt(null);
        } catch (Exception e) {
            // The small icon falls back to id 0.
            iconId = 0;
            Log.w("Firebase", "Cannot find notification icon ressource!");
        }

        // The reset happens before the increment, so 2000 becomes 1000 and then 1001; ids cycle
        // through 1001–2000, and a new notification reuses the id of the one posted 1000 messages
        // earlier.
        if (m_notificationId == 2000) {
            m_notificationId = 1000;
        }
        m_notificationId++;

        // Tapping the notification starts the app's launcher activity; CLEAR_TOP brings an
        // existing instance to the top, and the extras mark the start as coming from the
        // notification with this id.
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("NotificationMessage", "NotificationMessage");
        launchIntent.putExtra("NotificationMessageId", m_notificationId);
        // FLAG_IMMUTABLE exists from API 23 (M). A distinct request code per notification keeps
        // FLAG_UPDATE_CURRENT from overwriting the extras of other pending notifications.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent contentIntent = PendingIntent.getActivity(this, m_notificationId, launchIntent, flags);

        Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setSmallIcon(iconId) // Small icon to display in status bar
            .setTicker(title) // content description
            .setContentTitle(title) // notification header
            .setContentText(message) // notification detail
            .setContentIntent(contentIntent);
        if (eventTime != "") {
            try {
                // eventTime is in seconds and setWhen takes milliseconds, so "90" becomes 90000; a
                // non-numeric value throws and only logs a warning.
                notificationBuilder.setWhen(Long.parseLong(eventTime) * 1000);
                notificationBuilder.setShowWhen(true);
            } catch (Exception ex) {
                Log.w("Firebase", "Notification time has illegal format: " + eventTime);
            }
        }

        notificationBuilder.setColor(colorCode);

        // From Android 8 the channel decides sound and importance; older versions get defaults and
        // priority set on the notification directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationBuilder.setChannelId(channelId);
        }
        else
        {
            // Deprecated as of Android 8.
            // Instead use Notification.Builder(this, NOTIFICATION_CHANNEL_ID) that takes the channel ID directly as parameter.
            notificationBuilder
                .setDefaults(Notification.DEFAULT_ALL) // Vibrate / sound etc.
                .setPriority(Notification.PRIORITY_HIGH)
                ;
        }

        Notification notification = notificationBuilder.build();
        // Extras go into the built notification's bundle as strings under their data keys.
        if (extras != null) {
            for (String key : extras.keySet()) {
                notification.extras.putCharSequence(key, extras.get(key));
            }
        }
        notificationManager.notify(m_notificationId, notification);
    }
}
