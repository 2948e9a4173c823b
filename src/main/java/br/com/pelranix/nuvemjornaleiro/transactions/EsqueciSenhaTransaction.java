/*
 * Submits a forgotten-password request, built from a login and an e-mail through
 * Usuario.toJSonArray, as a background POST with the APP_VERSION header, and passes the outcome to
 * a MyAsynkMethods callback. A successful reply and a refused reply both forward the server's
 * "msg" text. The callback gets an empty string when the reply is empty, is not valid JSON or
 * lacks the success flag.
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

public class EsqueciSenhaTransaction extends AsyncTask<String, String, String> {

	private MyAsynkMethods mam;
	RestClient client;

	public EsqueciSenhaTransaction(String url, Activity act, String login,
			String email, MyAsynkMethods mam) {
		this.mam = mam;

		try {
			this.client = new RestClient(url,
					RestClient.REQUEST_METHOD.POST, act);
			PackageInfo infoPacote = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0);
			client.AddHeader("APP_VERSION", infoPacote.versionName);
			// If building the payload throws, the request still goes out, only without "dados".
			try {
				client.AddParam("dados",
						Usuario.toJSonArray(login,email));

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
	protected String doInBackground(String... params1) {

		// Runs on a worker thread; the returned reply string is handed to onPostExecute on the UI
		// thread.
		client.execute();
		return client.getResponse();
	}

}
