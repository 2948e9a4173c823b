package br.com.pelranix.nuvemjornaleiro.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	ImageView bmImage;
	Activity act;
	private boolean isBackground = false;

	public DownloadImageTask(ImageView bmImage, Activity act) {
		this.bmImage = bmImage;
		this.act = act;
	}

	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		Bitmap imagem = null;

		// Any other URL, https included, yields null, which leaves the view with no image.
		if (urldisplay.toString().contains("http://")) {
			if (new File(act.getCacheDir() + "/"
					+ urldisplay.toString().replaceFirst("http://", ""))
					.exists()) {
				imagem = BitmapFactory.decodeFile(act.getCacheDir() + "/"
						+ urldisplay.toString().replaceFirst("http://", ""));
			} else {
				InputStream in = null;
				try {
					// Agarra a imagem da url
					in = new URL(urldisplay).openStream();
					imagem = BitmapFactory.decodeStream(in);

				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					// A failed load also returns null, so the view ends up with no image.
					imagem = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return imagem;
	}

	protected void onPostExecute(Bitmap result) {
		if (isBackground) {
			@SuppressWarnings("deprecation")
			BitmapDrawable background = new BitmapDrawable(result);
			bmImage.setBackgroundDrawable(background);
		} else {
			// Define o bitmap no componente
			bmImage.setImageBitmap(result);
		}
	}

	public boolean isBackground() {
		return isBackground;
	}

	public void setBackground(boolean isBackground) {
		this.isBackground = isBackground;
	}
}
