/*
 * Holds a user's credentials and profile and builds the request bodies that carry them. Every
 * static builder wraps one JSONObject in a single-element JSONArray and returns it as a string.
 * The credential builders put login, senha and tipologin from a Usuario and add fields such as
 * content_id, termo, tipo or novasenha. The JSONObject constructor and fromJsonObject fill only
 * the profile fields (subscriber, grupo, email, nome, sobrenome) from a response.
 */
package br.com.pelranix.nuvemjornaleiro.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Usuario {
	
	private Integer idUsuario;
	
	private String login;
	private String senha;
	private String tipoLogin;
	private String subscriber;

	private String grupo;
	private String email;
	private String nome;
	private String sobrenome;

	
	public Usuario() {}

	public Usuario(Integer idUsuario, String login, String senha) {
		this.idUsuario = idUsuario;
		this.login = login;
		this.senha = senha;
	}
	
	/**
	 * Reads only the five profile keys, turning absent or null keys into ""; idUsuario, login,
	 * senha and tipoLogin stay null.
	 */
	public Usuario(JSONObject json) throws JSONException {

		this.subscriber = json.isNull("subscriber") 	?  "" : json.getString("subscriber");
		this.grupo 	= json.isNull("grupo") 	?  "" : json.getString("grupo");
		this.email 	= json.isNull("email") 	?  "" : json.getString("email");
		this.nome 	= json.isNull("nome") 	? "" : json.getString("nome");
		this.sobrenome = json.isNull("sobrenome") 	?  "" : json.getString("sobrenome");
		
		

	}

	/**
	 * JSONObject.put removes a key when its value is null, so any null argument leaves that key
	 * out of the payload.
	 */
	public static String MoviletoJSonArrayPin(String nome, String msisdn, String email, String periodicidade, String senha, String pin) throws JSONException {

		JSONArray jsonArray = new JSONArray();

		JSONObject jsonUsuario = new JSONObject()
		.put("nome", nome)
		.put("email", email)
		.put("msisdn", msisdn)
		.put("senha", senha)
		.put("pin", pin)
		.put("periodicidade", periodicidade);

		jsonArray.put(jsonUsuario);
		return jsonArray.toString();
	}

	/**
	 * Unlike the other builders, this one replaces null nome, email and senha with "" so those
	 * keys are always present. A null login falls back to email: with login null and email "x",
	 * both login and email become "x". If email is also null, the login key is dropped.
	 */
	public static String AssinaturaJSonArray(String nome, String login, String email, String senha) throws JSONException {

		JSONArray jsonArray = new JSONArray();

		JSONObject jsonUsuario = new JSONObject()
		.put("nome", (nome == null ? "" : nome))
		.put("email", (email == null ? "" : email))
		.put("login", (login == null ? email : login))
		.put("senha", (senha == null ? "" : senha));

		jsonArray.put(jsonUsuario);
		return jsonArray.toString();
	}

	public static String SolicitaPinJSonArray(String msisdn) throws JSONException {

		JSONArray jsonArray = new JSONArray();

		JSONObject jsonUsuario = new JSONObject()
		.put("msisdn", msisdn);

		jsonArray.put(jsonUsuario);
		return jsonArray.toString();
	}


	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}
	
	public String getTipoLogin() {
		return tipoLogin;
	}

	public void setTipoLogin(String tipoLogin) {
		this.tipoLogin = tipoLogin;
	}

	public String getSubscriber() {
		return subscriber;
	}

	public void setSubscriber(String subscriber) {
		this.subscriber = subscriber;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSobrenome() {
		return sobrenome;
	}

	public void setSobrenome(String sobrenome) {
		this.sobrenome = sobrenome;
	}

	public static String toJSonArray(Usuario usuario) throws JSONException {
		
		JSONArray jsonArray = new JSONArray();
		
		// The checks run left to right, so getLogin is called only on a non-null usuario, and an
		// empty login counts as a missing one.
		if(usuario == null || usuario.getLogin() == null ||usuario.getLogin().equalsIgnoreCase("")){
			
			// Without a logged-in user, fall back to the guest account
			JSONObject jsonUsuario = new JSONObject()
			.put("login", "acervo")
			.put("senha", "<DEMO_PASSWORD>")
			.put("tipologin", "acervo");

			jsonArray.put(jsonUsuario);
			
		}else{
			
			// A null senha or tipoLogin leaves its key out, because put drops null values.
			JSONObject jsonUsuario = new JSONObject()
			.put("login", usuario.getLogin())
			.put("senha", usuario.getSenha())
			.put("tipologin", usuario.getTipoLogin());

			jsonArray.put(jsonUsuario);
		}
		
		return jsonArray.toString();
	}

	public static String toJSonArrayOld(Usuario usuario) throws JSONException {
		
		JSONArray jsonArray = new JSONArray();

		JSONObject jsonUsuario = new JSONObject()
		.put("login", usuario.getLogin())
		.put("senha", usuario.getSenha())
		.put("tipologin", usuario.getTipoLogin());

		jsonArray.put(jsonUsuario);
		return jsonArray.toString();
	}
	
	/**
	 * Sends the same guest credentials as the fallback in toJSonArray, plus degustacao as the
	 * string "true" rather than a JSON boolean.
	 */
	public static String toJSonArrayDegustacao() throws JSONException {
		
		JSONArray jsonArray = new JSONArray();

		JSONObject jsonUsuario = new JSONObject()
		.put("login", "acervo")
		.put("senha", "<DEMO_PASSWORD>")
		.put("tipologin", "acervo")
		.put("degustacao", "true");
		
		

		jsonArray.put(jsonUsuario);
		return jsonArray.toString();
	}

	/**
	 * content_id is sent exactly as given, as a string.
	 */
	public static String toJSonArrayThumbs(Usuario usuario,String content_id) throws JSONException {
		
		JSONArray jsonArray = new JSONArray();

		JSONObject jsonUsuario = new JSONObject()
		.put("login", usuario.getLogin())
		.put("senha", usuario.getSenha())
		.put("tipologin", usuario.getTipoLogin())
		.put("content_id",content_id);

		jsonArray.put(jsonUsuario);
		return jsonArray.toString();
	}
	
	/**
	 * Sends only login and tipologin, with no senha.
	 */
	public static String toJSonArray(String login, String tipoLogin) throws JSONException {
		
		JSONArray jsonArray = new JSONArray();

		JSONObject jsonUsuario = new JSONObject()
		.put("login", login)
		.put("tipologin", tipoLogin);

		jsonArray.put(jsonUsuario);
		return jsonArray.toString();
	}
	
	public static String toJSonArray(Usuario usuario, String termo) throws JSONException {
		
		JSONArray jsonArray = new JSONArray();

		JSONObject jsonUsuario = new JSONObject()
		.put("login", usuario.getLogin())
		.put("senha", usuario.getSenha())
		.put("tipologin", usuario.getTipoLogin())
		.put("termo", termo);

		jsonArray.put(jsonUsuario);
		return jsonArray.toString();
	}

	/**
	 * Sends the same fields as the termo overload, plus tipo.
	 */
	public static String toJSonArray(Usuario usuario, String termo, String tipo) throws JSONException {
		
		JSONArray jsonArray = new JSONArray();

		JSONObject jsonUsuario = new JSONObject()
		.put("login", usuario.getLogin())
		.put("senha", usuario.getSenha())
		.put("tipologin", usuario.getTipoLogin())
		.put("termo", termo)
		.put("tipo", tipo);

		jsonArray.put(jsonUsuario);
		return jsonArray.toString();
	}

	/**
	 * Builds the same payload as MoviletoJSonArrayPin, minus senha and pin.
	 */
	public static String MoviletoJSonArray(String nome, String msisdn, String email, String periodicidade) throws JSONException {
		
		JSONArray jsonArray = new JSONArray();

		JSONObject jsonUsuario = new JSONObject()
		.put("nome", nome)
		.put("email", email)
		.put("msisdn", msisdn)
		.put("periodicidade", periodicidade);

		jsonArray.put(jsonUsuario);
		return jsonArray.toString();
	}

	//AlterarSenha
	public static String AlterarSenhatoJSonArray(Usuario usuario, String novaSenha) throws JSONException {
		
		JSONArray jsonArray = new JSONArray();

		JSONObject jsonUsuario = new JSONObject()
		.put("login", usuario.getLogin())
		.put("senha", usuario.getSenha())
		.put("tipologin", usuario.getTipoLogin())
		.put("novasenha", novaSenha);

		jsonArray.put(jsonUsuario);
		return jsonArray.toString();
	}

	/**
	 * Updates an existing instance in place, using the same keys and defaults as the JSONObject
	 * constructor and leaving its credentials unchanged.
	 */
	public void fromJsonObject(JSONObject json) throws JSONException {
				
		this.setSubscriber(json.isNull("subscriber") 	?  "" : json.getString("subscriber"));
		this.setGrupo(json.isNull("grupo") 	?  "" : json.getString("grupo"));
		this.setEmail(json.isNull("email") 	?  "" : json.getString("email"));
		this.setNome(json.isNull("nome") 	?  "" : json.getString("nome"));
		this.setSobrenome(json.isNull("sobrenome") 	?  "" : json.getString("sobrenome"));		

		
	}

	
	
}
