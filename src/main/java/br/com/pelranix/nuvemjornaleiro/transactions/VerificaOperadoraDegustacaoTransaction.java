/*
 * Sends a GET to the base URL with operadora appended, carrying only the APP_VERSION header and no
 * "dados". onPostExecute logs the body. Whenever the body has a boolean success key, whatever its
 * value, it passes the whole raw JSON to the listener, which must parse it itself. An empty reply,
 * one that cannot be parsed, or one without success gives "".
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificaOperadoraDegustacaoTransaction extends AsyncTask<String, Void, String> {


	RestClient client;

	private MyAsynkMethods listener;
	private String url;
	private Context context;

	public VerificaOperadoraDegustacaoTransaction(String URL, String operadora, Context context, MyAsynkMethods listen){
		this.listener = listen;
		this.url = URL;
		this.context = context;

		// No separator is inserted, so URL must end exactly where operadora should begin.
		String urlTotal = URL + operadora;
		// Define cliente
		client = new RestClient(urlTotal, RestClient.REQUEST_METHOD.GET, context);
		try {

			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			client.AddHeader("APP_VERSION", pinfo.versionName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Executa consulta
		client.execute();
		return client.getResponse();

	}


	@Override
	public void onPostExecute(String resultado) {

		// Retornou erro
		if(resultado == null || resultado.equalsIgnoreCase("")){
			this.listener.onPostExecute("");
		}
		else {
			try {
				Log.i("TOQUE",resultado);
				JSONObject object = new JSONObject(resultado);
				Boolean result = (Boolean) object.opt("success");

				// Depurando sucesso
				if(result != null)

					listener.onPostExecute(resultado);

				else
					this.listener.onPostExecute("");

			} catch (JSONException e) {
				e.printStackTrace();
				this.listener.onPostExecute("");
			}
		}

	}


}
