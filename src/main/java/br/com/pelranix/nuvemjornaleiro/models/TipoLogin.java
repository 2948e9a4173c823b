/*
 * Describes one login option with a code, a display name and placeholder text, built from JSON
 * either one object at a time or from a whole array.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipoLogin {
	
	private String tipoLogin;
	private String name;

	private String placeHolder;


	public TipoLogin() {}

	public TipoLogin(String tipoLogin, String name, String placeHolder) {

		this.tipoLogin = tipoLogin;
		this.name = name;
		this.placeHolder = placeHolder;
		


	}

	public String getTipoLogin() {
		return tipoLogin;
	}

	public void setTipoLogin(String tipoLogin) {
		this.tipoLogin = tipoLogin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getPlaceHolder() {
		return placeHolder;
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}

	/**
	 * Walks the array in order and builds one TipoLogin per element, using "" for absent or null
	 * keys, which are the same keys the JSONObject constructor reads. An empty array returns an
	 * empty list, and an element that is not an object makes getJSONObject throw JSONException.
	 */
	public static List<TipoLogin> fromJsonObject(JSONArray jsonArray) throws JSONException {

		List<TipoLogin> response = new ArrayList<TipoLogin>();

		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject json = jsonArray.getJSONObject(i);
			TipoLogin tipoLogin = new TipoLogin(
					json.isNull("tipologin") ? "" : json.getString("tipologin"),
							json.isNull("name") ? "" : json.getString("name"),
									json.isNull("placeholder") ? "" : json.getString("placeholder")
					);
			response.add(tipoLogin);
		}
		return response;
	}

	public TipoLogin(JSONObject json) throws JSONException {

		this.tipoLogin = json.isNull("tipologin")                   ?  "" : json.getString("tipologin");
		this.name 	   = json.isNull("name") 	                    ?  "" : json.getString("name");
		this.placeHolder = json.isNull("placeholder") 	? "" : json.getString("placeholder");

	}
	
	/**
	 * Returns only name, so anything that renders this object as text shows the display name and
	 * not the code.
	 */
	@Override
	public String toString(){
		return this.name;
	}
}
