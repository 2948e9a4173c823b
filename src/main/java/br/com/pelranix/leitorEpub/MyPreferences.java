/*
 * Stores and reads the reader's colour mode and font size in a private SharedPreferences file. The
 * stored mode name is turned into a background and text colour pair that the page fragments use as
 * mode[0] and mode[1]. The font is kept as a string, and a missing font reads as "14".
 */
package br.com.pelranix.leitorEpub;

import android.content.Context;
import android.content.SharedPreferences;

import com.jornaleiro.leitor.R;

public class MyPreferences {

	public static String LEITOR_PREFS_NAME = "leitornuvem";

	private static String modeNoturno = "noturno";

	private static String modeSepia = "sepia";

	/**
	 * The font size choices, as strings because they are stored and written into CSS as text.
	 */
	public static String[] fontSizes = { "12", "14", "18", "22" };

	private static String modo = "modo";

	private static String font = "fonte";

	/**
	 * Each pair is background colour first and text colour second.
	 */
	public static String[] modeNormalSelected = new String[] { "#ffffff", "#000000" };

	public static String[] modeNoturnoSelected = new String[] { "#000000", "#ffffff" };

	public static String[] modeSepiaSelected = new String[] { "#fffef2", "#864704" };

	/**
	 * Labels come back in the order normal, sepia, night.
	 */
	public static String[] getModes(Context context) {
		return new String[] { context.getString(R.string.normal), context.getString(R.string.sepia), context.getString(R.string.noturno) };
	}

	public static void setModeLeitorPreferences(String mode, Context context) {
		SharedPreferences settings = context.getSharedPreferences(MyPreferences.LEITOR_PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously before returning.
		settings.edit().putString(MyPreferences.modo, mode).commit();
	}

	public static void setFontLeitorPreferences(String font, Context context) {
		SharedPreferences settings = context.getSharedPreferences(MyPreferences.LEITOR_PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(MyPreferences.font, font).commit();
	}

	/**
	 * The comparison ignores case, and an empty or unknown value falls back to normal. The shared
	 * static array is returned, so changing an element affects every caller.
	 */
	public static String[] getModeLeitorPreferences(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MyPreferences.LEITOR_PREFS_NAME, Context.MODE_PRIVATE);
		String str = settings.getString(MyPreferences.modo, "");
		if (str.equalsIgnoreCase("")) {
			return MyPreferences.modeNormalSelected;
		} else if (str.equalsIgnoreCase(MyPreferences.modeNoturno)) {
			return MyPreferences.modeNoturnoSelected;
		} else if (str.equalsIgnoreCase(MyPreferences.modeSepia)) {
			return MyPreferences.modeSepiaSelected;
		}
		return MyPreferences.modeNormalSelected;
	}

	public static String getFontLeitorPreferences(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MyPreferences.LEITOR_PREFS_NAME, Context.MODE_PRIVATE);
		String str = settings.getString(MyPreferences.font, "");
		// A font that was never saved reads as "14".
		if (str.equalsIgnoreCase("")) {
			return "14";
		}
		return str;
	}
}
