/*
 * Posts a request about one content item for the logged-in user and reports "sucesso", the
 * server's "msg" or an empty string to a MyAsynkMethods callback. The constructor stores the id in
 * a field before it builds the request, because the class's own toJSonArray reads that field to
 * add content_id beside the login, password and login type. doInBackground executes the prepared
 * RestClient, and onPostExecute interprets the JSON reply.
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstanteTransaction extends AsyncTask<String, String, String> {

	private MyAsynkMethods mam;
	RestClient client;
	private Integer id;

	public EstanteTransaction(String url, Activity act, Integer id,
			MyAsynkMethods mam) {
		this.mam = mam;
		this.id = id;
		
		try {
			this.client = new RestClient(url,
					RestClient.REQUEST_METHOD.POST, act);
			PackageInfo infoPacote = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0);
			client.AddHeader("APP_VERSION", infoPacote.versionName);
			
			try {
				client.AddParam("dados", toJSonArray(LoginTransaction.getInstance()));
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

	/**
	 * Produces a one-element JSON array such as
	 * [{"login":"a","senha":"b","tipologin":"c","content_id":7}]; a null id leaves content_id out,
	 * because JSONObject.put with a null value removes the key.
	 */
	public String toJSonArray(Usuario u) throws JSONException {

		JSONArray arr = new JSONArray();

		JSONObject us = new JSONObject().put("login", u.getLogin())
				.put("senha", u.getSenha())
				.put("tipologin", u.getTipoLogin()).put("content_id", id);

		arr.put(us);

		return arr.toString();
	}

}
