/*
 * Represents a content item with the same catalog fields as Revista plus per-user state:
 * isEstante, isDownloading, idUsuario and tamanho. It implements Serializable with a fixed
 * serialVersionUID. Instances come from a JSONObject, from positional constructors, or from a
 * Revista through convertFormRevista. isArchived links the object to local storage by checking for
 * a zip file named after idThumb in the directory that MyUtil.getPath returns.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import android.content.Context;

import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Thumb implements Serializable {
	
	/**
	 * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer idThumb;
	private String titulo;
	private String edicao;
	private String caminhoImagem;
	private String descricao;
	private String nome;
	/**
	 * Changed only through setDownloading; no constructor sets it, so it starts false.
	 */
	private boolean isDownloading;
	private boolean isEstante;
	private Integer idUsuario;
	private Integer tamanho;
	private Integer idConteudo;
	
	private String categoria;
	private String type;
	private String caminhoCapa;
	private Integer statusDownload;

	
   

	public Integer getStatusDownload() {
		return statusDownload;
	}

	public void setStatusDownload(Integer statusDownload) {
		this.statusDownload = statusDownload;
	}

	public Thumb() {}
	
	public Thumb(Integer idThumb, String titulo, String edicao, String caminhoImagem, String descricao, String nome) {
		this.idThumb = idThumb;
		this.titulo = titulo;
		this.edicao = edicao;
		this.caminhoImagem = caminhoImagem;
		this.descricao = descricao;
		this.nome = nome;
	}
	
	public Thumb(Integer idThumb, String titulo, String edicao, String caminhoImagem, String descricao, String nome, Integer idUsuario, Integer tamanho, Integer idConteudo) {
		this.idThumb = idThumb;
		this.titulo = titulo;
		this.edicao = edicao;
		this.caminhoImagem = caminhoImagem;
		this.descricao = descricao;
		this.nome = nome;
		this.idUsuario = idUsuario;
		this.tamanho = tamanho;
		this.idConteudo = idConteudo;
	}
	
	
	/**
	 * Absent or null keys default to 0, "" or false, as in Revista's JSON constructor. Unlike that
	 * constructor, this one reads "estante" and stores content_id in idConteudo. idUsuario,
	 * tamanho and statusDownload are not read and stay null; isDownloading stays false.
	 */
	public Thumb(JSONObject json) throws JSONException {
		
		this.idThumb = json.isNull("id")            		? 0:   json.getInt("id");
		this.titulo = json.isNull("title")         		? "" : json.getString("title");
		this.edicao = json.isNull("edition")       		? "" : json.getString("edition");
		this.caminhoImagem = json.isNull("thumbnail") 	? "" : json.getString("thumbnail");
		this.descricao = json.isNull("description")   	? "" : json.getString("description");
		this.nome = json.isNull("name")             	? "" : json.getString("name");
		this.isEstante = json.isNull("estante") 		? false : json.getBoolean("estante");
		
		this.categoria = json.isNull("category") 		? "" : json.getString("category");
		this.type	   = json.isNull("type") 			? "" : json.getString("type");
		this.caminhoCapa = json.isNull("capa")        	? "" : json.getString("capa");
		this.idConteudo = json.isNull("content_id") 	? 0 : json.getInt("content_id");

	}

	public Integer getIdThumb() {
		return idThumb;
	}

	public void setIdThumb(Integer idThumb) {
		this.idThumb = idThumb;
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

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	
	public boolean isEstante() {
		return isEstante;
	}

	public void setEstante(boolean isEstante) {
		this.isEstante = isEstante;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCaminhoCapa() {
		return caminhoCapa;
	}

	public void setCaminhoCapa(String caminhoCapa) {
		this.caminhoCapa = caminhoCapa;
	}

	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	public Integer getTamanho() {
		return tamanho;
	}

	public void setTamanho(Integer tamanho) {
		this.tamanho = tamanho;
	}

	public Integer getIdConteudo() {
		return idConteudo;
	}

	public void setIdConteudo(Integer idConteudo) {
		this.idConteudo = idConteudo;
	}
	
	/**
	 * Builds the file name by appending idThumb and ".zip" straight onto the string from
	 * MyUtil.getPath, with no separator added. With idThumb 42 it checks getPath(context) +
	 * "42.zip". It tests only that the file exists, not what it contains.
	 */
	public boolean isArchived(Context context){
		
		String path = MyUtil.getPath(context);
		File archive = new File(path+idThumb+".zip");
		
		return archive.exists();
	}
	
	/**
	 * Copies ten catalog fields one by one, mapping idRevista to idThumb, content_id to idConteudo
	 * and tipo to type. statusDownload is not copied, so in the result it is null, as are
	 * idUsuario and tamanho, and both flags are false.
	 */
	public static Thumb convertFormRevista(Revista revista){
		Thumb t = new Thumb();
		
		t.setIdThumb(revista.getIdRevista());
		t.setTitulo(revista.getTitulo());
		t.setEdicao(revista.getEdicao());
		t.setCaminhoImagem(revista.getCaminhoImagem());
		t.setDescricao(revista.getDescricao());
		t.setNome(revista.getNome());
		t.setIdConteudo(revista.getContent_id());
		t.setCategoria(revista.getCategoria());
		t.setType(revista.getTipo());
		t.setCaminhoCapa(revista.getCaminhoCapa());
		
		return t;
	}
}
