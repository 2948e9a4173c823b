/*
 * Posts the logged-in user's data to a server URL in the background and, on a successful reply,
 * stores four configuration lists and a session time through SocialUtils before reporting to the
 * caller. The constructor builds the RestClient request with an APP_VERSION header and a "dados"
 * form parameter. doInBackground runs the request off the UI thread. onPostExecute then parses the
 * JSON reply and hands one string to the MyAsynkMethods callback. The caller gets "sucesso" after
 * saving, the server's "msg" on other replies, and an empty string when the reply is empty or not
 * valid JSON.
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

public class AgenciaConfigTransaction extends AsyncTask<String, String, String> {

	private MyAsynkMethods mam;
	RestClient client;
	private Context context;
	
	public AgenciaConfigTransaction(String url, Activity act, MyAsynkMethods mam) {

		try {
			this.mam = mam;

			this.client = new RestClient(url,
					RestClient.REQUEST_METHOD.POST, act);
			PackageInfo infoPacote = act.getPackageManager().getPackageInfo(
					act.getPackageName(), 0);
			client.AddHeader("APP_VERSION", infoPacote.versionName);
			context = act;
			
			try {
				// "dados" holds the current login from LoginTransaction.getInstance() as
				// serialized by Usuario.toJSonArray; if that throws JSONException, the request is
				// still sent, only without this parameter.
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

				// opt returns null when "success" is absent, which sends the flow to the outer
				// else and forwards "msg".
				Boolean success = (Boolean) json.opt("success");

				if (success != null) {

					if (success) {	
						
						JSONObject json2 = json.optJSONObject("result");
						// A success reply without a "result" object is treated as a message, so
						// nothing is saved and the callback gets "msg" instead of "sucesso".
						if (json2==null){
							mam.onPostExecute(json.optString("msg"));
						} else{
						String agencias = json2.optString("agencias");
						String paises = json2.optString("paises");
						String editoriais = json2.optString("editoriais");
						String idiomas = json2.optString("idiomas");
						
						SocialUtils.saveListField(context, "config_agencias",agencias);
						SocialUtils.saveListField(context, "config_paises",paises );
						SocialUtils.saveListField(context, "config_editoriais",editoriais);
						SocialUtils.saveListField(context, "config_idiomas",idiomas);
						
						
						// optLong yields 0 when "timeoffline" is missing, and that 0 is saved as
						// the session time.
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
