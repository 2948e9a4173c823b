// Stand-in for the app's backend, which can't be had here: every endpoint the app's URL_* strings
// name, each computing its answer from the data set (Dados) and the request's "dados" payload.
// JSON answers are HTTP 200 with {success (boolean), msg, result, timeoffline, expiration, ...};
// business errors are success:false with a msg.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

class Rotas {

	/** One HTTP answer. */
	static class Resposta {
		final int status;
		final String tipo;
		final byte[] corpo;

		Resposta(int status, String tipo, byte[] corpo) {
			this.status = status;
			this.tipo = tipo;
			this.corpo = corpo;
		}
	}

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final String MSG_LOGIN = "Login ou senha incorretos.";

	private final Dados dados;
	private final Random aleatorio = new Random();

	Rotas(Dados dados) {
		this.dados = dados;
	}

	/**
	 * Routes one request. caminho is the decoded path; dadosTexto the "dados" form field (a JSON
	 * array of one object) or null.
	 */
	Resposta atender(String metodo, String caminho, String dadosTexto) {
		JsonObject d = primeiroObjeto(dadosTexto);
		String s;
		if (caminho.equals("/api/login/tipos")) return tiposLogin();
		if (caminho.equals("/api/login")) return login(d);
		if (caminho.equals("/api/login/esqueci-senha")) return esqueciSenha(d);
		if (caminho.equals("/api/login/alterar-senha")) return alterarSenha(d);
		if (caminho.equals("/api/revistas/categorias")) return categorias(d, "categorias", "Category");
		if (caminho.equals("/api/jornais/regioes")) return categorias(d, "regioes", "Region");
		if ((s = sufixo(caminho, "/api/revistas/titulos/")) != null) return titulos(d, "revista", s);
		if ((s = sufixo(caminho, "/api/jornais/titulos/")) != null) return titulos(d, "jornal", s);
		if ((s = sufixo(caminho, "/api/conteudos/")) != null) return conteudos(d, s);
		if (caminho.equals("/api/busca")) return busca(d);
		if ((s = sufixo(caminho, "/api/estante/listar/")) != null) return estante(d);
		if (caminho.equals("/api/estante/adicionar")) return alterarEstante(d, true);
		if (caminho.equals("/api/estante/remover")) return alterarEstante(d, false);
		if (caminho.equals("/api/noticias/preferencias")) return listarPrefs(d);
		if (caminho.equals("/api/noticias/preferencias/salvar")) return salvarPrefs(d);
		if (caminho.equals("/api/noticias/editoriais")) return editoriais(d);
		if ((s = sufixo(caminho, "/api/noticias/lista/")) != null) return noticias(d, s);
		if ((s = sufixo(caminho, "/api/noticias/artigo/")) != null) return artigo(d, s);
		if (caminho.equals("/api/termos")) return termos();
		if (caminho.equals("/api/publicidade")) return publicidade();
		if (caminho.equals("/api/assinatura/planos")) return planos();
		if (caminho.equals("/api/assinatura/operadora")) return assinarOperadora(d);
		if (caminho.equals("/api/assinatura/pin")) return enviarPin(d);
		if ((s = sufixo(caminho, "/api/assinatura/plano/")) != null) return assinarPlano(d, s);
		if (caminho.equals("/api/assinatura/verificar-email")) return verificarEmail(d);
		if (caminho.equals("/api/assinatura/googleplay/mensal")) return assinarGoogle(d, "mensal");
		if (caminho.equals("/api/assinatura/googleplay/anual")) return assinarGoogle(d, "anual");
		if ((s = sufixo(caminho, "/api/degustacao/operadora/")) != null) return verificarOperadora(s);
		if ((s = sufixo(caminho, "/api/download/")) != null) return download(d, s);
		if ((s = sufixo(caminho, "/img/")) != null) return imagem(s);
		if ((s = sufixo(caminho, "/paginas/")) != null) return pagina(s);
		if ((s = sufixo(caminho, "/audio/")) != null) return audio(s);
		return erroHttp(404, "Recurso não encontrado: " + caminho);
	}

	/** What follows prefixo ("" for the bare resource), or null when the path is another resource. */
	private static String sufixo(String caminho, String prefixo) {
		if (caminho.startsWith(prefixo))
			return caminho.substring(prefixo.length());
		if (caminho.equals(prefixo.substring(0, prefixo.length() - 1)))
			return "";
		return null;
	}

	private static JsonObject primeiroObjeto(String texto) {
		if (texto == null || texto.trim().isEmpty())
			return null;
		try {
			JsonElement e = JsonParser.parseString(texto);
			if (e.isJsonArray() && e.getAsJsonArray().size() > 0 && e.getAsJsonArray().get(0).isJsonObject())
				return e.getAsJsonArray().get(0).getAsJsonObject();
			if (e.isJsonObject())
				return e.getAsJsonObject();
		} catch (RuntimeException ignored) {
		}
		return null;
	}

	// ---------------------------------------------------------------- answers

	private JsonObject resposta(boolean sucesso, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", sucesso);
		o.addProperty("msg", msg);
		o.addProperty("timeoffline", dados.config.get("timeoffline").getAsLong());
		o.addProperty("expiration", dados.config.get("expiration").getAsLong());
		return o;
	}

	private JsonObject sucesso(JsonElement result) {
		JsonObject o = resposta(true, "");
		if (result != null)
			o.add("result", result);
		return o;
	}

	private Resposta json(JsonObject o) {
		return new Resposta(200, "application/json; charset=utf-8", ascii(o).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The JSON text with every non-ASCII character as a JSON unicode escape, so the answer reads
	 * the same whatever charset the client decodes it with (RestClient uses the platform default).
	 */
	private static String ascii(JsonObject o) {
		String s = o.toString();
		StringBuilder b = new StringBuilder(s.length() + 64);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x80)
				b.append(c);
			else
				b.append(String.format(java.util.Locale.ROOT, "\\u%04x", (int) c));
		}
		return b.toString();
	}

	private Resposta ok(JsonElement result) {
		return json(sucesso(result));
	}

	private Resposta falha(String msg) {
		return json(resposta(false, msg));
	}

	private Resposta erroHttp(int status, String msg) {
		return new Resposta(status, "application/json; charset=utf-8",
				ascii(resposta(false, msg)).getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- login

	private Resposta tiposLogin() {
		return ok(dados.lista("tiposLogin"));
	}

	private Resposta login(JsonObject d) {
		if (d == null)
			return falha("Informe o login e a senha.");
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return falha(MSG_LOGIN);
		return ok(Dados.perfil(u));
	}

	private Resposta esqueciSenha(JsonObject d) {
		String login = Dados.texto(d, "login");
		String tipo = Dados.texto(d, "tipologin");
		if (login.trim().isEmpty())
			return falha("Informe o login.");
		JsonObject u;
		synchronized (dados) {
			u = dados.usuarios.get(Dados.chave(login));
		}
		if (u == null || Dados.ehConvidado(u) || (!tipo.isEmpty() && !tipo.equalsIgnoreCase(Dados.texto(u, "tipologin"))))
			return falha("Login não encontrado. Verifique o login informado.");
		return json(resposta(true, "As instruções para criar uma nova senha foram enviadas para "
				+ mascararEmail(Dados.texto(u, "email")) + "."));
	}

	private static String mascararEmail(String email) {
		int arroba = email.indexOf('@');
		if (arroba <= 1)
			return email;
		return email.charAt(0) + "***" + email.substring(arroba);
	}

	private Resposta alterarSenha(JsonObject d) {
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return falha(MSG_LOGIN);
		if (Dados.ehConvidado(u))
			return falha("Entre com a sua conta para alterar a senha.");
		String nova = Dados.texto(d, "novasenha");
		if (nova.length() < 4 || nova.length() > 10)
			return falha("A nova senha deve ter de 4 a 10 caracteres.");
		synchronized (dados) {
			u.addProperty("senha", nova);
		}
		return json(resposta(true, "Senha alterada com sucesso."));
	}

	// ---------------------------------------------------------------- titles and editions

	private Resposta categorias(JsonObject d, String lista, String envelope) {
		if (dados.autenticar(d) == null)
			return falha(MSG_LOGIN);
		JsonArray r = new JsonArray();
		for (JsonElement e : dados.lista(lista)) {
			JsonObject c = new JsonObject();
			c.addProperty("id", e.getAsJsonObject().get("id").getAsInt());
			c.addProperty("name", Dados.texto(e.getAsJsonObject(), "name"));
			JsonObject o = new JsonObject();
			o.add(envelope, c);
			r.add(o);
		}
		return ok(r);
	}

	/** Titles of a type (the latest edition of each), of one category or region when an id follows. */
	private Resposta titulos(JsonObject d, String tipo, String sufixo) {
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return falha(MSG_LOGIN);
		Integer filtro = null;
		if (!sufixo.isEmpty()) {
			filtro = inteiro(sufixo);
			if (filtro == null)
				return falha("Categoria inválida.");
		}
		String campo = "jornal".equals(tipo) ? "regiao" : "categoria";
		JsonArray r = new JsonArray();
		for (JsonObject t : dados.titulos.values()) {
			if (!tipo.equals(Dados.texto(t, "tipo")))
				continue;
			if (filtro != null && t.get(campo).getAsInt() != filtro)
				continue;
			r.add(dados.tituloJson(t, u));
		}
		if (r.size() == 0)
			return falha("jornal".equals(tipo) ? "Não foram encontrados jornais desta região."
					: "Não foram encontradas revistas desta categoria.");
		return ok(r);
	}

	/**
	 * LIST_CONTEUDOS: with a title id, its editions; without one, the demo editions (payload with
	 * degustacao "true") or the editions whose ids come comma-joined in content_id.
	 */
	private Resposta conteudos(JsonObject d, String sufixo) {
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return falha(MSG_LOGIN);
		JsonArray r = new JsonArray();
		if (!sufixo.isEmpty()) {
			Integer id = inteiro(sufixo);
			JsonObject t = id == null ? null : dados.titulos.get(id);
			if (t == null)
				return falha("Título não encontrado.");
			for (JsonObject ed : dados.edicoesDe(t))
				r.add(dados.edicaoJson(ed, u));
			if (r.size() == 0)
				return falha("Não foram encontradas edições deste título.");
			return ok(r);
		}
		if ("true".equalsIgnoreCase(Dados.texto(d, "degustacao"))) {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject ed : dados.edicoes.values()) {
				if (Dados.ehDegustacao(ed))
					l.add(ed);
			}
			Dados.ordenarRecentes(l);
			for (JsonObject ed : l)
				r.add(dados.edicaoJson(ed, u));
			return ok(r);
		}
		if (d != null && d.has("content_id")) {
			for (String p : Dados.texto(d, "content_id").split(",")) {
				Integer id = inteiro(p.trim());
				JsonObject ed = id == null ? null : dados.edicoes.get(id);
				if (ed != null)
					r.add(dados.edicaoJson(ed, u));
			}
			return ok(r);
		}
		return falha("Informe o título ou os conteúdos.");
	}

	/** Editions whose title name, headline, description or category holds the term; tipo R or J narrows. */
	private Resposta busca(JsonObject d) {
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return falha(MSG_LOGIN);
		String termo = Dados.normalizar(Dados.texto(d, "termo")).trim();
		if (termo.isEmpty())
			return falha("Informe o termo da busca.");
		String tipo = Dados.texto(d, "tipo").trim().toUpperCase();
		List<JsonObject> achadas = new ArrayList<JsonObject>();
		for (JsonObject ed : dados.edicoes.values()) {
			JsonObject t = dados.tituloDe(ed);
			if (tipo.equals("R") && !"revista".equals(Dados.texto(t, "tipo")))
				continue;
			if (tipo.equals("J") && !"jornal".equals(Dados.texto(t, "tipo")))
				continue;
			String alvo = Dados.normalizar(Dados.texto(t, "nome") + " " + Dados.texto(ed, "manchete") + " "
					+ Dados.texto(t, "descricao") + " " + dados.categoriaDe(t));
			if (alvo.contains(termo))
				achadas.add(ed);
		}
		Dados.ordenarRecentes(achadas);
		int porPagina = dados.config.get("porPagina").getAsInt();
		JsonArray titulos = new JsonArray();
		for (int i = 0; i < achadas.size() && i < porPagina; i++)
			titulos.add(dados.edicaoJson(achadas.get(i), u));
		JsonObject r = new JsonObject();
		r.add("titulos", titulos);
		r.addProperty("registros", achadas.size());
		r.addProperty("paginas", (achadas.size() + porPagina - 1) / porPagina);
		if (achadas.isEmpty())
			return falha("Não foram encontrados resultados para \"" + Dados.texto(d, "termo") + "\".");
		return ok(r);
	}

	// ---------------------------------------------------------------- shelf

	/** The shelf of the user the credentials name (a user id or "null" after the URL is ignored). */
	private Resposta estante(JsonObject d) {
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return falha(MSG_LOGIN);
		List<JsonObject> l = new ArrayList<JsonObject>();
		synchronized (dados) {
			Set<Integer> ids = dados.estantes.get(Dados.chave(Dados.texto(u, "login")));
			if (ids != null) {
				for (Integer id : ids) {
					if (dados.edicoes.containsKey(id))
						l.add(dados.edicoes.get(id));
				}
			}
		}
		if (l.isEmpty())
			return falha("Não foram encontrados conteúdos na sua estante.");
		JsonArray r = new JsonArray();
		for (JsonObject ed : l)
			r.add(dados.edicaoJson(ed, u));
		return ok(r);
	}

	private Resposta alterarEstante(JsonObject d, boolean adicionar) {
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return falha(MSG_LOGIN);
		if (Dados.ehConvidado(u))
			return falha("Entre com a sua conta para usar a estante.");
		Integer id = inteiro(Dados.texto(d, "content_id"));
		if (id == null)
			return falha("Conteúdo inválido.");
		if (!dados.edicoes.containsKey(id))
			return falha("Conteúdo não encontrado.");
		synchronized (dados) {
			String chave = Dados.chave(Dados.texto(u, "login"));
			Set<Integer> ids = dados.estantes.get(chave);
			if (ids == null) {
				ids = new LinkedHashSet<Integer>();
				dados.estantes.put(chave, ids);
			}
			if (adicionar) {
				ids.add(id);
				return json(resposta(true, "Edição adicionada à sua estante."));
			}
			if (!ids.remove(id))
				return falha("Esta edição não está na sua estante.");
			return json(resposta(true, "Edição removida da sua estante."));
		}
	}

	// ---------------------------------------------------------------- news

	private static final String[][] LISTAS_PREFS = { { "agencias", "agencias", "agencia" },
			{ "paises", "paises", "pais" }, { "editoriais", "editoriais", "editorial" }, { "idiomas", "idiomas", "idioma" } };

	private Resposta listarPrefs(JsonObject d) {
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return falha(MSG_LOGIN);
		Map<String, Set<Integer>> p = dados.prefsDe(u);
		JsonObject r = new JsonObject();
		for (String[] l : LISTAS_PREFS) {
			JsonArray a = new JsonArray();
			for (JsonElement e : dados.lista(l[1]))
				a.add(dados.configuracaoJson(l[2], e.getAsJsonObject(), p == null ? null : p.get(l[0])));
			r.add(l[0], a);
		}
		return ok(r);
	}

	private Resposta salvarPrefs(JsonObject d) {
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return falha(MSG_LOGIN);
		Map<String, Set<Integer>> p = new HashMap<String, Set<Integer>>();
		for (String[] l : LISTAS_PREFS) {
			Set<Integer> ids = new LinkedHashSet<Integer>();
			for (String parte : Dados.texto(d, l[0]).split(",")) {
				if (parte.trim().isEmpty())
					continue;
				Integer id = inteiro(parte.trim());
				if (id == null || dados.porId(l[1], id) == null)
					return falha("Preferência inválida: " + parte.trim() + ".");
				ids.add(id);
			}
			if (ids.isEmpty())
				return falha("Escolha ao menos um país, uma agência, uma editoria e um idioma.");
			p.put(l[0], ids);
		}
		if (p.get("paises").size() > 5)
			return falha("Escolha no máximo 5 países.");
		dados.salvarPrefs(u, p);
		return json(resposta(true, "Preferências salvas."));
	}

	/** configured:false until the user has saved preferences; then one entry per agency and country chosen. */
	private Resposta editoriais(JsonObject d) {
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return falha(MSG_LOGIN);
		Map<String, Set<Integer>> p = dados.prefsDe(u);
		if (p == null) {
			JsonObject o = sucesso(new JsonArray());
			o.addProperty("configured", false);
			o.addProperty("msg", "Escolha as suas preferências de notícias.");
			return json(o);
		}
		JsonArray r = new JsonArray();
		for (JsonElement ea : dados.lista("agencias")) {
			JsonObject a = ea.getAsJsonObject();
			int idAgencia = a.get("id").getAsInt();
			if (!p.get("agencias").contains(idAgencia) || !p.get("idiomas").contains(a.get("idioma").getAsInt()))
				continue;
			for (JsonElement ep : dados.lista("paises")) {
				int idPais = ep.getAsJsonObject().get("id").getAsInt();
				if (!p.get("paises").contains(idPais) || noticiasDe(idAgencia, idPais, p).isEmpty())
					continue;
				JsonObject o = new JsonObject();
				o.addProperty("newsagencie_id", idAgencia);
				o.addProperty("country_id", idPais);
				o.addProperty("thumbnail", dados.base + "/img/agencia/" + idAgencia + ".png");
				o.addProperty("agency", Dados.texto(a, "name"));
				o.addProperty("pais", Dados.texto(ep.getAsJsonObject(), "name"));
				r.add(o);
			}
		}
		JsonObject o;
		if (r.size() == 0)
			o = resposta(false, "Não foram encontrados editoriais para as suas preferências.");
		else
			o = sucesso(r);
		o.addProperty("configured", true);
		return json(o);
	}

	/** News of an agency and country in the user's editorials, newest first. */
	private List<JsonObject> noticiasDe(int agencia, int pais, Map<String, Set<Integer>> p) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : dados.lista("noticias")) {
			JsonObject n = e.getAsJsonObject();
			if (n.get("agencia").getAsInt() == agencia && n.get("pais").getAsInt() == pais
					&& p.get("editoriais").contains(n.get("editorial").getAsInt()))
				l.add(n);
		}
		Collections.sort(l, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Dados.chaveData(Dados.texto(b, "criado")).compareTo(Dados.chaveData(Dados.texto(a, "criado")));
			}
		});
		return l;
	}

	/** LISTAR_NOTICIAS + idPais + "/" + idAgencia. */
	private Resposta noticias(JsonObject d, String sufixo) {
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return falha(MSG_LOGIN);
		Map<String, Set<Integer>> p = dados.prefsDe(u);
		if (p == null) {
			JsonObject o = sucesso(new JsonArray());
			o.addProperty("configured", false);
			o.add("listcat", new JsonArray());
			o.addProperty("msg", "Escolha as suas preferências de notícias.");
			return json(o);
		}
		String[] partes = sufixo.split("/");
		Integer pais = partes.length == 2 ? inteiro(partes[0]) : null;
		Integer agencia = partes.length == 2 ? inteiro(partes[1]) : null;
		if (pais == null || agencia == null) {
			JsonObject o = resposta(false, "Informe o país e a agência.");
			o.addProperty("configured", true);
			return json(o);
		}
		List<JsonObject> l = noticiasDe(agencia, pais, p);
		if (l.isEmpty()) {
			JsonObject o = resposta(false, "Não foram encontradas notícias desta agência.");
			o.addProperty("configured", true);
			return json(o);
		}
		JsonArray r = new JsonArray();
		Set<String> cats = new LinkedHashSet<String>();
		for (JsonObject n : l) {
			JsonObject nj = dados.noticiaJson(n);
			cats.add(Dados.texto(nj, "category"));
			r.add(nj);
		}
		r.get(0).getAsJsonObject().addProperty("quicklook",
				dados.base + "/img/destaque/" + l.get(0).get("id").getAsInt() + ".png");
		JsonArray listcat = new JsonArray();
		for (String c : cats)
			listcat.add(c);
		JsonObject o = sucesso(r);
		o.addProperty("configured", true);
		o.add("listcat", listcat);
		return json(o);
	}

	/** BUSCA_NOTICIAS + id: the article as an HTML string. */
	private Resposta artigo(JsonObject d, String sufixo) {
		if (dados.autenticar(d) == null)
			return falha(MSG_LOGIN);
		Integer id = inteiro(sufixo);
		JsonObject n = id == null ? null : dados.porId("noticias", id);
		if (n == null)
			return falha("Notícia não encontrada.");
		List<String> paragrafos = new ArrayList<String>();
		paragrafos.add(Dados.texto(n, "resumo"));
		for (JsonElement e : n.getAsJsonArray("texto"))
			paragrafos.add(e.getAsString());
		String sub = dados.nomePorId("agencias", n.get("agencia").getAsInt()) + " - "
				+ dados.nomePorId("paises", n.get("pais").getAsInt()) + " - "
				+ dados.nomePorId("editoriais", n.get("editorial").getAsInt()) + " - " + Dados.texto(n, "criado");
		String html = Arquivos.html(Dados.texto(n, "titulo"), sub, dados.base + "/img/destaque/" + id + ".png", paragrafos);
		return ok(new com.google.gson.JsonPrimitive(html));
	}

	private String paginaHtml(JsonObject p) {
		List<String> paragrafos = new ArrayList<String>();
		for (JsonElement e : p.getAsJsonArray("paragrafos"))
			paragrafos.add(e.getAsString());
		return Arquivos.html(Dados.texto(p, "titulo"), "", "", paragrafos);
	}

	private Resposta termos() {
		JsonObject r = new JsonObject();
		r.addProperty("html", paginaHtml(dados.raiz.getAsJsonObject("termos")));
		return ok(r);
	}

	// ---------------------------------------------------------------- ads and plans

	private Resposta publicidade() {
		JsonArray r = new JsonArray();
		int i = 1;
		for (JsonElement e : dados.lista("publicidades")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			p.addProperty("image", dados.base + "/img/publicidade/" + i++ + ".png");
			p.addProperty("urlservice", dados.absoluto(Dados.texto(p, "urlservice")));
			r.add(p);
		}
		return ok(r);
	}

	private Resposta planos() {
		JsonArray r = new JsonArray();
		for (JsonElement e : dados.lista("planos")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			p.addProperty("url", dados.absoluto(Dados.texto(p, "url")));
			p.addProperty("url_termos", dados.absoluto(Dados.texto(p, "url_termos")));
			r.add(p);
		}
		return ok(r);
	}

	private JsonObject plano(String chave, String valor) {
		for (JsonElement e : dados.lista("planos")) {
			if (Dados.texto(e.getAsJsonObject(), chave).equalsIgnoreCase(valor))
				return e.getAsJsonObject();
		}
		return null;
	}

	private static boolean telefoneValido(String msisdn) {
		return msisdn.length() == 10 || msisdn.length() == 11;
	}

	private JsonObject registrar(String canal, String plano, String nome, String email, String msisdn, String extra) {
		JsonObject a = new JsonObject();
		a.addProperty("canal", canal);
		a.addProperty("plano", plano);
		a.addProperty("nome", nome);
		a.addProperty("email", email);
		a.addProperty("msisdn", msisdn);
		a.addProperty("pedido", extra);
		a.addProperty("status", "AT");
		a.addProperty("criado", System.currentTimeMillis());
		synchronized (dados) {
			dados.assinaturas.add(a);
		}
		return a;
	}

	/** ASSINAR_MOVILE: a carrier subscription of a "telefone" plan with the given periodicity. */
	private Resposta assinarOperadora(JsonObject d) {
		String nome = Dados.texto(d, "nome").trim();
		String email = Dados.texto(d, "email").trim();
		String msisdn = Dados.digitos(Dados.texto(d, "msisdn"));
		String periodicidade = Dados.texto(d, "periodicidade");
		if (nome.isEmpty())
			return falha("Informe o nome.");
		if (!EMAIL.matcher(email).matches())
			return falha("Informe um e-mail válido.");
		if (!telefoneValido(msisdn))
			return falha("Informe o celular com DDD.");
		JsonObject plano = null;
		for (JsonElement e : dados.lista("planos")) {
			JsonObject p = e.getAsJsonObject();
			if ("telefone".equalsIgnoreCase(Dados.texto(p, "formato")) && Dados.texto(p, "periodicidade").equalsIgnoreCase(periodicidade))
				plano = p;
		}
		if (plano == null)
			return falha("Não há plano da operadora com a periodicidade \"" + periodicidade + "\".");
		synchronized (dados) {
			for (JsonObject a : dados.assinaturas) {
				if ("operadora".equals(Dados.texto(a, "canal")) && msisdn.equals(Dados.texto(a, "msisdn")))
					return falha("Este celular já tem uma assinatura ativa.");
			}
			registrar("operadora", Dados.texto(plano, "assinatura"), nome, email, msisdn, periodicidade);
		}
		return json(resposta(true, "Assinatura registrada. A operadora enviará um SMS para " + msisdn
				+ " para confirmar a cobrança de R$ " + Dados.texto(plano, "valor").replace('.', ',') + "."));
	}

	/**
	 * SEND_PIN: issues a PIN for the number; codesms is the PIN and la the number the SMS comes from.
	 * The app sends the number without its DDD here (ActivityAssinarEmpresa), and with it at ASSINAR_PLANO.
	 */
	private Resposta enviarPin(JsonObject d) {
		String msisdn = Dados.digitos(Dados.texto(d, "msisdn"));
		if (msisdn.length() < 8 || msisdn.length() > 11)
			return falha("Informe o número do celular.");
		String pin = String.format(java.util.Locale.ROOT, "%04d", aleatorio.nextInt(10000));
		synchronized (dados) {
			dados.pins.put(msisdn, pin);
		}
		JsonObject r = new JsonObject();
		r.addProperty("codesms", pin);
		r.addProperty("la", Dados.texto(dados.config, "la"));
		JsonObject o = sucesso(r);
		o.addProperty("msg", "PIN enviado por SMS para " + msisdn + ".");
		return json(o);
	}

	/** ASSINAR_PLANO/{assinatura}: a "confirmapin" plan checks the PIN; the account is created with the password. */
	private Resposta assinarPlano(JsonObject d, String codigo) {
		JsonObject plano = plano("assinatura", codigo);
		if (plano == null)
			return falha("Plano não encontrado.");
		if (d == null)
			return falha("Preencha os dados da assinatura.");
		String nome = Dados.texto(d, "nome").trim();
		String email = Dados.texto(d, "email").trim();
		String senha = Dados.texto(d, "senha");
		boolean comPin = "confirmapin".equalsIgnoreCase(Dados.texto(plano, "formato"));
		String login = comPin ? Dados.digitos(Dados.texto(d, "msisdn")) : Dados.texto(d, "login").trim();
		if (nome.isEmpty())
			return falha("Informe o nome.");
		if (!EMAIL.matcher(email).matches())
			return falha("Informe um e-mail válido.");
		if (comPin && !telefoneValido(login))
			return falha("Informe o celular com DDD.");
		if (login.isEmpty())
			return falha("Informe o login.");
		boolean pedeSenha = plano.get("senha").getAsBoolean();
		if (pedeSenha && (senha.length() < 4 || senha.length() > 10))
			return falha("A senha deve ter de 4 a 10 caracteres.");
		synchronized (dados) {
			if (comPin) {
				String pin = Dados.digitos(Dados.texto(d, "pin"));
				String numero = dados.pins.containsKey(login) ? login : login.substring(2);
				String emitido = dados.pins.get(numero);
				if (emitido == null)
					return falha("Peça um PIN para este celular antes de confirmar.");
				if (!emitido.equals(pin))
					return falha("PIN incorreto.");
				dados.pins.remove(numero);
			}
			if (dados.usuarios.containsKey(Dados.chave(login)))
				return falha("Já existe uma conta com este login.");
			String tipo = Dados.digitos(login).equals(login) ? "msisdn" : "email";
			if (pedeSenha)
				dados.criarUsuario(login, senha, tipo, nome, email, "300");
			registrar("plano", codigo, nome, email, comPin ? login : "", Dados.texto(d, "periodicidade"));
		}
		return json(resposta(true, "Assinatura do " + Dados.texto(plano, "plano") + " realizada com sucesso."
				+ (pedeSenha ? " Entre com o login " + login + " e a sua senha." : "")));
	}

	/** ASSINAR_VERIFICAR_EMAIL: always success:false; cod "004" when the e-mail is taken, "001" when free. */
	private Resposta verificarEmail(JsonObject d) {
		String email = Dados.texto(d, "login").trim();
		JsonObject o;
		if (dados.emailCadastrado(email)) {
			o = resposta(false, "Este e-mail já está cadastrado. Entre com a sua senha ou use outro e-mail.");
			o.addProperty("cod", "004");
		} else {
			o = resposta(false, "E-mail não cadastrado.");
			o.addProperty("cod", "001");
		}
		return json(o);
	}

	/** ASSINAR_GOOGLE_PLAY_ASSINATURA_MENSAL/_ANUAL: checks the form and the purchase, records it, creates the account. */
	private Resposta assinarGoogle(JsonObject d, String periodicidade) {
		JsonObject cad = d != null && d.has("cadastro") && d.get("cadastro").isJsonObject() ? d.getAsJsonObject("cadastro") : null;
		JsonObject gp = d != null && d.has("googleplay") && d.get("googleplay").isJsonObject() ? d.getAsJsonObject("googleplay") : null;
		if (cad == null || gp == null)
			return falha("Dados da assinatura incompletos.");
		String nome = Dados.texto(cad, "nome").trim();
		String email = Dados.texto(cad, "email").trim();
		String senha = Dados.texto(cad, "senha");
		if (nome.isEmpty())
			return falha("Informe o nome.");
		if (!EMAIL.matcher(email).matches())
			return falha("Informe um e-mail válido.");
		if (senha.length() < 4 || senha.length() > 10)
			return falha("A senha deve ter de 4 a 10 caracteres.");
		String pedido = Dados.texto(gp, "orderId");
		String produto = Dados.texto(gp, "productId");
		if (pedido.isEmpty() || produto.isEmpty() || Dados.texto(gp, "purchaseToken").isEmpty())
			return falha("Dados da compra incompletos.");
		if (!"0".equals(Dados.texto(gp, "purchaseState")))
			return falha("A compra não foi aprovada pelo Google Play.");
		JsonObject plano = plano("SKU_ID", produto);
		if (plano == null || !Dados.texto(plano, "periodicidade").equalsIgnoreCase(periodicidade))
			return falha("O produto comprado não corresponde ao plano " + periodicidade + ".");
		synchronized (dados) {
			for (JsonObject a : dados.assinaturas) {
				if ("googleplay".equals(Dados.texto(a, "canal")) && pedido.equals(Dados.texto(a, "pedido")))
					return json(resposta(true, "Assinatura já registrada. Entre com o seu e-mail e senha."));
			}
			if (dados.emailCadastrado(email))
				return falha("Este e-mail já está cadastrado.");
			dados.criarUsuario(email, senha, "email", nome, email, "400");
			registrar("googleplay", Dados.texto(plano, "assinatura"), nome, email, "", pedido);
		}
		return json(resposta(true, "Assinatura " + periodicidade + " ativada. Entre com o seu e-mail e senha."));
	}

	// ---------------------------------------------------------------- demo

	/** DEGUSTACAO + phone (GET): success when the number belongs to the demo's carrier. */
	private Resposta verificarOperadora(String telefone) {
		String msisdn = Dados.digitos(telefone);
		JsonObject op = dados.config.getAsJsonObject("operadora");
		if (!telefoneValido(msisdn))
			return falha("Informe o celular com DDD.");
		for (JsonElement e : op.getAsJsonArray("prefixos")) {
			if (msisdn.startsWith(e.getAsString()))
				return json(resposta(true, "Celular " + Dados.texto(op, "nome") + " confirmado. Boa leitura!"));
		}
		return falha("A degustação é exclusiva para clientes " + Dados.texto(op, "nome") + ".");
	}

	// ---------------------------------------------------------------- files

	/** DOWNLOAD + id + "/PDFZIP": the edition zip; the guest gets only demo editions. */
	private Resposta download(JsonObject d, String sufixo) {
		String[] partes = sufixo.split("/");
		Integer id = inteiro(partes[0]);
		JsonObject ed = id == null ? null : dados.edicoes.get(id);
		if (ed == null || partes.length != 2 || !partes[1].equalsIgnoreCase("PDFZIP"))
			return erroHttp(404, "Conteúdo não encontrado.");
		JsonObject u = dados.autenticar(d);
		if (u == null)
			return erroHttp(401, MSG_LOGIN);
		if (Dados.ehConvidado(u) && !Dados.ehDegustacao(ed))
			return erroHttp(403, "Esta edição não faz parte da degustação.");
		JsonObject t = dados.tituloDe(ed);
		String descricao = Dados.texto(t, "descricao");
		byte[] zip = Arquivos.zipEdicao(Dados.texto(t, "nome"), Dados.textoEdicao(ed), Dados.texto(ed, "manchete"),
				descricao, ed.get("paginas").getAsInt(), Arquivos.cor(Dados.texto(t, "cor")));
		return new Resposta(200, "application/zip", zip);
	}

	/** /img/{capa|agencia|pais|editorial|idioma|noticia|destaque|publicidade}/{id}.png */
	private Resposta imagem(String sufixo) {
		String[] partes = sufixo.split("/");
		Integer id = partes.length == 2 && partes[1].endsWith(".png") ? inteiro(partes[1].substring(0, partes[1].length() - 4)) : null;
		if (id == null)
			return erroHttp(404, "Imagem não encontrada.");
		String tipo = partes[0];
		JsonObject o;
		int w = 96, h = 96, cor;
		if (tipo.equals("capa")) {
			JsonObject ed = dados.edicoes.get(id);
			if (ed == null)
				return erroHttp(404, "Imagem não encontrada.");
			int ultima = dados.tituloDe(ed).getAsJsonArray("edicoes").size() - 1;
			cor = Arquivos.clarear(Arquivos.cor(Dados.texto(dados.tituloDe(ed), "cor")), 0.15 * (ultima - ed.get("ordem").getAsInt()));
			w = 240;
			h = 320;
		} else if (tipo.equals("noticia") || tipo.equals("destaque")) {
			o = dados.porId("noticias", id);
			if (o == null)
				return erroHttp(404, "Imagem não encontrada.");
			cor = Arquivos.clarear(Arquivos.cor(Dados.texto(dados.porId("agencias", o.get("agencia").getAsInt()), "cor")),
					0.1 * (id % 4));
			w = tipo.equals("noticia") ? 160 : 480;
			h = tipo.equals("noticia") ? 120 : 270;
		} else if (tipo.equals("publicidade")) {
			JsonArray l = dados.lista("publicidades");
			if (id < 1 || id > l.size())
				return erroHttp(404, "Imagem não encontrada.");
			cor = Arquivos.clarear(Arquivos.cor(Dados.texto(l.get(id - 1).getAsJsonObject(), "color")), 0.3);
			w = 480;
			h = 640;
		} else {
			String lista = tipo.equals("agencia") ? "agencias" : tipo.equals("pais") ? "paises"
					: tipo.equals("editorial") ? "editoriais" : tipo.equals("idioma") ? "idiomas" : null;
			o = lista == null ? null : dados.porId(lista, id);
			if (o == null)
				return erroHttp(404, "Imagem não encontrada.");
			String hex = Dados.texto(o, "cor");
			cor = hex.isEmpty() ? Arquivos.clarear(0x5D6D7E, 0.12 * id) : Arquivos.cor(hex);
		}
		return new Resposta(200, "image/png", Arquivos.png(w, h, cor));
	}

	/** /paginas/{nome}.html: the data set's pages and the terms of use. */
	private Resposta pagina(String sufixo) {
		String nome = sufixo.endsWith(".html") ? sufixo.substring(0, sufixo.length() - 5) : sufixo;
		JsonObject p = nome.equals("termos") ? dados.raiz.getAsJsonObject("termos")
				: dados.raiz.getAsJsonObject("paginas").has(nome) ? dados.raiz.getAsJsonObject("paginas").getAsJsonObject(nome) : null;
		if (p == null)
			return erroHttp(404, "Página não encontrada.");
		return new Resposta(200, "text/html; charset=utf-8", paginaHtml(p).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * /audio/{arquivo}: a short generated tone for each audio chapter of the data set. /audio/ alone
	 * lists the chapters in the player's Streaming shape {id, chapter, path}.
	 */
	private Resposta audio(String arquivo) {
		if (arquivo.isEmpty()) {
			JsonArray r = new JsonArray();
			for (JsonElement e : dados.lista("audios")) {
				JsonObject a = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("id", a.get("id").getAsInt());
				o.addProperty("chapter", Dados.texto(a, "chapter"));
				o.addProperty("path", dados.base + "/audio/" + Dados.texto(a, "arquivo"));
				r.add(o);
			}
			return ok(r);
		}
		for (JsonElement e : dados.lista("audios")) {
			JsonObject a = e.getAsJsonObject();
			if (Dados.texto(a, "arquivo").equals(arquivo))
				return new Resposta(200, "audio/wav", Arquivos.wav(a.get("segundos").getAsDouble(), a.get("frequencia").getAsDouble()));
		}
		return erroHttp(404, "Áudio não encontrado.");
	}

	private static Integer inteiro(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
