package br.com.pelranix.nuvemjornaleiro.models;

/**
 * Dados do formulário de cadastro enviados junto com a compra no Google Play.
 */
public class Cadastro {

	private String nome;
	private String email;
	private String senha;
	private String valor;

	public Cadastro(String nome, String email, String senha, String valor) {
		this.nome = nome;
		this.email = email;
		this.senha = senha;
		this.valor = valor;
	}

	public String getNome() {
		return nome;
	}

	public String getEmail() {
		return email;
	}

	public String getSenha() {
		return senha;
	}

	public String getValor() {
		return valor;
	}

}
