/*
 * Checks an email with the server by POSTing it as "dados" together with status "AT".
 * doInBackground performs the call off the UI thread. onPostExecute reads success and cod from the
 * reply and reports SocialUtils.SUCESSO, the server msg, or "" to the listener.
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificarEmailAssinanteTransaction extends AsyncTask<String, Void, String> {

	RestClient client;

	private MyAsynkMethods listener;
	private String url;
	private Context context;

	public VerificarEmailAssinanteTransaction(String URL, String email, Context context, MyAsynkMethods listen){

		this.listener = listen;
		this.url = URL;
		this.context = context;


		// Define cliente
		client = new RestClient(url, RestClient.REQUEST_METHOD.POST, context);
		try {

			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			client.AddHeader("APP_VERSION", pinfo.versionName);

			// The header is added first, so if building the payload throws, the request keeps the
			// header but has no "dados".
			String dados = assinarNuvemVerificarToJSon(email);
			Log.d("TOQUE",dados);

			this.client.AddParam("dados", dados);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For the email "a@b" this returns [{"login":"a@b","status":"AT"}], a one-element array.
	 */
	public static String assinarNuvemVerificarToJSon(String email) throws JSONException {
		JSONArray array = new JSONArray();

		array.put(new JSONObject()

				.put("login", email)
				.put("status", "AT")
		);

		return array.toString();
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
				if(result != null) {
					// A false success maps to SUCESSO unless cod equals the string "004", in which
					// case the msg is passed; a true success also passes the msg. equals compares
					// against a String, so a numeric cod never matches.
					if(!result){
						if(!"004".equals(object.opt("cod"))){
							listener.onPostExecute(SocialUtils.SUCESSO);
						} else {
							listener.onPostExecute(object.optString("msg"));
						}
					} else {
						listener.onPostExecute(object.optString("msg"));
					}
				} else {
					this.listener.onPostExecute("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				this.listener.onPostExecute("");
			}
		}

	}


}
