/*
 * Loads thumbnail lists from the server and stores them through SocialUtils, using one storage key
 * per list kind. Each constructor builds a POST RestClient with the APP_VERSION header and a
 * "dados" payload chosen by its arguments: the logged user alone, a tasting payload, a subscriber
 * email, or one or two search terms. doInBackground runs the request off the UI thread.
 * onPostExecute parses the reply, picks a branch from tipo, and reports "sucesso", the server msg,
 * or "" to the listener.
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Publicidade;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbTransaction extends AsyncTask<String, String, String> {

	RestClient client;

	private MyAsynkMethods listener;
	/**
	 * tipo picks the payload in the first constructor and the storage key in onPostExecute, and it
	 * is always compared ignoring letter case.
	 */
	private String tipo;
	private Context context;

	public ThumbTransaction(String url, Activity actv, String tipo, MyAsynkMethods listen){
		this.listener = listen;
		this.tipo = tipo;

		try {
			// Define cliente
			this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, actv);
			// The client is created before this lookup, so a failure here leaves it without the
			// header, the context and "dados".
			PackageInfo pinfo = actv.getPackageManager().getPackageInfo(actv.getPackageName(), 0);
			this.client.AddHeader("APP_VERSION", pinfo.versionName);

			this.context = actv;

			try {
				// Only this constructor checks for the tasting flow; every other constructor sends
				// the logged user's data whatever tipo is.
				if(tipo.equalsIgnoreCase(Publicidade.FLOW.DEGUSTACAO.get()))
					this.client.AddParam("dados", Usuario.toJSonArrayDegustacao());
				else
					// Adiciona parametros do usuario logado
					this.client.AddParam("dados", Usuario.toJSonArray(LoginTransaction.getInstance()));

			} catch (JSONException e) {
				// A JSONException here leaves the request without "dados".
				e.printStackTrace();
			}

		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the payload from the logged user plus assinanteEmail; tipo is used later only to
	 * choose the storage branch.
	 */
	public ThumbTransaction(String url, String assinanteEmail, Activity actv, String tipo,  MyAsynkMethods listen){
		this.listener = listen;
		this.tipo = tipo;

		try {
			// Define cliente
			this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, actv);
			PackageInfo pinfo = actv.getPackageManager().getPackageInfo(actv.getPackageName(), 0);
			this.client.AddHeader("APP_VERSION", pinfo.versionName);

			this.context = actv;

			try {

					// Adiciona parametros do usuario logado
					this.client.AddParam("dados", Usuario.toJSonArrayThumbs(LoginTransaction.getInstance(), assinanteEmail));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The search term goes into the payload together with the logged user's data; tipo is used
	 * only by onPostExecute.
	 */
	public ThumbTransaction(String url, Activity actv, String tipo, String search, MyAsynkMethods listen){
		this.listener = listen;
		this.tipo = tipo;

		try {
			// Define cliente
			this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, actv);
			PackageInfo pinfo = actv.getPackageManager().getPackageInfo(actv.getPackageName(), 0);
			this.client.AddHeader("APP_VERSION", pinfo.versionName);

			this.context = actv;

			try {
				// Adiciona parametros do usuario logado
				this.client.AddParam("dados", Usuario.toJSonArray(LoginTransaction.getInstance(), search));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the single-search form, but both terms are passed together to Usuario.toJSonArray.
	 */
	public ThumbTransaction(String url, Activity actv, String tipo, String search, String search2, MyAsynkMethods listen){
		this.listener = listen;
		this.tipo = tipo;

		try {
			// Define cliente
			this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, actv);
			PackageInfo pinfo = actv.getPackageManager().getPackageInfo(actv.getPackageName(), 0);
			this.client.AddHeader("APP_VERSION", pinfo.versionName);

			this.context = actv;

			try {
				// Adiciona parametros do usuario logado
				this.client.AddParam("dados", Usuario.toJSonArray(LoginTransaction.getInstance(), search, search2));

			} catch (JSONException e) {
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

						// timeoffline is saved whenever a successful reply carries a non-null
						// value, before and apart from the tipo branch.
						if(!object.isNull("timeoffline"))
							SocialUtils.saveTimeSession(context, object.optLong("timeoffline"));

						if(tipo.equalsIgnoreCase("downloads")){

							// Clearing the key first means a reply without "result" leaves no list
							// from an earlier call behind; each list kind below repeats this
							// clear-then-save pattern.
							SocialUtils.saveListField(context, "THUMBS_DOWNLOAD", null);

							// optString gives null only when "result" is absent; any other value
							// is stored as its string form, so a JSON array is saved as its JSON
							// text.
							String list = object.optString("result", null);

							if(list == null)
								this.listener.onPostExecute(object.optString("msg"));

							else{
								SocialUtils.saveListField(context, "THUMBS_DOWNLOAD", list);
								this.listener.onPostExecute("sucesso");
							}

						}

						else if(tipo.equalsIgnoreCase("jornal")){

							SocialUtils.saveListField(context, "list_thumbs_jornais", null);

							String list = object.optString("result", null);

							if(list == null)
								this.listener.onPostExecute(object.optString("msg"));

							else{
								SocialUtils.saveListField(context, "list_thumbs_jornais", list);
								this.listener.onPostExecute("sucesso");
							}

						}
						else if(tipo.equalsIgnoreCase("categoria jornal")){

							// Matching ignores case, so a tipo of "Categoria Jornal" also lands
							// here and writes list_thumbs_categorias_jornais.
							SocialUtils.saveListField(context, "list_thumbs_categorias_jornais", null);

							String list = object.optString("result", null);

							if(list == null)
								this.listener.onPostExecute(object.optString("msg"));

							else{
								SocialUtils.saveListField(context, "list_thumbs_categorias_jornais", list);
								this.listener.onPostExecute("sucesso");
							}

						}
						else if(tipo.equalsIgnoreCase("revista")){

							SocialUtils.saveListField(context, "list_thumbs_revistas", null);

							String list = object.optString("result", null);

							if(list == null)
								this.listener.onPostExecute(object.optString("msg"));

							else{
								SocialUtils.saveListField(context, "list_thumbs_revistas", list);
								this.listener.onPostExecute("sucesso");
							}

						}
						else if(tipo.equalsIgnoreCase("categoria revista")){

							SocialUtils.saveListField(context, "list_thumbs_categorias_revistas", null);

							String list = object.optString("result", null);

							if(list == null)
								this.listener.onPostExecute(object.optString("msg"));

							else{
								SocialUtils.saveListField(context, "list_thumbs_categorias_revistas", list);
								this.listener.onPostExecute("sucesso");
							}

						}
						else if(tipo.equalsIgnoreCase("estante")){

							SocialUtils.saveListField(context, "list_thumbs_estante", null);

							String list = object.optString("result", null);

							if(list == null)
								this.listener.onPostExecute(object.optString("msg"));

							else{
								SocialUtils.saveListField(context, "list_thumbs_estante", list);
								this.listener.onPostExecute("sucesso");
							}

						}
						else if(tipo.equalsIgnoreCase(Publicidade.FLOW.DEGUSTACAO.get()) ){

							// Compares against Publicidade.FLOW.DEGUSTACAO.get(), the same value
							// the first constructor checks when it picks the tasting payload.
							SocialUtils.saveListField(context, "list_thumbs_degustacao", null);

							String list = object.optString("result", null);

							if(list == null)
								this.listener.onPostExecute(object.optString("msg"));

							else{
								SocialUtils.saveListField(context, "list_thumbs_degustacao", list);
								this.listener.onPostExecute("sucesso");
							}

						}
						else if(tipo.equalsIgnoreCase("busca")){

							// A search clears the titles and both counters, so a failed search
							// leaves none of the previous page data.
							SocialUtils.saveListField(context, "list_thumbs_busca", null);
							SocialUtils.saveListField(context, "int_thumb_paginas", null);
							SocialUtils.saveListField(context, "int_thumb_registros", null);

							JSONObject list = object.optJSONObject("result");

							if(list == null)
								this.listener.onPostExecute(object.optString("msg"));

							else{

								// For a search, result must be an object holding titulos,
								// registros and paginas.
								JSONObject jobj = object.optJSONObject("result");
								String resultados = jobj.optString("titulos", null);
								// optInt falls back to 0, so a missing count is saved as "0"; the
								// counters are written even when titulos then turns out to be
								// missing.
								Integer registros = jobj.optInt("registros");
								Integer paginas = jobj.optInt("paginas");

								SocialUtils.saveListField(context, "int_thumb_paginas", paginas.toString());
								SocialUtils.saveListField(context, "int_thumb_registros", registros.toString());

								if(resultados == null)
									this.listener.onPostExecute(object.optString("msg"));

								else{
									SocialUtils.saveListField(context, "list_thumbs_busca", resultados);
									this.listener.onPostExecute("sucesso");
								}

							}

						}
					}
					else
						this.listener.onPostExecute(object.optString("msg"));
				else
					this.listener.onPostExecute("");

			} catch (JSONException e) {
				// A body that is not JSON object text ends here and reports "".
				e.printStackTrace();
				this.listener.onPostExecute("");
			}
		}

	}

	/**
	 * Runs on the background thread; onPostExecute treats a null or empty response as a failure.
	 */
	@Override
	protected String doInBackground(String... params) {

		// Executa consulta
		client.execute();

		return client.getResponse();
	}

}
