package br.com.pelranix.nuvemjornaleiro.models;

/**
 * Par nome/valor usado como cabeçalho HTTP ou como parâmetro do formulário enviado.
 */
public class Header {

	private String name;
	private String value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
