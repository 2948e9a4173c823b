/*
 * Extends DownloadAsync by wrapping the caller's callback in a private forwarder, so the
 * downloaded Drawable, or null, reaches the caller's onPostExecute; the message is stored on the
 * task.
 */
package br.com.pelranix.nuvemjornaleiro.connection;

import android.graphics.drawable.Drawable;

public class DaoBuscarFoto extends DownloadAsync {
	
	public DaoBuscarFoto(String message, MyAsynkMethods mam) {
		super(new DownloadAsyncMethods(mam), message);
		
	}
	
	private static class DownloadAsyncMethods implements MyAsynkMethods{
		MyAsynkMethods callBack;
		
		public DownloadAsyncMethods(MyAsynkMethods mam) {
			this.callBack = mam;
		}

		@Override
		public void onPostExecute(Drawable drawable) {
			callBack.onPostExecute(drawable);
		}
	}

}
