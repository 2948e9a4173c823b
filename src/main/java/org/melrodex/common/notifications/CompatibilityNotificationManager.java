/*
 * Posts a status-bar notification with the support library's NotificationCompat builder and
 * returns the id it was posted under. The notification shows the given title and text and opens
 * the given intent when tapped. Ids come from the shared SEQ counter.
 */
package org.melrodex.common.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.melrodex.R;
import org.emdev.BaseDroidApp;

@TargetApi(4)
/* package */class CompatibilityNotificationManager extends AbstractNotificationManager {

    @Override
    public int notify(final CharSequence title, final CharSequence text, final Intent intent) {
        try {
            Notification notification;
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseDroidApp.context);
            builder.setSmallIcon(R.drawable.application_icon);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            // Clears the vibrate bit from DEFAULT_ALL, leaving the default sound and lights.
            builder.setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(getIntent(intent));

            builder.setContentTitle(title);
            builder.setTicker(text);
            builder.setContentText(text);
            notification = builder.getNotification();

            final int seq = SEQ.getAndIncrement();
            getManager().notify(seq, notification);
            return seq;
        } catch (final Throwable th) {
            th.printStackTrace();
            return 0;
        }
    }
}
