package br.com.pelranix.nuvemjornaleiro.models;

import java.io.Serializable;

/**
 * Uma página de ConteudoRevista: o número da página e a imagem dela.
 */
public class Pages implements Serializable {

	private static final long serialVersionUID = 1L;

	private String page;
	private String image;

	public Pages(String page, String image) {
		this.page = page;
		this.image = image;
	}

}
