/*
 * Holds one magazine entry as read from JSON, with a getter and setter for each field. The
 * JSONObject constructor fills most fields; the positional constructors and the setters cover the
 * rest. statusDownload is never read from JSON and is left for callers to set, and it is the only
 * field toString leaves out. Thumb.convertFormRevista copies the other catalog fields into a
 * Thumb.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Revista {
	
	private Integer idRevista;
	private String titulo;
	private String edicao;
	private String caminhoImagem;
	private String descricao;
	private String nome;
	private Integer content_id;
	private String categoria;
	
	private String tipo;
	private String caminhoCapa;
	/**
	 * Stays null until setStatusDownload is called, because no constructor assigns it.
	 */
	private Integer statusDownload;

	public Integer getStatusDownload() {
		return statusDownload;
	}

	public void setStatusDownload(Integer statusDownload) {
		this.statusDownload = statusDownload;
	}

	public Revista() {}
	
	/**
	 * Leaves categoria, content_id, tipo, caminhoCapa and statusDownload null.
	 */
	public Revista(Integer idRevista, String titulo, String edicao, String caminhoImagem, String descricao, String nome) {
		this.idRevista = idRevista;
		this.titulo = titulo;
		this.edicao = edicao;
		this.caminhoImagem = caminhoImagem;
		this.descricao = descricao;
		this.nome = nome;
	}
	
	/**
	 * Sets everything except tipo, caminhoCapa and statusDownload, which stay null; categoria
	 * comes before content_id in the parameter list.
	 */
	public Revista(Integer idRevista, String titulo, String edicao,
			String caminhoImagem, String descricao, String nome,
			String categoria,Integer content_id) {
	
		this.idRevista = idRevista;
		this.titulo = titulo;
		this.edicao = edicao;
		this.caminhoImagem = caminhoImagem;
		this.descricao = descricao;
		this.nome = nome;
		this.content_id = content_id;
		this.categoria = categoria;
	}

	/**
	 * Each key that is absent or JSON null becomes 0 for numbers or "" for text, so no field read
	 * here is null. A present id or content_id that getInt cannot convert throws JSONException.
	 * For example {"id":7} yields idRevista 7, content_id 0 and every string field set to "".
	 */
	public Revista(JSONObject json) throws JSONException {
		
		this.idRevista     = json.isNull("id") ? 0 : json.getInt("id");
		this.titulo        = json.isNull("title") ? "" : json.getString("title");
		this.edicao        = json.isNull("edition") ? "" : json.getString("edition");
		this.caminhoImagem = json.isNull("thumbnail") ? "" : json.getString("thumbnail");
		this.descricao     = json.isNull("description") ? "" : json.getString("description");
		this.nome          = json.isNull("name") ? "" : json.getString("name");
		this.content_id    = json.isNull("content_id") ? 0 : json.getInt("content_id");
		this.categoria	   = json.isNull("category") ? "" : json.getString("category");
		
		// tipo and caminhoCapa are set only here or through their setters.
		this.tipo		   = json.isNull("type") ? "" : json.getString("type");
		this.caminhoCapa   = json.isNull("capa") ? "" : json.getString("capa");
	}
	

	public Integer getIdRevista() {
		return idRevista;
	}

	public void setIdRevista(Integer idRevista) {
		this.idRevista = idRevista;
	}

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getEdicao() {
		return edicao;
	}
	public void setEdicao(String edicao) {
		this.edicao = edicao;
	}
	public String getCaminhoImagem() {
		return caminhoImagem;
	}
	public void setCaminhoImagem(String caminhoImagem) {
		this.caminhoImagem = caminhoImagem;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Integer getContent_id() {
		return content_id;
	}

	public void setContent_id(Integer content_id) {
		this.content_id = content_id;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getTipo() {
		return tipo;
	}

	public String getCaminhoCapa() {
		return caminhoCapa;
	}
	

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setCaminhoCapa(String caminhoCapa) {
		this.caminhoCapa = caminhoCapa;
	

	}

	@Override
	public String toString() {
		return "Revista [idRevista=" + idRevista + ", titulo=" + titulo
				+ ", edicao=" + edicao + ", caminhoImagem=" + caminhoImagem
				+ ", descricao=" + descricao + ", nome=" + nome
				+ ", content_id=" + content_id + ", categoria=" + categoria
				+ ", tipo=" + tipo + ", caminhoCapa=" + caminhoCapa + "]";
	}
	
	
}
