/*
 * Loads a Drawable on a worker thread from the first URL passed to execute and shows it in the
 * given ImageView. It sets it as the image, or as the background when setBackground(true) was
 * called before execute.
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloadTransaction extends AsyncTask<String, Void, Drawable> {
	ImageView bmImage;
	private boolean isBackground;

	public boolean isBackground() {
		return isBackground;
	}

	public void setBackground(boolean isBackground) {
		this.isBackground = isBackground;
	}

	public ImageDownloadTransaction(ImageView bmImage) {
		this.bmImage = bmImage;
		this.isBackground = false;
	}
	
	@Override
	protected void onPostExecute(Drawable result) {

		if (isBackground) {
			bmImage.setBackgroundDrawable(result);
		} else {
			bmImage.setImageDrawable(result);
		}

	}

	@Override
	protected Drawable doInBackground(String... urls) {
		String urldisplay = urls[0];

		// Any failure leaves d null, so onPostExecute sets a null drawable and clears the view.
		Drawable d = null;
		InputStream is = null;

		try {

			is = (InputStream) new URL(urldisplay).getContent();

			// The second argument only names the source of the created drawable.
			d = Drawable.createFromStream(is, "src name");

		} catch (Exception e) {

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return d;

	}



	/**
	 * This nested callback takes the decoded Drawable and is separate from the inteface package's
	 * MyAsynkMethods used by the other transactions.
	 */
	public interface MyAsynkMethods {
		public void onPostExecute(Drawable drawable);
	}
}
