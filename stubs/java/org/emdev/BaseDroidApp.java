/*
 * Stand-in for org.emdev.BaseDroidApp, the Application base of the PDF viewer engine
 * (org.emdev / org.melrodex), because that engine can't be had here. It keeps the static
 * application context that the engine's files read (notifications, BookRotationType).
 */
package org.emdev;

import android.app.Application;
import android.content.Context;

public class BaseDroidApp extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
