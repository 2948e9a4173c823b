/*
 * Stand-in for org.melrodex.common.notifications.AbstractNotificationManager of the PDF viewer
 * engine, because that engine can't be had here. The base of the first commit's
 * CompatibilityNotificationManager and ModernNotificationManager: the shared id counter, the
 * platform NotificationManager and the PendingIntent for a notification's tap.
 */
package org.melrodex.common.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

import org.emdev.BaseDroidApp;

public abstract class AbstractNotificationManager {

	/** Notification ids; starts at 1 because the compatibility variant returns 0 for a failure. */
	protected static final AtomicInteger SEQ = new AtomicInteger(1);

	public abstract int notify(CharSequence title, CharSequence text, Intent intent);

	protected NotificationManager getManager() {
		return (NotificationManager) BaseDroidApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	protected PendingIntent getIntent(final Intent intent) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getActivity(BaseDroidApp.context, 0, intent, flags);
	}
}
