// Stand-in for the app's backend, which can't be had here: the data set (loaded from
// backend/dados.json on the classpath) and the state that the stand-in keeps while it runs
// (passwords, shelves, news preferences, PINs, subscriptions), plus the JSON shapes the app reads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Dados {

	final JsonObject raiz;
	final JsonObject config;
	/** Base address of this server, e.g. http://127.0.0.1:18089 (no trailing slash). */
	final String base;

	/** Users by login in lower case. Passwords change here. */
	final Map<String, JsonObject> usuarios = new LinkedHashMap<String, JsonObject>();
	final Map<Integer, JsonObject> titulos = new LinkedHashMap<Integer, JsonObject>();
	/** Every edition by id; each carries "tituloId" and "ordem" (0 = oldest) added at load. */
	final Map<Integer, JsonObject> edicoes = new LinkedHashMap<Integer, JsonObject>();
	/** Shelf (edition ids) by login in lower case. */
	final Map<String, Set<Integer>> estantes = new HashMap<String, Set<Integer>>();
	/** News preferences by login in lower case: keys agencias, paises, editoriais, idiomas. */
	final Map<String, Map<String, Set<Integer>>> preferencias = new HashMap<String, Map<String, Set<Integer>>>();
	/** PIN issued by URL_SEND_PIN, by msisdn. */
	final Map<String, String> pins = new HashMap<String, String>();
	/** Every subscription recorded. */
	final List<JsonObject> assinaturas = new ArrayList<JsonObject>();

	static final String[] GRUPOS_PREFS = { "agencias", "paises", "editoriais", "idiomas" };

	Dados(String base) {
		this.base = base;
		this.raiz = carregar();
		this.config = raiz.getAsJsonObject("config");
		for (JsonElement e : raiz.getAsJsonArray("usuarios")) {
			JsonObject u = e.getAsJsonObject();
			usuarios.put(chave(texto(u, "login")), u);
		}
		for (JsonElement e : raiz.getAsJsonArray("titulos")) {
			JsonObject t = e.getAsJsonObject();
			titulos.put(t.get("id").getAsInt(), t);
			int ordem = 0;
			for (JsonElement ee : t.getAsJsonArray("edicoes")) {
				JsonObject ed = ee.getAsJsonObject();
				ed.addProperty("tituloId", t.get("id").getAsInt());
				ed.addProperty("ordem", ordem++);
				edicoes.put(ed.get("id").getAsInt(), ed);
			}
		}
		for (Map.Entry<String, JsonElement> e : raiz.getAsJsonObject("estantes").entrySet()) {
			Set<Integer> ids = new LinkedHashSet<Integer>();
			for (JsonElement id : e.getValue().getAsJsonArray())
				ids.add(id.getAsInt());
			estantes.put(chave(e.getKey()), ids);
		}
		for (Map.Entry<String, JsonElement> e : raiz.getAsJsonObject("preferencias").entrySet()) {
			Map<String, Set<Integer>> p = new HashMap<String, Set<Integer>>();
			for (String g : GRUPOS_PREFS) {
				Set<Integer> ids = new LinkedHashSet<Integer>();
				for (JsonElement id : e.getValue().getAsJsonObject().getAsJsonArray(g))
					ids.add(id.getAsInt());
				p.put(g, ids);
			}
			preferencias.put(chave(e.getKey()), p);
		}
	}

	private static JsonObject carregar() {
		InputStream in = Dados.class.getResourceAsStream("/backend/dados.json");
		if (in == null)
			throw new IllegalStateException("backend/dados.json not on the classpath");
		try {
			Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
			try {
				return JsonParser.parseReader(r).getAsJsonObject();
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- helpers

	static String chave(String login) {
		return login == null ? "" : login.trim().toLowerCase();
	}

	/** A member as text: "" when missing or null; numbers and booleans as their text. */
	static String texto(JsonObject o, String nome) {
		if (o == null || !o.has(nome) || o.get(nome).isJsonNull())
			return "";
		JsonElement e = o.get(nome);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static String digitos(String s) {
		return s == null ? "" : s.replaceAll("\\D+", "");
	}

	/** Lower case without accents, for searching. */
	static String normalizar(String s) {
		String n = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD);
		return n.replaceAll("\\p{M}+", "").toLowerCase();
	}

	String absoluto(String caminho) {
		return caminho != null && caminho.startsWith("/") ? base + caminho : (caminho == null ? "" : caminho);
	}

	JsonArray lista(String nome) {
		return raiz.getAsJsonArray(nome);
	}

	JsonObject porId(String lista, int id) {
		for (JsonElement e : lista(lista)) {
			if (e.getAsJsonObject().get("id").getAsInt() == id)
				return e.getAsJsonObject();
		}
		return null;
	}

	String nomePorId(String lista, int id) {
		JsonObject o = porId(lista, id);
		return o == null ? "" : texto(o, "name");
	}

	// ---------------------------------------------------------------- users

	/**
	 * The user that the credentials of a "dados" object name, or null when they are wrong. A missing
	 * login is the guest (the app sends the guest when nobody is logged in). The guest is accepted
	 * with any password; the others need their password and, when sent, their login type.
	 */
	synchronized JsonObject autenticar(JsonObject d) {
		String login = texto(d, "login");
		if (login.trim().isEmpty())
			return convidado();
		JsonObject u = usuarios.get(chave(login));
		if (u == null)
			return null;
		if (ehConvidado(u))
			return u;
		String tipo = texto(d, "tipologin");
		if (!texto(u, "senha").equals(texto(d, "senha")))
			return null;
		if (!tipo.isEmpty() && !tipo.equalsIgnoreCase(texto(u, "tipologin")))
			return null;
		return u;
	}

	JsonObject convidado() {
		for (JsonObject u : usuarios.values()) {
			if (ehConvidado(u))
				return u;
		}
		throw new IllegalStateException("no guest user in the data set");
	}

	static boolean ehConvidado(JsonObject u) {
		return u.has("qualquerSenha") && u.get("qualquerSenha").getAsBoolean();
	}

	synchronized String novoSubscriber() {
		long max = 0;
		for (JsonObject u : usuarios.values()) {
			try {
				max = Math.max(max, Long.parseLong(texto(u, "subscriber")));
			} catch (NumberFormatException ignored) {
			}
		}
		return String.valueOf(max + 1);
	}

	/** Adds a user; login, senha and tipologin as given. */
	synchronized JsonObject criarUsuario(String login, String senha, String tipo, String nomeCompleto, String email, String grupo) {
		String nome = nomeCompleto.trim();
		String sobrenome = "";
		int espaco = nome.indexOf(' ');
		if (espaco > 0) {
			sobrenome = nome.substring(espaco + 1).trim();
			nome = nome.substring(0, espaco);
		}
		JsonObject u = new JsonObject();
		u.addProperty("login", login);
		u.addProperty("senha", senha);
		u.addProperty("tipologin", tipo);
		u.addProperty("subscriber", novoSubscriber());
		u.addProperty("grupo", grupo);
		u.addProperty("email", email);
		u.addProperty("nome", nome);
		u.addProperty("sobrenome", sobrenome);
		usuarios.put(chave(login), u);
		return u;
	}

	synchronized boolean emailCadastrado(String email) {
		String e = chave(email);
		for (JsonObject u : usuarios.values()) {
			if (chave(texto(u, "email")).equals(e) || chave(texto(u, "login")).equals(e))
				return true;
		}
		for (JsonObject a : assinaturas) {
			if (chave(texto(a, "email")).equals(e) && "AT".equals(texto(a, "status")))
				return true;
		}
		return false;
	}

	static JsonObject perfil(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("subscriber", texto(u, "subscriber"));
		o.addProperty("grupo", texto(u, "grupo"));
		o.addProperty("email", texto(u, "email"));
		o.addProperty("nome", texto(u, "nome"));
		o.addProperty("sobrenome", texto(u, "sobrenome"));
		return o;
	}

	// ---------------------------------------------------------------- titles and editions

	JsonObject tituloDe(JsonObject edicao) {
		return titulos.get(edicao.get("tituloId").getAsInt());
	}

	/** Editions of a title, newest first. */
	List<JsonObject> edicoesDe(JsonObject titulo) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : titulo.getAsJsonArray("edicoes"))
			l.add(e.getAsJsonObject());
		ordenarRecentes(l);
		return l;
	}

	static void ordenarRecentes(List<JsonObject> l) {
		Collections.sort(l, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return texto(b, "data").compareTo(texto(a, "data"));
			}
		});
	}

	/** Category name of a magazine or region name of a newspaper. */
	String categoriaDe(JsonObject titulo) {
		if ("jornal".equals(texto(titulo, "tipo")))
			return nomePorId("regioes", titulo.get("regiao").getAsInt());
		return nomePorId("categorias", titulo.get("categoria").getAsInt());
	}

	static String dataBr(String iso) {
		String[] p = iso.split("-");
		return p.length == 3 ? p[2] + "/" + p[1] + "/" + p[0] : iso;
	}

	static String textoEdicao(JsonObject ed) {
		return "Edição " + texto(ed, "numero") + " - " + dataBr(texto(ed, "data"));
	}

	static boolean ehDegustacao(JsonObject ed) {
		return ed.has("degustacao") && ed.get("degustacao").getAsBoolean();
	}

	/** An edition as the app's Thumb/Revista shape: id and content_id are the edition id. */
	synchronized JsonObject edicaoJson(JsonObject ed, JsonObject usuario) {
		JsonObject t = tituloDe(ed);
		int id = ed.get("id").getAsInt();
		String capa = base + "/img/capa/" + id + ".png";
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("title", texto(ed, "manchete"));
		o.addProperty("edition", textoEdicao(ed));
		o.addProperty("thumbnail", capa);
		o.addProperty("capa", capa);
		o.addProperty("description", texto(t, "descricao") + " Nesta edição: " + texto(ed, "manchete") + ".");
		o.addProperty("name", texto(t, "nome"));
		o.addProperty("category", categoriaDe(t));
		o.addProperty("type", "jornal".equals(texto(t, "tipo")) ? "J" : "R");
		o.addProperty("content_id", id);
		Set<Integer> estante = usuario == null ? null : estantes.get(chave(texto(usuario, "login")));
		o.addProperty("estante", estante != null && estante.contains(id));
		return o;
	}

	/** A title as the Revista shape of the title lists: id is the title, content_id its latest edition. */
	JsonObject tituloJson(JsonObject titulo, JsonObject usuario) {
		JsonObject o = edicaoJson(edicoesDe(titulo).get(0), usuario);
		o.addProperty("id", titulo.get("id").getAsInt());
		return o;
	}

	// ---------------------------------------------------------------- news

	synchronized Map<String, Set<Integer>> prefsDe(JsonObject usuario) {
		return preferencias.get(chave(texto(usuario, "login")));
	}

	synchronized void salvarPrefs(JsonObject usuario, Map<String, Set<Integer>> p) {
		preferencias.put(chave(texto(usuario, "login")), p);
	}

	JsonObject configuracaoJson(String pastaIcone, JsonObject item, Set<Integer> marcados) {
		int id = item.get("id").getAsInt();
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", texto(item, "name"));
		o.addProperty("check", marcados != null && marcados.contains(id));
		o.addProperty("icon", base + "/img/" + pastaIcone + "/" + id + ".png");
		return o;
	}

	JsonObject noticiaJson(JsonObject n) {
		int id = n.get("id").getAsInt();
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("title", texto(n, "titulo"));
		o.addProperty("thumbnail", base + "/img/noticia/" + id + ".png");
		o.addProperty("category", nomePorId("editoriais", n.get("editorial").getAsInt()));
		o.addProperty("agency", nomePorId("agencias", n.get("agencia").getAsInt()));
		o.addProperty("resume", texto(n, "resumo"));
		o.addProperty("created", texto(n, "criado"));
		return o;
	}

	/** "dd/MM/yyyy HH:mm" as a sortable "yyyyMMddHHmm". */
	static String chaveData(String criado) {
		String d = digitos(criado);
		return d.length() >= 12 ? d.substring(4, 8) + d.substring(2, 4) + d.substring(0, 2) + d.substring(8) : d;
	}
}
