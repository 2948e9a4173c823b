/*
 * Same shape as Categoria but extending MyEvent: an id and name, read from JSON or from the
 * "Region" objects of an array, ordered and displayed by name. Like Editorial, it can
 * alternatively carry only a raw JSON object.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jornal extends MyEvent implements Comparator<Jornal>,
		Comparable<Jornal> {
	private Integer idJornal;
	private String descricao;

	public Jornal() {

	}

	/**
	 * Keeps the object only in MyEvent; the string is ignored and id and name stay null, so
	 * compareTo on such an instance throws NullPointerException.
	 */
	public Jornal(JSONObject object, String string) {
		super(object);
	}

	public Jornal(Integer idJornal, String descricao) {
		this.idJornal = idJornal;
		this.descricao = descricao;
	}

	public Jornal(JSONObject json) throws JSONException {
		this.idJornal = json.isNull("id") ? 0 : json.getInt("id");
		this.descricao = json.isNull("name") ? "" : json.getString("name");
	}

	public Integer getIdJornal() {
		return idJornal;
	}

	public void setIdJornal(Integer idJornal) {
		this.idJornal = idJornal;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Each pass overwrites id and name, so only the last element's "Region" survives; an empty
	 * array changes nothing.
	 */
	public void fromJsonArray(JSONArray jArray) throws JSONException {
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject json = jArray.getJSONObject(i).getJSONObject("Region");
			this.idJornal = json.isNull("id") ? 0 : json.getInt("id");
			this.descricao = json.isNull("name") ? "" : json.getString("name");
		}
	}

	/**
	 * Case-sensitive name order; a null name on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(Jornal another) {
		return this.descricao.compareTo(another.descricao);

	}

	@Override
	public int compare(Jornal lhs, Jornal rhs) {
		return 0;
	}

	@Override
	public String toString() {
		return this.descricao;
	}

}
