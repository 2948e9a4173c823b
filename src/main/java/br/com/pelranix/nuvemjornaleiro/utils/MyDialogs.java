/*
 * Keeps at most one message dialog, one progress dialog and one loading dialog in static fields,
 * and dismisses the previous one of each kind before showing a new one. The loading dialog works
 * differently. It takes its activity from setActivity, and both showing and hiding it are posted
 * to the main looper, so callers on any thread can use them. Hiding it also clears the stored
 * activity, so setActivity must be called again before each showDialogLoading.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jornaleiro.leitor.R;

public class MyDialogs {

	/**
	 * Each show method replaces this. The close button dismisses the dialog but keeps the
	 * reference until hideMessage clears it.
	 */
	private static Dialog dialog;
	private static ProgressDialog progressDialog;
	private static ProgressDialog dialogLoading;
	private static Activity ac;

	public static void setActivity(Activity a) {
		MyDialogs.ac = a;
	}

	public static void hideMessage() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public static void hideProgressMessage() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Shows the message layout with only the close button wired. The layout's own texts are left
	 * as they are.
	 */
	public static void showMessageDialog(final Activity activity) {
		hideMessage();
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.message_dialog);
		ImageView btFechar = (ImageView) dialog.findViewById(R.id.btFechar);
		btFechar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void showMessageDialog(Context c, String mensagem,
			String titulo) {
		hideMessage();
		dialog = new Dialog(c);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Unlike the other overloads, this one applies the rounded background and fills in the
		// title and message views.
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.shapedetalhes);
		dialog.setContentView(R.layout.message_dialog);
		TextView textViewTitulo = (TextView)dialog.findViewById(R.id.tvTitulo);
		TextView textViewMensagem = (TextView) dialog.findViewById(R.id.tvText);
		textViewTitulo.setText(titulo);
		textViewMensagem.setText(mensagem);
		ImageView btFechar = (ImageView) dialog.findViewById(R.id.btFechar);
		btFechar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public static void showMessageDialog(Context c) {
		hideMessage();
		dialog = new Dialog(c);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.message_dialog);
		ImageView btFechar = (ImageView) dialog.findViewById(R.id.btFechar);
		btFechar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Not cancelable by the user, so it stays on screen until hideProgressMessage is called.
	 */
	public static void showProgressDialog(Context c) {
		hideProgressMessage();
		progressDialog = new ProgressDialog(c);
		progressDialog.setTitle(c.getString(R.string.download_aguarde));
		progressDialog.setMessage(c.getString(R.string.carregando_dados));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	public static void showDialogLoading() {
		// Does nothing unless setActivity was called since the last hide.
		if(ac == null) return;
		hideDialogLoading();
		// Captured before posting because the hide runnable posted just above runs first and may
		// set ac to null.
		final Activity activity = ac;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				dialogLoading = ProgressDialog.show(activity, "", activity.getString(R.string.carregando_));		
			}
		});
	}

	public static void hideDialogLoading() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(dialogLoading == null) return;
				dialogLoading.dismiss();	
				dialogLoading = null;
				// With the activity cleared, a later showDialogLoading does nothing until
				// setActivity is called again.
				ac = null;
			}
		});
		
	}
}
