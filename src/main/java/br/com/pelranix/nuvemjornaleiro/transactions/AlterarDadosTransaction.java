/*
 * Sends a password change for the logged-in user as a background POST and reports the outcome to a
 * MyAsynkMethods callback. The constructor prepares the RestClient with the APP_VERSION header and
 * a "dados" parameter built from the current login and the new password. doInBackground executes
 * the request and returns the raw reply, which onPostExecute parses on the UI thread. The callback
 * gets "sucesso" on success, the server's "msg" on a refusal, and an empty string for an empty,
 * unparseable or flagless reply.
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterarDadosTransaction extends AsyncTask<String, String, String> {

	private Context ctx;
	private MyAsynkMethods mam;
	RestClient client;

	public AlterarDadosTransaction(String url, Context act, String senha,
			MyAsynkMethods mam) {
		this.ctx = act;
		this.mam = mam;
		try {
			this.client = new RestClient(url,
					RestClient.REQUEST_METHOD.POST, act);
			PackageInfo infoPacote = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0);
			client.AddHeader("APP_VERSION", infoPacote.versionName);
			

			try {
				client.AddParam(
						"dados",
						Usuario.AlterarSenhatoJSonArray(
								LoginTransaction.getInstance(), senha));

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

				// The session time is saved before success is checked, so a refused reply updates
				// it too; a missing field stores 0.
				Long timeoffline=json.optLong("timeoffline");
				SocialUtils.saveTimeSession(ctx, timeoffline);
				
				Boolean success = (Boolean) json.opt("success");

				if (success != null) {

					if (success) {						
						mam.onPostExecute("sucesso");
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

		client.execute();
		return client.getResponse();
	}

}
