/*
 * Fetches the terms-of-use text from the server and caches it on the device. The constructor
 * prepares a POST RestClient with the APP_VERSION header and the logged user's "dados" payload.
 * doInBackground runs the request off the UI thread and returns the raw body. onPostExecute parses
 * the body, saves result.html under "termo_uso" through SocialUtils, and tells the listener
 * "sucesso", the server msg, or "" when the reply is empty or cannot be parsed.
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

public class TermosDeUsoTransaction extends AsyncTask<String, String, String> {

	RestClient client;

	private MyAsynkMethods listener;
	private Context context;

	public TermosDeUsoTransaction(String url, Activity actv, MyAsynkMethods listen){
		this.listener = listen;

		try {
			// Define cliente
			this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, actv);
			// The client is built before this lookup, so if the lookup fails the client still
			// exists but has no header, no context and no "dados".
			PackageInfo pinfo = actv.getPackageManager().getPackageInfo(actv.getPackageName(), 0);
			this.client.AddHeader("APP_VERSION", pinfo.versionName);

			this.context = actv;

			try {
				// Adiciona parametros do usuario logado
				this.client.AddParam("dados", Usuario.toJSonArray(LoginTransaction.getInstance()));

			} catch (JSONException e) {
				// If the payload cannot be built, the request is sent without "dados".
				e.printStackTrace();
			}

		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPostExecute(String resultado) {

		// Retornou erro
		if(resultado == null || resultado.equalsIgnoreCase("")){
			this.listener.onPostExecute("");
		}
		else {
			try {

				JSONObject object = new JSONObject(resultado);
				// A reply without "success" gives the listener "".
				Boolean result = (Boolean) object.opt("success");

				// Depurando sucesso
				if(result != null)
					if(result){
						JSONObject innerObj = object.optJSONObject("result");
						String html = (String) innerObj.opt("html");
						SocialUtils.saveListField(this.context, "termo_uso", html);
						this.listener.onPostExecute("sucesso");
					}
					else
						this.listener.onPostExecute(object.optString("msg"));
				else
					this.listener.onPostExecute("");

			} catch (JSONException e) {
				e.printStackTrace();
				this.listener.onPostExecute("");
			}
		}

	}

	@Override
	protected String doInBackground(String... params) {

		// Executa consulta
		client.execute();

		return client.getResponse();
	}

}
