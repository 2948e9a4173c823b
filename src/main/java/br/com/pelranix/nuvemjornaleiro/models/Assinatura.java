/*
 * Holds one subscription offer: plan, periodicity, price, description, store SKU, key, format,
 * password flag, placeholder, terms label and link, and URL. It is built either from a JSON object
 * or from four plain values. In the JSON form every absent or null key becomes an empty string, or
 * false for the flag. The four-value form leaves the remaining fields null. Getters and setters
 * expose each field, toString yields just the plan so the object displays as its plan name, and
 * toString2 gives a longer debug line.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Assinatura implements Serializable {
	private String plano;
	private String periodicidade;
	private String valor;
	private String descricao;
	private String skuId;
	private String appKey;
	private String assinatura;
	private String formato;
	private Boolean senha;
	private String placeholder;
	private String label_termos;
	private String url_termos;
	private String url;

	public Assinatura() {

	}

	/**
	 * Sets only the four descriptive fields, so skuId, appKey and the rest stay null. senha also
	 * stays null, so unboxing isSenha() into a boolean throws NullPointerException.
	 */
	public Assinatura(String plano, String periodicidade, String valor,
			String descricao) {
		this.plano = plano;
		this.periodicidade = periodicidade;
		this.valor = valor;
		this.descricao = descricao;
	}

	/**
	 * Each key is checked with isNull, which is true both for a missing key and for JSON null, so
	 * such keys yield "" (or false for senha) instead of an exception. Two JSON names differ from
	 * the fields: "SKU_ID" fills skuId and "key" fills appKey.
	 */
	public Assinatura(JSONObject json) throws JSONException {
		this.plano = json.isNull("plano") ? "" : json.getString("plano");
		this.periodicidade = json.isNull("periodicidade") ? "" : json
				.getString("periodicidade");
		this.valor = json.isNull("valor") ? "" : json.getString("valor");
		this.descricao = json.isNull("descricao") ? "" : json
				.getString("descricao");
		this.skuId = json.isNull("SKU_ID") ? "" : json.getString("SKU_ID");
		this.appKey = json.isNull("key") ? "" : json.getString("key");
		this.assinatura = json.isNull("assinatura") ? "" : json.getString("assinatura");
		this.formato = json.isNull("formato") ? "" : json.getString("formato");
		// A present "senha" value that is neither a boolean nor the text "true" or "false" makes
		// getBoolean throw JSONException, which aborts the whole construction.
		this.senha = json.isNull("senha") ? false : json.getBoolean("senha");
		this.placeholder = json.isNull("placeholder") ? "" : json.getString("placeholder");
		this.label_termos = json.isNull("label_termos") ? "" : json.getString("label_termos");
		this.url_termos = json.isNull("url_termos") ? "" : json.getString("url_termos");
		this.url = json.isNull("url") ? "" : json.getString("url");
	}

	public String getPeriodicidade() {
		return periodicidade;
	}

	public void setPeriodicidade(String periodicidade) {
		this.periodicidade = periodicidade;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getPlano() {
		return plano;
	}

	public void setPlano(String plano) {
		this.plano = plano;
	}

	public String getSkuId() {
		return this.skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getAppKey() {
		return this.appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAssinatura() {
		return this.assinatura;
	}

	public void setAssinatura(String assinatura) {
		this.assinatura = assinatura;
	}

	public String getFormato() {
		return this.formato;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	/**
	 * Returns the boxed flag as stored; it is null unless the JSON constructor or setSenha set it.
	 */
	public Boolean isSenha() {
		return this.senha;
	}

	public void setSenha(Boolean senha) {
		this.senha = senha;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public String getLabel_termos() {
		return label_termos;
	}

	public void setLabel_termos(String label_termos) {
		this.label_termos = label_termos;
	}

	public String getUrl_termos() {
		return url_termos;
	}

	public void setUrl_termos(String url_termos) {
		this.url_termos = url_termos;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Lists six fields for debugging; assinatura, formato, senha, placeholder and the terms and
	 * URL fields are left out.
	 */
	public String toString2() {
		return "Assinatura [plano=" + plano + ", periodicidade=" + periodicidade
				+ ", valor=" + valor + ", descricao=" + descricao + ", skuId="
				+ skuId + ", appKey=" + appKey + "]";
	}

	/**
	 * Returns only the plan, so anything that turns this object into text, such as string
	 * concatenation, shows just the plan name, or "null" if plano was never set.
	 */
	@Override
	public String toString() {
		return plano;
	}

}
