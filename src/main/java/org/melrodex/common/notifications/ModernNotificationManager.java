/*
 * Posts a notification with the framework Notification.Builder, which needs API level 11, using
 * the same title, ticker, text, auto-cancel and intent settings as
 * CompatibilityNotificationManager. It has no catch, so builder or manager failures reach the
 * caller.
 */
package org.melrodex.common.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;

import org.melrodex.R;
import org.emdev.BaseDroidApp;

@TargetApi(11)
/* package */class ModernNotificationManager extends AbstractNotificationManager {

    @Override
    public int notify(final CharSequence title, final CharSequence text, final Intent intent) {
        Notification notification;
        final Notification.Builder builder = new Notification.Builder(BaseDroidApp.context);
        builder.setSmallIcon(R.drawable.application_icon);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_VIBRATE);
        builder.setContentIntent(getIntent(intent));

        builder.setContentTitle(title);
        builder.setTicker(text);
        builder.setContentText(text);
        notification = builder.getNotification();

        // The id is taken only after building succeeds, so a builder failure uses up no id.
        final int seq = SEQ.getAndIncrement();
        getManager().notify(seq, notification);
        return seq;
    }
}
