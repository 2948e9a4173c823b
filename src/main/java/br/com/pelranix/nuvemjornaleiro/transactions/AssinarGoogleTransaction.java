/*
 * Forwards a caller-supplied JSON subscription payload to the server as a background POST and
 * relays the result to a MyAsynkMethods callback. The payload arrives already serialized, and both
 * the payload and the raw reply are written to the verbose log under the DOWN tag. On success the
 * callback receives SocialUtils.SUCESSO, a "|" separator and the server's message, so the caller
 * can split on "|" to tell success from a plain failure message.
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AssinarGoogleTransaction extends AsyncTask<String, Void, String> {

	private MyAsynkMethods mam;
	RestClient client;
	private Context context;
	private String url;

	public AssinarGoogleTransaction(String url, String json, Context activity,
			MyAsynkMethods mam) {
		this.mam = mam;
		this.url = url;
		context = activity;

		this.client = new RestClient(url,
				RestClient.REQUEST_METHOD.POST, context);
		PackageInfo infoPacote;
		try {
			infoPacote = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			client.AddHeader("APP_VERSION", infoPacote.versionName);
			client.AddParam("dados", json);
			Log.v("DOWN", "json assinatura: "+json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {

		client.execute();
		return client.getResponse();
	}

	@Override
	public void onPostExecute(String v) {

		if (v != null && !v.equalsIgnoreCase("")) {
			Log.v("DOWN", "resposta assinatura: "+v);
			try {
				JSONObject json = new JSONObject(v);
				Boolean success = (Boolean) json.opt("success");

				if (success != null) {
					if (success) {
						// For example, a reply of {"success":true,"msg":"ok"} reaches the callback
						// as SUCESSO followed by "|ok".
						mam.onPostExecute(SocialUtils.SUCESSO + "|"
								+ json.optString("msg"));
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
}
