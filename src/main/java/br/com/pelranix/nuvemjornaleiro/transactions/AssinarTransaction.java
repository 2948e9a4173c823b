/*
 * Posts subscription data to the server in the background and passes the server's reply message to
 * a MyAsynkMethods callback. One constructor takes the "dados" payload already serialized. The
 * other builds it from login, password, login type and subscription through
 * Usuario.MoviletoJSonArray. Both add the APP_VERSION header, and doInBackground runs the prepared
 * RestClient.
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;

import org.json.JSONException;
import org.json.JSONObject;

public class AssinarTransaction extends AsyncTask<String, String, String> {

	private MyAsynkMethods mam;
	RestClient client;

	public AssinarTransaction(String url, Activity act, String dados,
			MyAsynkMethods mam) {
		this.mam = mam;

		try {
			this.client = new RestClient(url,
					RestClient.REQUEST_METHOD.POST, act);
			PackageInfo infoPacote = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0);
			client.AddHeader("APP_VERSION", infoPacote.versionName);
			client.AddParam("dados", dados);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}

	}

	/**
	 * Each constructor sets up the request its own way, and whichever one is used must finish
	 * before execute, because doInBackground only runs the client it built.
	 */
	public AssinarTransaction(String url, Activity act, String login,
			String senha, String tipoLogin, String subscription,
			MyAsynkMethods mam) {
		this.mam = mam;

		try {
			this.client = new RestClient(url,
					RestClient.REQUEST_METHOD.POST, act);
			PackageInfo infoPacote = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0);
			client.AddHeader("APP_VERSION", infoPacote.versionName);

			// A JSONException while building the payload leaves the request without "dados", but
			// the request is still sent.
			try {
				client.AddParam(
						"dados",
						Usuario.MoviletoJSonArray(login, senha, tipoLogin,
								subscription));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}

	}

	@Override
	public void onPostExecute(String v) {
		if (v != null && !v.equalsIgnoreCase("")) {
			try {

				JSONObject json = new JSONObject(v);

				Boolean success = (Boolean) json.opt("success");

				if (success != null) {

					// Both outcomes pass the server's "msg" through, so the message text itself
					// carries the result; an empty string means no success flag, an empty reply or
					// invalid JSON.
					if (success) {

						mam.onPostExecute(json.optString("msg"));
					} else {
						mam.onPostExecute(json.optString("msg"));

					}
				} else {
					mam.onPostExecute("");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mam.onPostExecute("");
			}
		} else {
			mam.onPostExecute("");
		}
	}

	@Override
	protected String doInBackground(String... params) {

		client.execute();
		return client.getResponse();
	}

}
