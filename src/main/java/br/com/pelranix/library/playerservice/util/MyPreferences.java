/*
 * Stores and reads string values in one private SharedPreferences file named by PREFS_NAME; the
 * key constants name the slots callers use, and both helpers reopen that file through the given
 * Context on each call.
 */
package br.com.pelranix.library.playerservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class MyPreferences {
	public static final String PREFS_NAME = "nuvemlivroslogin";
	public static final String IDCONTEUDOPLAY = "idconteudoplay";
	public static final String LIVROATUAL = "livroatual";
	public static final String CAPITULOATUAL = "capituloatual";
	public static final String IDCAPITULOATUAL = "idcapituloatual";
	public static final String TOTALTIME = "totaltime";
	public static final String THUMBATUAL = "thumbatual";
	public static final String JSONATUAL = "jsonatual";
	public static final String IDATUAL = "idatual";

	/**
	 * commit() writes synchronously, so the value is stored before this returns; its boolean
	 * success flag is not passed back to the caller.
	 */
	public static void saveListField(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(MyPreferences.PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns the empty string when the key was never saved, so a caller cannot tell a missing key
	 * from a stored empty value.
	 */
	public static String getListField(Context context, String key) {
		return context.getSharedPreferences(MyPreferences.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
