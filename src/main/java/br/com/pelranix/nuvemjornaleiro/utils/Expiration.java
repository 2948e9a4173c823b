/*
 * Tracks per-key cache freshness in the "expiration" preferences. setTime stores the current time
 * in ms under time_ + key, setCache stores a lifetime in seconds under cache_ + key, and
 * isOldCache compares the two against the clock.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class Expiration {

	private static String PREF = "expiration";
	private static String time = "time_";
	private static String cache = "cache_";
	
	public static long sec = 10 * 60; //10min 
	
	public static boolean isOldCache(Context context, String key){
		
		// A key never stamped reads 0, so it always counts as old. A key with no stored lifetime
		// uses sec, 600 s, which becomes 600000 ms; a stamp exactly that old already counts as
		// old.
		long time = getTime(context, key);
		long expiration = getCache(context, key) * 1000;
		
		return (Calendar.getInstance().getTimeInMillis() - time) >= expiration;
			
	}
	
	public static long getCache(Context context, String key){
		
		SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		long cache = prefs.getLong(Expiration.cache + key, sec);
		
		return cache;
	}
	
	public static void setCache(Context context, long seconds, String key){
		
		SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		
		prefs.edit().putLong(Expiration.cache + key, seconds).commit();
		
	}
	
	public static void setTime(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		
		prefs.edit().putLong(Expiration.time + key, Calendar.getInstance().getTimeInMillis()).commit();
	}
	
	public static long getTime(Context context, String key){
		
		SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		long time = prefs.getLong(Expiration.time + key, 0);
		
		return time;
	}
	
}
