/*
 * Holds an editorial source: news agency id and name, country id and name, and a thumbnail path.
 * It extends MyEvent, so it can instead carry a raw JSON object. Each constructor fills one or the
 * other, never both.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Editorial extends MyEvent {
	private Integer idAgencia;
	private Integer idPais;
	private String agencia;
	private String pais;
	private String caminhoImagem;

	public Editorial() {

	}

	/**
	 * Stores the object only in the inherited MyEvent field; the string argument is ignored and
	 * all of this class's own fields stay null.
	 */
	public Editorial(JSONObject object, String string) {
		super(object);
	}

	public Editorial(Integer idAgencia, Integer idPais, String agencia,
			String pais, String caminhoImagem) {
		this.idAgencia = idAgencia;
		this.idPais = idPais;
		this.agencia = agencia;
		this.pais = pais;
		this.caminhoImagem = caminhoImagem;
	}

	/**
	 * Maps "newsagencie_id", "country_id", "thumbnail", "agency" and "pais", using 0 or "" when a
	 * key is missing or null; the inherited JSON object stays null.
	 */
	public Editorial(JSONObject json) throws JSONException {
		this.idAgencia = json.isNull("newsagencie_id") ? 0 : json.getInt("newsagencie_id");
		this.idPais = json.isNull("country_id") ? 0 : json.getInt("country_id");
		this.caminhoImagem = json.isNull("thumbnail") ? "" : json.getString("thumbnail");
		this.agencia = json.isNull("agency") ? "" : json.getString("agency");
		this.pais = json.isNull("pais") ? "" : json.getString("pais");
	}

	public Integer getIdAgencia() {
		return idAgencia;
	}

	public void setIdAgencia(Integer idAgencia) {
		this.idAgencia = idAgencia;
	}

	public Integer getIdPais() {
		return idPais;
	}

	public void setIdPais(Integer idPais) {
		this.idPais = idPais;
	}

	public String getAgencia() {
		return agencia;
	}

	public void setAgencia(String agencia) {
		this.agencia = agencia;
	}

	public String getPais() {
		return pais;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	public String getCaminhoImagem() {
		return caminhoImagem;
	}

	public void setCaminhoImagem(String caminhoImagem) {
		this.caminhoImagem = caminhoImagem;
	}
	
	
}
