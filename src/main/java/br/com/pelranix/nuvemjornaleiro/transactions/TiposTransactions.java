/*
 * Fetches a list from the server and caches it under "tipos_login". The constructor prepares a
 * POST RestClient carrying the APP_VERSION header and the logged user's "dados". doInBackground
 * performs the call off the UI thread and returns the body. onPostExecute stores a successful
 * "result" through SocialUtils and notifies the listener with "sucesso", the server msg, or "".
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

public class TiposTransactions extends AsyncTask<String, String, String> {

	RestClient client;

	private MyAsynkMethods listener;
	private String tipo;
	private Context context;

	public TiposTransactions(String url, Activity actv, String tipo, MyAsynkMethods listen){
		this.listener = listen;
		this.tipo = tipo;

		try {
			// Define cliente
			this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, actv);
			// If this lookup throws, the client already exists but lacks the header, the context
			// and "dados".
			PackageInfo pinfo = actv.getPackageManager().getPackageInfo(actv.getPackageName(), 0);
			this.client.AddHeader("APP_VERSION", pinfo.versionName);

			this.context = actv;

			try {
				// Adiciona parametros do usuario logado
				this.client.AddParam("dados", Usuario.toJSonArray(LoginTransaction.getInstance()));

			} catch (JSONException e) {
				// A payload that fails to build is dropped, and the request goes out without it.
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
				// When "success" is missing, the listener gets "".
				Boolean result = (Boolean) object.opt("success");

				// Depurando sucesso
				if(result != null)
					if(result){

						// optString returns null when "result" is missing, so the server "msg"
						// is reported in that case.
						String list = object.optString("result", null);

						if(list == null)
							this.listener.onPostExecute(object.optString("msg"));

						else{
							// A "result" that is present but not a string, such as an array, is
							// saved as its JSON text.
							SocialUtils.saveListField(context, "tipos_login", list);
							this.listener.onPostExecute("sucesso");
						}

					}
					else
						this.listener.onPostExecute(object.optString("msg"));
				else
					this.listener.onPostExecute("");

			} catch (JSONException e) {
				// Any body that is not JSON object text reaches here and reports "".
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
