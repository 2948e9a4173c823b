/*
 * Requests news search results for the logged-in user in the background and caches the returned
 * result under the busca_noticia list field before signalling the caller. The request carries the
 * APP_VERSION header and the current login, serialized by Usuario.toJSonArray, as "dados". On
 * success, onPostExecute stores the "result" text and the session time. It passes the server's
 * "msg" when success is false or absent, and sends an empty string for an empty or unparseable
 * reply.
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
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

public class BuscaNoticiaTransaction extends AsyncTask<String, String, String> {

	private MyAsynkMethods mam;
	RestClient client;
	private Context context;

	public BuscaNoticiaTransaction(String url, Activity act, MyAsynkMethods mam) {

		try {
			this.mam = mam;

			this.client = new RestClient(url,
					RestClient.REQUEST_METHOD.POST, act);
			PackageInfo infoPacote = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0);
			client.AddHeader("APP_VERSION", infoPacote.versionName);
			context = act;
			
			try {
				client.AddParam(
						"dados",
						Usuario.toJSonArray(LoginTransaction
								.getInstance()));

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
						
						
						// getString throws JSONException when "result" is missing, which lands in
						// the catch and reports an empty string; when present, a non-string value
						// is stored in its string form.
						String json2 = json.getString("result");
						if (json2==null){
							mam.onPostExecute(json.optString("msg"));
						} else{
						
						SocialUtils.saveListField(context, "busca_noticia",json2);
						
					
						
						// A missing "timeoffline" stores 0 as the session time, and that is saved
						// before "sucesso" is reported.
						Long timeoffline=json.optLong("timeoffline");
						SocialUtils.saveTimeSession(context, timeoffline);					
						mam.onPostExecute("sucesso");
						
						}
					} else {
						mam.onPostExecute(json.optString("msg"));

					}
				} else {
					mam.onPostExecute(json.optString("msg"));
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
