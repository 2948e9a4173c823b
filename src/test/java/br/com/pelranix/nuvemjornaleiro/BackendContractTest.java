/*
 * Exercises each group of backend endpoints through the app's own transaction classes, with a bare
 * Activity as context. Each request gets ouvinte(), which clears the shared resposta field and
 * returns a listener that stores the answer. aguardar() then runs the looper until that field is
 * set, so each execute() is paired with one aguardar() in order. The lists that transactions store
 * are read back with MyExtras or the SocialUtils and MyPreferences fields. entrar() logs in
 * through the shared LoginTransaction instance, and tests whose requests depend on a user call it
 * first.
 */
package br.com.pelranix.nuvemjornaleiro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import br.com.pelranix.library.playerservice.util.MyPreferences;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Assinatura;
import br.com.pelranix.nuvemjornaleiro.models.Configuracao;
import br.com.pelranix.nuvemjornaleiro.models.Editorial;
import br.com.pelranix.nuvemjornaleiro.models.Noticia;
import br.com.pelranix.nuvemjornaleiro.models.Publicidade;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.models.TipoLogin;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.AlterarDadosTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.AssinarTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.BuscaNoticiaTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.DownloadTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.EsqueciSenhaTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.EstanteTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListAssinaturaTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListNoticiasTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.PublicidadeTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.SalvarConfigAgencia;
import br.com.pelranix.nuvemjornaleiro.transactions.SolicitaPinTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.TermosDeUsoTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.TiposTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.VerificaOperadoraDegustacaoTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.VerificarEmailAssinanteTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ZipExtractTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.GalleryViewLeitor;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in's contract, one endpoint group per test, through the app's own transaction
 * classes: each request is built and its answer parsed and stored by the app, and the stored lists
 * are read back with the app's parsers (MyExtras and the models).
 */
public class BackendContractTest extends AppTestBase {

	/**
	 * A bare Activity launched for each test. Transactions use it as their Context, and stored
	 * lists and preferences are read through it.
	 */
	private Activity act;
	/**
	 * The last answer a listener delivered; null while a request is still pending.
	 */
	private String resposta;

	@Before
	public void abrir() {
		// Drops the shared LoginTransaction instance before each test, so no user from an earlier
		// test carries over into the requests.
		LoginTransaction.setInstance(null);
		act = launch(new Intent(), Activity.class);
	}

	@Test
	public void loginTypesLoginForgotAndChangePassword() throws Exception {
		// Each transaction takes ouvinte() as an argument. That argument is evaluated before
		// execute(), so resposta is cleared before the request goes out.
		new TiposTransactions(url(R.string.URL_TIPOS_LOGIN), act, "tipos", ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		List<String> tipos = new ArrayList<>();
		for (TipoLogin t : MyExtras.initListsTipoLogin(act)) tipos.add(t.getTipoLogin());
		assertEquals(Arrays.asList("email", "msisdn"), tipos);

		// A login by phone number. Its answer fills the shared user and stores timeoffline:
		// 604800000 ms is 7 × 24 × 3600 × 1000, seven days.
		assertEquals("sucesso", entrar("11987654321", "4321", "msisdn"));
		assertEquals("100567", LoginTransaction.getInstance().getSubscriber());
		assertEquals("Bruno", LoginTransaction.getInstance().getNome());
		assertEquals(604800000L, (long) SocialUtils.getLongField(act, "timeoffline"));

		// The forgotten-password answer for this number carries the account's e-mail with its
		// local part masked. An unknown e-mail gets a message instead.
		new EsqueciSenhaTransaction(url(R.string.URL_ESQUECI_SENHA), act, "11987654321", "msisdn", ouvinte()).execute();
		assertTrue(aguardar().contains("b***@exemplo.com.br"));
		new EsqueciSenhaTransaction(url(R.string.URL_ESQUECI_SENHA), act, "ninguem@exemplo.com.br", "email", ouvinte()).execute();
		assertTrue(aguardar().startsWith("Login não encontrado"));

		// The new password is sent for the user logged in above, so this has to follow the login.
		// Afterwards the old password is refused and the new one accepted.
		new AlterarDadosTransaction(url(R.string.URL_ALTERAR_SENHA), act, "8765", ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		assertEquals("Login ou senha incorretos.", entrar("11987654321", "4321", "msisdn"));
		assertEquals("sucesso", entrar("11987654321", "8765", "msisdn"));
	}

	@Test
	public void wrongPasswordReachesTheListenerWithTheServersMessage() throws Exception {
		// A refused login delivers the server's message to the listener in place of "sucesso", and
		// leaves no subscriber on the shared user.
		assertEquals("Login ou senha incorretos.", entrar("leitor@exemplo.com.br", "errada", "email"));
		assertNull(LoginTransaction.getInstance().getSubscriber());
	}

	@Test
	public void titlesCategoriesRegionsAndEditionsFilterByTheRequest() throws Exception {
		// The lists below are requested after an e-mail login.
		entrar("leitor@exemplo.com.br", "leitura123", "email");
		new ListsTransactions(url(R.string.URL_CATEGORIAS_REVISTAS), act, "revista", ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		assertEquals(5, MyExtras.initListsCategoriasRevistas(act).size());
		new ListsTransactions(url(R.string.URL_REGIOES_JORNAIS), act, "jornal", ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		assertEquals("Sudeste", MyExtras.initListsCategoriasJornais(act).get(0).getDescricao());

		new ListsTransactions(url(R.string.URL_LIST_TITULOS_REVISTAS), act, "conteudo revista", ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		List<Revista> revistas = MyExtras.initListsConteudo(act, "conteudo_revistas");
		assertEquals(5, revistas.size());
		assertEquals(10, (int) revistas.get(0).getIdRevista());
		assertEquals(1003, (int) revistas.get(0).getContent_id());

		// The category id is appended to the titles URL. The answer is stored under
		// list_thumbs_categorias_revistas, and this category holds two titles.
		new ThumbTransaction(url(R.string.URL_LIST_TITULOS_REVISTAS) + "2", act, "categoria revista", ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		assertEquals(Arrays.asList("Mercado Aberto", "Dinheiro Hoje"), nomes(MyExtras.initListsConteudo(act, "list_thumbs_categorias_revistas")));

		// Editions of title 20 come newest first. Only 2001 is marked as on the shelf, and it is
		// also in this user's starting shelf below.
		new ThumbTransaction(url(R.string.URL_LIST_CONTEUDOS) + "20", act, "jornal", ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		List<Thumb> edicoes = MyExtras.initListsThumb(act, "list_thumbs_jornais");
		assertEquals(Arrays.asList(2003, 2002, 2001), ids(edicoes));
		assertTrue(edicoes.get(2).isEstante());
		assertFalse(edicoes.get(0).isEstante());
	}

	@Test
	public void searchFindsByTermAndTypeAndAnEmptySearchGetsTheServersMessage() throws Exception {
		// Searches for a term within type "J". The count of results is stored as text, "1" for the
		// single edition 2003.
		new ThumbTransaction(url(R.string.URL_BUSCA), act, "busca", "natal", "J", ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		assertEquals(Collections.singletonList(2003), ids(MyExtras.initListsThumb(act, "list_thumbs_busca")));
		assertEquals("1", SocialUtils.getListField(act, "int_thumb_registros"));

		// A search with no results delivers the server's message, with the term quoted, instead of
		// "sucesso".
		new ThumbTransaction(url(R.string.URL_BUSCA), act, "busca", "xilofone", "R", ouvinte()).execute();
		assertEquals("Não foram encontrados resultados para \"xilofone\".", aguardar());
	}

	@Test
	public void shelfIsKeptPerUserThroughAddAndRemove() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123", "email");
		assertEquals(Arrays.asList(1002, 2001), estante());

		// An added edition goes to the end of the shelf, and a removal keeps the order of the
		// rest: [1002, 2001] then [1002, 2001, 1101] then [2001, 1101].
		new EstanteTransaction(url(R.string.URL_ADICIONAR_ESTANTE), act, 1101, ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		assertEquals(Arrays.asList(1002, 2001, 1101), estante());

		new EstanteTransaction(url(R.string.URL_REMOVER_ESTANTE), act, 1002, ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		assertEquals(Arrays.asList(2001, 1101), estante());
	}

	@Test
	public void newsPreferencesEditorialsNewsAndArticle() throws Exception {
		entrar("carla@exemplo.com.br", "carla2026", "email");
		// Before any preferences are saved, this user's editorial list answers "false" rather than
		// "sucesso".
		new ListEditoriaisTransaction(url(R.string.URL_LISTA_EDITORIAIS), act, ouvinte()).execute();
		assertEquals("false", aguardar());

		new AgenciaConfigTransaction(url(R.string.URL_LISTAR_PREFS), act, ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		List<Configuracao> agencias = MyExtras.initListsConfiguracao(act, "config_agencias");
		assertEquals(3, agencias.size());
		assertFalse(agencias.get(0).isCheck());

		// agencias, editoriais, idiomas, paises, as FragmentConfiguracoesAgencias passes them
		new SalvarConfigAgencia(url(R.string.URL_SALVAR_PREFS), act, "1", "2,3", "1", "1", ouvinte()).execute();
		assertEquals("sucesso", aguardar());

		// Once the preferences are saved, one editorial follows from them.
		new ListEditoriaisTransaction(url(R.string.URL_LISTA_EDITORIAIS), act, ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		List<Editorial> editoriais = MyExtras.initListsEditorial(act);
		assertEquals(1, editoriais.size());
		assertEquals("Brasil", editoriais.get(0).getPais());

		Editorial e = editoriais.get(0);
		// The news URL is built from the editorial's country id, a slash and its agency id.
		new ListNoticiasTransaction(url(R.string.URL_LISTAR_NOTICIAS) + e.getIdPais() + "/" + e.getIdAgencia(), act, ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		List<Noticia> noticias = MyExtras.initListsNoticia(act);
		assertEquals(2, noticias.size());
		assertTrue(noticias.get(0).getCaminhoImagem().endsWith("/img/destaque/101.png"));
		assertEquals(Arrays.asList("Economia", "Esportes"), MyExtras.initListsCategoria(act));

		// The article is fetched by the first news item's id, and its HTML is stored under
		// busca_noticia.
		new BuscaNoticiaTransaction(url(R.string.URL_BUSCA_NOTICIAS) + noticias.get(0).getIdNoticia(), act, ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		assertTrue(SocialUtils.getListField(act, "busca_noticia").contains("<h1>Inflação de novembro fica abaixo do esperado</h1>"));
	}

	@Test
	public void termsAdsAndPlans() throws Exception {
		new TermosDeUsoTransaction(url(R.string.URL_TERMOS_USO), act, ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		assertTrue(SocialUtils.getListField(act, "termo_uso").contains("<h1>Termos de uso</h1>"));

		new PublicidadeTransaction(url(R.string.URL_PUBLICIDADE), act, ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		List<String> flows = new ArrayList<>();
		// The three flows come in the same order as the three slides of AdsDemoTest: plan list,
		// web page, demo shelf.
		for (Publicidade p : MyExtras.initListPublicidade(act)) flows.add(p.getFlow());
		assertEquals(Arrays.asList("assinatura", "webview", "degustacao"), flows);

		new ListAssinaturaTransaction(url(R.string.URL_LISTA_PLANOS), act, ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		List<Assinatura> planos = MyExtras.initListsAssinatura(act);
		assertEquals(5, planos.size());
		assertEquals("confirmapin", planos.get(2).getFormato());
		// The plan's terms URL is absolute, under the backend's base address.
		assertEquals(backend.getBase() + "/paginas/termos-empresa.html", planos.get(2).getUrl_termos());
	}

	@Test
	public void subscriptionsCarrierPinAndEmailCheck() throws Exception {
		new AssinarTransaction(url(R.string.URL_ASSINAR_MOVILE), act, "Eva Lima", "11991234567", "eva@exemplo.com.br", "semanal", ouvinte()).execute();
		assertTrue(aguardar().startsWith("Assinatura registrada."));
		// The same subscription sent a second time is refused, because the number already has one.
		new AssinarTransaction(url(R.string.URL_ASSINAR_MOVILE), act, "Eva Lima", "11991234567", "eva@exemplo.com.br", "semanal", ouvinte()).execute();
		assertEquals("Este celular já tem uma assinatura ativa.", aguardar());

		// ActivityAssinarEmpresa asks for the PIN with the number alone, then subscribes with DDD + number
		new SolicitaPinTransaction(url(R.string.URL_SEND_PIN), act, Usuario.SolicitaPinJSonArray("992345678"), ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		// The PIN and the short code come back through the stored preferences, not through the
		// listener's answer.
		String pin = MyPreferences.getListField(act, "codesms");
		assertEquals("27777", MyPreferences.getListField(act, "la"));
		String plano = url(R.string.URL_ASSINAR_PLANO, "empresa");
		// A PIN that is always different: for any non-negative pin p, (p + 1) % 10000 either is p
		// + 1, or is below 10000 when p is 9999 or more. For example, 4821 gives 4822, and 9999
		// gives 0.
		String errado = String.valueOf((Integer.parseInt(pin) + 1) % 10000);
		new AssinarTransaction(plano, act, Usuario.MoviletoJSonArrayPin("Davi Reis", "11992345678", "davi@exemplo.com.br", "mensal", "davi1", errado), ouvinte()).execute();
		assertEquals("PIN incorreto.", aguardar());
		new AssinarTransaction(plano, act, Usuario.MoviletoJSonArrayPin("Davi Reis", "11992345678", "davi@exemplo.com.br", "mensal", "davi1", pin), ouvinte()).execute();
		assertTrue(aguardar().contains("realizada com sucesso"));
		// The completed subscription allows a login by the full number with the password chosen in
		// it.
		assertEquals("sucesso", entrar("11992345678", "davi1", "msisdn"));

		// An e-mail already used by a subscriber gets a message. An unused one gets
		// SocialUtils.SUCESSO.
		new VerificarEmailAssinanteTransaction(url(R.string.URL_ASSINAR_VERIFICAR_EMAIL), "davi@exemplo.com.br", act, ouvinte()).execute();
		assertTrue(aguardar().startsWith("Este e-mail já está cadastrado."));
		new VerificarEmailAssinanteTransaction(url(R.string.URL_ASSINAR_VERIFICAR_EMAIL), "nova@exemplo.com.br", act, ouvinte()).execute();
		assertEquals(SocialUtils.SUCESSO, aguardar());
	}

	@Test
	public void demoListAndOperatorCheck() throws Exception {
		// The demo list is stored under list_thumbs_degustacao, in the order the backend sends it.
		new ThumbTransaction(url(R.string.URL_LIST_CONTEUDOS), act, "degustacao", ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		assertEquals(Arrays.asList(2003, 2201, 1003, 1201), ids(MyExtras.initListsThumbDegustacao(act, "list_thumbs_degustacao")));

		// The operator check delivers the raw JSON, with success true for one number and false
		// with an explanatory msg for another.
		new VerificaOperadoraDegustacaoTransaction(url(R.string.URL_DEGUSTACAO), "11987654321", act, ouvinte()).execute();
		assertTrue(new JSONObject(aguardar()).getBoolean("success"));
		new VerificaOperadoraDegustacaoTransaction(url(R.string.URL_DEGUSTACAO), "21912345678", act, ouvinte()).execute();
		JSONObject recusa = new JSONObject(aguardar());
		assertFalse(recusa.getBoolean("success"));
		assertTrue(recusa.getString("msg").contains("exclusiva para clientes Vivo"));
	}

	@Test
	public void downloadAnswersTheEditionZip() throws Exception {
		// outside BaseActivity the download goes out as the demo guest, so a demo edition (6 pages)
		Thumb thumb = new Thumb(1003, "Especial Natal solidário", "Edição 514", "", "", "Panorama Semanal");
		// The zip goes into the app's download folder, named after the edition id.
		String zip = MyUtil.getPath(act) + "1003.zip";
		// Sets the task list as AppTestBase.onTop does, because the download reads the front
		// activity from it.
		ActivityManager.RunningTaskInfo topo = new ActivityManager.RunningTaskInfo();
		topo.topActivity = new ComponentName(act, act.getClass());
		shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(topo));
		DownloadTransaction download = new DownloadTransaction(null, act, zip, MyUtil.getPath(act),
				new Intent().putExtra("thumb", thumb), null);
		download.execute(url(R.string.URL_DOWNLOAD) + "1003/PDFZIP");
		waitFor(() -> download.getStatus() == AsyncTask.Status.FINISHED, 20000);
		// The toast is shown after the task finishes, so the looper runs a little longer before it
		// is read.
		pump(200);
		assertEquals(act.getString(R.string.donwload_efetuado), ShadowToast.getTextOfLatestToast());

		String pasta = MyUtil.getPathTmp(act) + "1003/";
		// The zip is extracted into the temporary folder of edition 1003, where final.pdf and the
		// thumbs folder are checked.
		new ZipExtractTransaction(act, ouvinte()).execute(zip, pasta);
		assertEquals("sucesso", aguardar());
		assertEquals(6, paginasPdf(Files.readAllBytes(new File(pasta + "final.pdf").toPath())));

		// The static idThumb selects which edition's folder the adapter lists.
		GalleryViewLeitor.idThumb = 1003;
		GalleryViewLeitor.ImageAdapter miniaturas = new GalleryViewLeitor().new ImageAdapter(act);
		assertEquals(3, miniaturas.getCount());
		for (int i = 0; i < miniaturas.getCount(); i++) {
			String nome = (String) miniaturas.getItem(i);
			assertTrue(nome.startsWith("thumb_"));
			assertTrue(nome, new File(pasta + "thumbs/" + nome).length() > 0);
		}
	}

	// ---------------------------------------------------------------- helpers

	private MyAsynkMethods ouvinte() {
		resposta = null;
		return r -> resposta = r;
	}

	private String aguardar() throws Exception {
		// Runs the looper for up to 20 s until the listener has stored an answer.
		waitFor(() -> resposta != null, 20000);
		return resposta;
	}

	/**
	 * Formats the URL string resource with args, so a template such as URL_ASSINAR_PLANO takes the
	 * plan's name.
	 */
	private String url(int id, Object... args) {
		return act.getString(id, args);
	}

	/** Logs in as ActMainActivity does: the shared user gets the typed credentials, then LoginTransaction. */
	private String entrar(String login, String senha, String tipo) throws Exception {
		LoginTransaction.getInstance().setLogin(login);
		LoginTransaction.getInstance().setSenha(senha);
		LoginTransaction.getInstance().setTipoLogin(tipo);
		new LoginTransaction(url(R.string.URL_LOGIN), act, ouvinte()).execute();
		return aguardar();
	}

	private List<Integer> estante() throws Exception {
		// The shelf URL ends with the logged-in user's id, so entrar() has to run first. The list
		// is stored under list_thumbs_estante.
		new ThumbTransaction(url(R.string.URL_RECUPERAR_ESTANTE) + LoginTransaction.getInstance().getIdUsuario(), act, "estante", ouvinte()).execute();
		assertEquals("sucesso", aguardar());
		return ids(MyExtras.initListsThumb(act, "list_thumbs_estante"));
	}

	private static List<Integer> ids(List<Thumb> thumbs) {
		List<Integer> l = new ArrayList<>();
		for (Thumb t : thumbs) l.add(t.getIdThumb());
		return l;
	}

	private static List<String> nomes(List<Revista> revistas) {
		List<String> l = new ArrayList<>();
		for (Revista r : revistas) l.add(r.getNome());
		return l;
	}

	/**
	 * Checks that the bytes are a whole, unencrypted PDF (header, every xref offset at its object,
	 * startxref at the xref, %%EOF) and answers its page count, which must match its page objects.
	 */
	private static int paginasPdf(byte[] pdf) {
		// ISO-8859-1 turns each byte into exactly one char, so string indexes are byte offsets and
		// the xref offsets can be used directly.
		String s = new String(pdf, StandardCharsets.ISO_8859_1);
		assertTrue(s.startsWith("%PDF-1."));
		assertTrue(s.endsWith("%%EOF\n"));
		assertFalse(s.contains("/Encrypt"));
		Matcher sx = Pattern.compile("startxref\n(\\d+)\n").matcher(s);
		assertTrue(sx.find());
		int xref = Integer.parseInt(sx.group(1));
		assertTrue(s.startsWith("xref\n", xref));
		// Each in-use xref entry holds a 10-digit byte offset. Entries are taken as objects 1, 2,
		// 3 in order. An entry 0000000015 for object 1 must have "1 0 obj" starting at byte 15.
		Matcher linha = Pattern.compile("(\\d{10}) 00000 n ").matcher(s.substring(xref));
		for (int obj = 1; linha.find(); obj++)
			assertTrue(s.startsWith(obj + " 0 obj\n", Integer.parseInt(linha.group(1))));
		Matcher count = Pattern.compile("/Type /Pages /Kids \\[[^\\]]*\\] /Count (\\d+)").matcher(s);
		assertTrue(count.find());
		int paginas = Integer.parseInt(count.group(1));
		// "/Type /Page /" does not match "/Type /Pages", which is followed by "s". Six page
		// objects split the text into 7 parts and give 6. The -1 limit keeps trailing empty parts,
		// so a match at the very end still counts.
		assertEquals(paginas, s.split("/Type /Page /", -1).length - 1);
		return paginas;
	}
}
