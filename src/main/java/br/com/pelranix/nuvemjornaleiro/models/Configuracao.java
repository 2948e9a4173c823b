/*
 * Describes one selectable setting with an id, label, optional icon and a checked flag, built from
 * values or from a JSON object. The static toJSonArray instead packs a user's credentials and four
 * preference strings into a one-element JSON array string. It reads no Configuracao fields.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuracao {
	private Integer idConfiguracao;
	private String descricao;
	private String icon;
	private boolean check;

	public Configuracao() {

	}

	/**
	 * Leaves icon null, whereas the JSON constructor sets it to "" when absent.
	 */
	public Configuracao(Integer idConfiguracao, String descricao, boolean check) {
		this.idConfiguracao = idConfiguracao;
		this.descricao = descricao;
		this.check = check;
	}
	
	public Configuracao(Integer idConfiguracao, String descricao, boolean check, String icon) {
		this.idConfiguracao = idConfiguracao;
		this.descricao = descricao;
		this.check = check;
		this.icon = icon;
	}

	/**
	 * Keys "id", "name", "check" and "icon" default to 0, "", false and "" when missing or null; a
	 * non-numeric "id" makes getInt throw JSONException.
	 */
	public Configuracao(JSONObject json) throws JSONException {
		this.idConfiguracao = json.isNull("id") ? 0 : json.getInt("id");
		this.descricao = json.isNull("name") ? "" : json.getString("name");
		this.check = json.isNull("check") ? false : json.getBoolean("check");
		this.icon = json.isNull("icon") ? "" : json.getString("icon");
	}

	public Integer getIdConfiguracao() {
		return idConfiguracao;
	}

	public void setIdConfiguracao(Integer idConfiguracao) {
		this.idConfiguracao = idConfiguracao;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * Builds a single object holding login, senha and tipologin from the user plus the four
	 * strings as passed. It wraps that object in an array and returns the compact text, e.g.
	 * [{"login":"a","senha":"b",...}]. A null user throws NullPointerException. org.json's put
	 * drops a key whose value is null, so any null argument or getter result simply omits that
	 * field.
	 */
	public static String toJSonArray(Usuario user, String agencias, String editoriais, String idiomas, String paises) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		JSONObject obj = new JSONObject();
		obj.put("login", user.getLogin()).put("senha", user.getSenha())
									 .put("tipologin", user.getTipoLogin())
									 .put("agencias", agencias)
									 .put("editoriais", editoriais)
									 .put("idiomas", idiomas)
									 .put("paises", paises);
		jsonArray.put(obj);
		return jsonArray.toString();
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
