/*
 * Holds a category's numeric id and name, filled directly, from one JSON object, or from the
 * "Category" objects inside a JSON array. Instances order by name through compareTo and display as
 * their name.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categoria implements Comparator<Categoria>, Comparable<Categoria> {
	private Integer idRevista;
	private String descricao;

	public Categoria() {

	}

	public Categoria(Integer idRevista, String descricao) {
		this.idRevista = idRevista;
		this.descricao = descricao;
	}

	/**
	 * Reads "id" and "name", defaulting to 0 and "" when either is missing or null.
	 */
	public Categoria(JSONObject json) throws JSONException {
		this.idRevista = json.isNull("id") ? 0 : json.getInt("id");
		this.descricao = json.isNull("name") ? "" : json.getString("name");
	}

	public Integer getIdRevista() {
		return idRevista;
	}

	public void setIdRevista(Integer idRevista) {
		this.idRevista = idRevista;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Overwrites this same instance on every element, so only the last element's "Category" values
	 * remain. An empty array leaves the fields unchanged, and an element without a "Category"
	 * object throws JSONException.
	 */
	public void fromJsonArray(JSONArray jArray) throws JSONException {
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject json = jArray.getJSONObject(i).getJSONObject("Category");
			this.idRevista = json.isNull("id") ? 0 : json.getInt("id");
			this.descricao = json.isNull("name") ? "" : json.getString("name");
		}
	}

	/**
	 * Uses case-sensitive String order, e.g. "Zeta" sorts before "alpha"; a null name on either
	 * side throws NullPointerException.
	 */
	@Override
	public int compareTo(Categoria another) {
		return this.descricao.compareTo(another.descricao);

	}

	@Override
	public int compare(Categoria lhs, Categoria rhs) {
		return 0;
	}

	@Override
	public String toString() {
		return this.descricao;
	}

}
