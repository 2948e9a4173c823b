/*
 * Holds one news item: id, title, thumbnail path, summary, agency, category and a creation date
 * kept as text. It is built from values, in a six- or seven-argument form, or from a JSON object
 * whose missing or null keys become 0 or an empty string.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Noticia {
	private Integer idNoticia;
	private String titulo;
	private String caminhoImagem;
	private String resumo;
	private String agencia;
	private String categoria;
	private String data;

	public Noticia() {

	}

	/**
	 * Leaves data null; use the seven-argument form or setData when a date is needed.
	 */
	public Noticia(Integer idNoticia, String titulo, String caminhoImagem,
			String resumo, String agencia, String categoria) {
		this.idNoticia = idNoticia;
		this.titulo = titulo;
		this.caminhoImagem = caminhoImagem;
		this.resumo = resumo;
		this.agencia = agencia;
		this.categoria = categoria;
	}
	
	public Noticia(Integer idNoticia, String titulo, String caminhoImagem,
			String resumo, String agencia, String categoria, String data) {
		this.idNoticia = idNoticia;
		this.titulo = titulo;
		this.caminhoImagem = caminhoImagem;
		this.resumo = resumo;
		this.agencia = agencia;
		this.categoria = categoria;
		this.data = data;
	}

	/**
	 * JSON names differ from the fields: "thumbnail" fills caminhoImagem, "resume" fills resumo
	 * and "created" fills data. A present "id" that is not numeric makes getInt throw
	 * JSONException.
	 */
	public Noticia(JSONObject json) throws JSONException {
		this.idNoticia = json.isNull("id") ? 0 : json.getInt("id");
		this.titulo = json.isNull("title") ? "" : json.getString("title");
		this.caminhoImagem = json.isNull("thumbnail") ? "" : json.getString("thumbnail");
		this.categoria = json.isNull("category") ? "" : json.getString("category");
		this.agencia = json.isNull("agency") ? "" : json.getString("agency");
		this.resumo = json.isNull("resume") ? "" : json.getString("resume");
		// The date is stored exactly as the JSON gives it; nothing here parses or reformats it.
		this.data = json.isNull("created") ? "" : json.getString("created");
	}

	public Integer getIdNoticia() {
		return idNoticia;
	}

	public void setIdNoticia(Integer idNoticia) {
		this.idNoticia = idNoticia;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getCaminhoImagem() {
		return caminhoImagem;
	}

	public void setCaminhoImagem(String caminhoImagem) {
		this.caminhoImagem = caminhoImagem;
	}

	public String getResumo() {
		return resumo;
	}

	public void setResumo(String resumo) {
		this.resumo = resumo;
	}

	public String getAgencia() {
		return agencia;
	}

	public void setAgencia(String agencia) {
		this.agencia = agencia;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
