/*
 * Downloads one image on a background thread and hands the result to a callback. doInBackground
 * reads only the first URL argument and decodes the stream into a Drawable. onPostExecute then
 * passes that Drawable, on the UI thread, to the MyAsynkMethods given at construction. The message
 * is only stored and returned.
 */
package br.com.pelranix.nuvemjornaleiro.connection;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadAsync extends AsyncTask<String, Void, Drawable>{
		ImageView bmImage;
		private MyAsynkMethods mam;
		private String message;
		protected void onPostExecute(Drawable result) {
	         super.onPostExecute(result);
	         mam.onPostExecute(result);
	    }
		
	    public DownloadAsync(MyAsynkMethods mam, String msg) {
	    	this.mam = mam;
	    	this.message = msg;
		}
	    
	    public String getMessage() {
			return message;
		}
	    public void setMessage(String message) {
			this.message = message;
		}
	    
		protected Drawable doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Drawable d = null;
	        InputStream is = null;
	        try {
	            is = (InputStream) new URL(urldisplay).getContent();
	              d = Drawable.createFromStream(is, "src name");
	        } catch (Exception e) {
	        	// Any failure, such as a bad URL or a network error, yields null instead of
	        	// throwing, so callbacks must accept a null Drawable; the finally block still
	        	// closes the stream.
	        	return null;
	        } finally {
	        	if (is != null) {
	        		try {
	        			is.close();
	        		} catch (Exception ignored) {
	        		}
	        	}
	        }
	        return d;
	    }
	    
		public static interface MyAsynkMethods{
			public void onPostExecute(Drawable d);
		}
	    
	    
}
