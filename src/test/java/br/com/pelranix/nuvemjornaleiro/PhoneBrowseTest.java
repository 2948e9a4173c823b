/*
 * Robolectric tests that drive the phone app from its launcher through the login screen into
 * BaseActivity. They check the titles, grid sizes, card texts, dialogs, toasts and started intents
 * the app produces. Starting, following activities, waiting and pumping are inherited from
 * AppTestBase. The private helpers find the visible fragment in R.id.container, the first
 * RecyclerView under its view, and a card by adapter position. Each step taps a control, then
 * waits on those lookups until the next screen has its grid, and only then asserts. Static login
 * state is cleared before each test and between two starts to mimic a new process.
 */
package br.com.pelranix.nuvemjornaleiro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;

import java.time.Duration;

import br.com.pelranix.nuvemjornaleiro.activity.ActMainActivity;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityPublicidade;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.SplashActivity;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentCategoriasGeral;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentConteudoGeral;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentDetalhesGeralNovo;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentHomeNovoJS;
import br.com.pelranix.nuvemjornaleiro.models.TipoLogin;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone: log in, forgot password, magazines and newspapers tabs, search,
 * edition details and sharing, each run from the launcher against the backend stand-in.
 */
public class PhoneBrowseTest extends AppTestBase {

	/** Each test starts the app's process anew: nobody in memory. */
	@Before
	public void processoNovo() {
		// These statics outlive a single test in the same JVM, so they are cleared here. Stored
		// preferences are not touched, which lets a later start in the same test find the saved
		// login.
		LoginTransaction.setInstance(null);
		BaseActivity.currentFragment = null;
		// no Google Play services here: their advertising-id service (the Facebook SDK asks it) can't be bound
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/** The next start: the running app's process ends, the stored preferences stay. */
	private void novoProcesso() {
		// Activities are ended before the statics are cleared, so the reset comes after anything
		// the closing screens do.
		endActivities();
		processoNovo();
	}

	// ---------------------------------------------------------------- log in

	@Test
	public void loginWithTypeAndPasswordOpensTheHomeAndTheNextStartLogsInByItself() throws Exception {
		// For "msisdn", digitarLogin puts "11" in the area-code field and "987654321" in the login
		// field.
		BaseActivity base = entrarComo("msisdn", "11987654321", "4321");
		assertEquals(base.getString(R.string.revista), base.getSupportActionBar().getTitle());
		// The grid holds the header card at position 0, so more than one item means at least one
		// title arrived.
		assertTrue(grade(base).getAdapter().getItemCount() > 1);

		novoProcesso();
		Activity login = startPhone();
		assertTrue(login instanceof ActMainActivity);
		// No credentials are typed on this start; the login screen moves on by itself to
		// BaseActivity, and the subscriber comes back as "100567".
		BaseActivity denovo = (BaseActivity) follow();
		tela(denovo, FragmentHomeNovoJS.class, "Revistas", 6, "Panorama Semanal");
		assertEquals("100567", LoginTransaction.getInstance().getSubscriber());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndIsNotKept() throws Exception {
		ActMainActivity login = abrirLogin();
		digitarLogin(login, "email", "leitor@exemplo.com.br", "errada");
		// The server's answer arrives asynchronously, so the test waits for the app's message
		// dialog, with a limit of 20000.
		waitFor(() -> mensagem() != null, 20000);
		assertEquals("Login ou senha incorretos.", mensagem());
		assertFalse(SocialUtils.isLoginStored(login));

		// the next start asks again: the login screen, no automatic login
		novoProcesso();
		abrirLogin();
		// Gives the login screen time to start an activity if it would; none must be started.
		pump(2000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(mensagem());
	}

	@Test
	public void offlineWithAValidSessionTheAppOpensStraightToTheShelf() throws Exception {
		entrarComo("email", "leitor@exemplo.com.br", "leitura123");
		// The network is dropped only after an online login, so a session has already been stored.
		semRede();

		novoProcesso();
		Activity login = startPhone();
		assertTrue(login instanceof ActMainActivity);
		BaseActivity base = (BaseActivity) follow();
		waitFor(() -> visivel(base) instanceof FragmentHomeNovoJS, 20000);
		pump(500);
		assertEquals(base.getString(R.string.minha_estante), base.getSupportActionBar().getTitle());

		// a week later the offline session is over: the start stops with a message
		novoProcesso();
		// Eight days moves the clock past a week since the offline session began.
		ShadowSystemClock.advanceBy(Duration.ofDays(8));
		// Starts at the splash with a plain ACTION_MAIN intent instead of the startPhone helper.
		launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		Activity splash = follow();
		waitFor(() -> mensagem() != null, 20000);
		assertEquals(splash.getString(R.string.verifique_conexao_reinicie_app), mensagem());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- forgot password

	@Test
	public void forgotPasswordShowsTheServersAnswer() throws Exception {
		ActMainActivity login = abrirLogin();
		escolherTipo(login, "email");
		// With the login field still empty, the tap only shows a message naming the fields
		// required for recovery.
		login.findViewById(R.id.tvesquecisenha).performClick();
		assertEquals(login.getString(R.string.camposrecuperarsenhalogin), mensagem());

		((TextView) login.findViewById(R.id.txtLogin)).setText("leitor@exemplo.com.br");
		login.findViewById(R.id.tvesquecisenha).performClick();
		// The recovery answer uses another dialog layout (tvtexto, not the tvText that mensagem
		// reads), so the wait checks for that view directly.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvtexto) != null, 20000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("As instruções para criar uma nova senha foram enviadas para l***@exemplo.com.br.",
				((TextView) d.findViewById(R.id.tvtexto)).getText().toString());
		d.findViewById(R.id.btnok).performClick();
		assertFalse(d.isShowing());
	}

	// ---------------------------------------------------------------- magazines tab

	@Test
	public void magazinesTabLeadsToTheTitlesOfACategoryAndToTheEditionsOfATitle() throws Exception {
		BaseActivity base = entrarComo("email", "leitor@exemplo.com.br", "leitura123");
		tela(base, FragmentHomeNovoJS.class, "Revistas", 6, "Panorama Semanal");

		// Position 0 of the home grid is the header card that holds the category and title
		// spinners and the search box.
		escolher((Spinner) cartao(grade(base), 0).findViewById(R.id.spinner_categorias_fragment_novo_lista_revistas), "Economia");
		tela(base, FragmentCategoriasGeral.class, "Economia", 2, "Mercado Aberto");
		voltar(base, FragmentHomeNovoJS.class);

		escolher((Spinner) cartao(grade(base), 0).findViewById(R.id.spinner_todas_fragment_novo_lista_revistas), "Byte Brasil");
		tela(base, FragmentConteudoGeral.class, "Byte Brasil", 3, "Edição 47 - 15/12/2026");
		voltar(base, FragmentHomeNovoJS.class);

		// Home positions count the header, so card 3 is the third title.
		capa(cartao(grade(base), 3));
		tela(base, FragmentConteudoGeral.class, "Placar Total", 3, "Edição 303 - 04/12/2026");
		voltar(base, FragmentHomeNovoJS.class);

		menu(cartao(grade(base), 2), R.id.menu_conteudo_outras_edicoes);
		tela(base, FragmentConteudoGeral.class, "Mercado Aberto", 3, "Edição 90 - 01/12/2026");
	}

	// ---------------------------------------------------------------- newspapers tab

	@Test
	public void newspapersTabLeadsToTheTitlesOfARegionAndToTheEditionsOfATitle() throws Exception {
		BaseActivity base = entrarComo("email", "leitor@exemplo.com.br", "leitura123");
		// Switches the home screen to the newspapers tab; esperar then waits for its grid to
		// refill.
		base.findViewById(R.id.btn_home_jornais__menu_conteudo_fragment).performClick();
		esperar(base, FragmentHomeNovoJS.class);
		tela(base, FragmentHomeNovoJS.class, "Jornais", 5, "Diário Paulista");

		escolher((Spinner) cartao(grade(base), 0).findViewById(R.id.spinner_categorias_fragment_novo_lista_revistas), "Sudeste");
		tela(base, FragmentCategoriasGeral.class, "Sudeste", 2, "Diário Paulista");
		voltar(base, FragmentHomeNovoJS.class);

		escolher((Spinner) cartao(grade(base), 0).findViewById(R.id.spinner_todas_fragment_novo_lista_revistas), "Correio Gaúcho");
		// A null first title skips the first-card check and only the title and item count are
		// asserted.
		tela(base, FragmentConteudoGeral.class, "Correio Gaúcho", 2, null);
		voltar(base, FragmentHomeNovoJS.class);

		capa(cartao(grade(base), 3));
		tela(base, FragmentConteudoGeral.class, "Jornal do Recife", 2, null);
		voltar(base, FragmentHomeNovoJS.class);

		menu(cartao(grade(base), 4), R.id.menu_conteudo_outras_edicoes);
		tela(base, FragmentConteudoGeral.class, "Gazeta Carioca", 2, null);
		// an edition's details in the newspapers' colour
		menu(cartao(grade(base), 0), R.id.menu_conteudo_detalhes_edicao);
		waitFor(() -> visivel(base) instanceof FragmentDetalhesGeralNovo, 20000);
		pump(300);
		// The details screen's read-button background is a ColorDrawable, compared with the
		// newspapers colour resource.
		assertEquals(base.getResources().getColor(R.color.jornais_), cor(visivel(base).getView().findViewById(R.id.detalhesimgler)));
	}

	// ---------------------------------------------------------------- search

	@Test
	public void searchTitlesFromTheListHeader() throws Exception {
		BaseActivity base = entrarComo("email", "leitor@exemplo.com.br", "leitura123");
		// The three-letter query is answered with the texto3cara toast; the test asserts nothing
		// about the screen after it.
		buscar(base, "Byt");
		assertEquals(base.getString(R.string.texto3cara), ShadowToast.getTextOfLatestToast());

		// nothing found: the server's message, and the list stays
		buscar(base, "xilofone");
		// Only the prefix is matched, because the rest of the server's text is not asserted.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Não foram encontrados"), 20000);
		assertTrue(visivel(base) instanceof FragmentHomeNovoJS);

		buscar(base, "Byte");
		// A found search opens the editions-style screen titled with the query, 3 results, "Byte
		// Brasil" first.
		tela(base, FragmentConteudoGeral.class, "Resultados para: Byte", 3, "Byte Brasil");
	}

	// ---------------------------------------------------------------- edition details

	@Test
	public void editionDetailsFromTheCardMenuAndFromTheCover() throws Exception {
		BaseActivity base = entrarComo("email", "leitor@exemplo.com.br", "leitura123");
		menu(cartao(grade(base), 1), R.id.menu_conteudo_detalhes_edicao);
		View detalhes = detalhes(base, "Panorama Semanal", "Edição 514 - 10/12/2026", "Categoria: Atualidades");
		assertEquals(base.getResources().getColor(R.color.revistas_), cor(detalhes.findViewById(R.id.detalhesimgler)));
		// a tap on the screen hides the panel, another shows it again
		detalhes.findViewById(R.id.detalheslayprincipal).performClick();
		assertEquals(View.GONE, detalhes.findViewById(R.id.detalheslaydetalhes).getVisibility());
		detalhes.findViewById(R.id.detalheslayprincipal).performClick();
		assertEquals(View.VISIBLE, detalhes.findViewById(R.id.detalheslaydetalhes).getVisibility());

		voltar(base, FragmentHomeNovoJS.class);
		// On home, the cover of card 2 opens that title's editions. There, card 1 is the second
		// edition because that grid has no header.
		capa(cartao(grade(base), 2));
		esperar(base, FragmentConteudoGeral.class);
		capa(cartao(grade(base), 1));
		detalhes(base, "Mercado Aberto", "Edição 89 - 01/11/2026", "Categoria: Economia");
	}

	// ---------------------------------------------------------------- share

	@Test
	public void shareAnEditionByEmailAndFacebook() throws Exception {
		BaseActivity base = entrarComo("email", "leitor@exemplo.com.br", "leitura123");
		// Card 1 is the first title after the header, "Panorama Semanal"; its cover opens its
		// editions grid.
		capa(cartao(grade(base), 1));
		esperar(base, FragmentConteudoGeral.class);
		menu(cartao(grade(base), 0), R.id.menu_conteudo_compartilhar);
		ShadowDialog.getLatestDialog().findViewById(R.id.tabsociallinearEmail).performClick();
		// The e-mail choice starts a mailto ACTION_VIEW intent whose EXTRA_TEXT carries the title.
		Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Panorama Semanal"));

		// from the details: the SDK's ShareDialog; with no Facebook app on the device, its web feed dialog
		capa(cartao(grade(base), 0));
		waitFor(() -> visivel(base) instanceof FragmentDetalhesGeralNovo, 20000);
		visivel(base).getView().findViewById(R.id.detalhesimgcompartilhar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tabsociallinearFacebook).performClick();
		// The share is started for a result from BaseActivity, so it is read from that activity's
		// shadow and not from the application's.
		ShadowActivity.IntentForResult fb = shadowOf(base).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), fb.intent.getComponent().getClassName());
		// The feed arguments sit in a "params" bundle inside the protocol method arguments.
		Bundle feed = fb.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params");
		assertEquals(base.getString(R.string.site_nj), feed.getString("link"));
		assertTrue(feed.getString("name").contains("Panorama Semanal"));
	}

	// ---------------------------------------------------------------- helpers

	private ActMainActivity abrirLogin() throws Exception {
		return (ActMainActivity) startPhone();
	}

	/**
	 * Every position is checked, so if several match the last one stays selected. If none match,
	 * the selection is left unchanged and no error is raised.
	 */
	private void escolherTipo(ActMainActivity login, String tipo) throws Exception {
		Spinner tipos = (Spinner) login.findViewById(R.id.spinner);
		for (int i = 0; i < tipos.getCount(); i++) {
			if (((TipoLogin) tipos.getItemAtPosition(i)).getTipoLogin().equals(tipo)) tipos.setSelection(i, false);
		}
		// Lets the spinner's selection listener run before the caller types into the fields.
		pump(300);
	}

	/** Logs in from the launcher and waits for the home screen. */
	private BaseActivity entrarComo(String tipo, String usuario, String senha) throws Exception {
		ActMainActivity login = abrirLogin();
		digitarLogin(login, tipo, usuario, senha);
		final BaseActivity base = (BaseActivity) follow();
		// Both conditions are needed, because the home fragment becomes visible before its grid
		// gets an adapter.
		waitFor(() -> visivel(base) instanceof FragmentHomeNovoJS && grade(base).getAdapter() != null, 20000);
		pump(500);
		return base;
	}

	/** Picks the login type in the spinner, types login and password and taps "Entrar". */
	private void digitarLogin(ActMainActivity login, String tipo, String usuario, String senha) throws Exception {
		escolherTipo(login, tipo);
		// Phone logins are split: the first two characters go to the area-code field and the rest
		// to the login field.
		if (tipo.equals("msisdn")) {
			((TextView) login.findViewById(R.id.txtLoginddd)).setText(usuario.substring(0, 2));
			usuario = usuario.substring(2);
		}
		((TextView) login.findViewById(R.id.txtLogin)).setText(usuario);
		((TextView) login.findViewById(R.id.txtSenha)).setText(senha);
		login.findViewById(R.id.btnEntrar).performClick();
	}

	/** The card at a position of a grid, scrolled into view. */
	private View cartao(RecyclerView rv, int posicao) throws Exception {
		// Scrolling and pumping lay the row out first; otherwise findViewHolderForAdapterPosition
		// returns null and itemView throws a NullPointerException.
		rv.scrollToPosition(posicao);
		pump(300);
		return rv.findViewHolderForAdapterPosition(posicao).itemView;
	}

	/** Opens a card's popup menu and picks an item. */
	private void menu(View cartao, int item) throws Exception {
		cartao.findViewById(R.id.btn_menu_item_lista_conteudo).performClick();
		// The listener is called directly with the menu item, since a popup opened in the test is
		// not tapped on screen.
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		assertNotNull("menu item missing", p.getMenu().findItem(item));
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
		pump(100);
	}

	/** Picks the spinner entry showing a text. */
	private void escolher(Spinner sp, String texto) throws Exception {
		pump(300);
		for (int i = 0; i < sp.getCount(); i++) {
			// A fresh view is built for each position just to read its text; the first exact match
			// wins.
			View v = sp.getAdapter().getView(i, null, sp);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) {
				// as the dropdown does on a tap; the spinner then calls its listener when it lays out
				// (Robolectric's setSelection(int) would call it at once, without a view)
				sp.setSelection(i, false);
				pump(300);
				return;
			}
		}
		throw new AssertionError("no " + texto + " in the spinner");
	}

	/** Waits for a screen in the container with its grid filled. */
	private void esperar(BaseActivity base, Class<? extends Fragment> tela) throws Exception {
		// The grid lookup is repeated in each condition because the fragment may be visible before
		// its view holds a RecyclerView.
		waitFor(() -> tela.isInstance(visivel(base)) && grade(base) != null && grade(base).getAdapter() != null, 20000);
		pump(500);
	}

	/** Waits for the details screen and checks its title and texts; returns its view. */
	private View detalhes(BaseActivity base, String nome, String edicao, String categoria) throws Exception {
		waitFor(() -> visivel(base) instanceof FragmentDetalhesGeralNovo, 20000);
		pump(300);
		View v = visivel(base).getView();
		assertEquals(nome, base.getSupportActionBar().getTitle().toString());
		assertEquals(nome, ((TextView) v.findViewById(R.id.detalhestvrevista)).getText().toString());
		assertEquals(edicao, ((TextView) v.findViewById(R.id.detalhestvedicao)).getText().toString());
		assertEquals(categoria, ((TextView) v.findViewById(R.id.detalhestvcategoria)).getText().toString());
		// The description is only checked to be non-empty, since its text is not fixed here.
		assertTrue(((TextView) v.findViewById(R.id.detalhestvdescricao)).getText().length() > 0);
		return v;
	}

	/** Back to the previous screen, with its grid filled again. */
	private void voltar(BaseActivity base, Class<? extends Fragment> tela) throws Exception {
		// The fragment back stack returns to the previous screen, which reloads its grid; esperar
		// waits for it.
		base.onBackPressed();
		esperar(base, tela);
	}

	/** Taps a card's cover. */
	private void capa(View cartao) throws Exception {
		cartao.findViewById(R.id.iv_thumb_item_lista_conteudo).performClick();
		pump(100);
	}

	/** Types in the search box of the list header and presses the keyboard's search key. */
	private void buscar(BaseActivity base, String texto) throws Exception {
		// The search box lives in the header card, so the grid is scrolled to position 0 first.
		EditText busca = (EditText) cartao(grade(base), 0).findViewById(R.id.edt_pesquisa_fragment_novo_lista_revistas);
		busca.setText(texto);
		// Sends the keyboard's search action straight to the field, as pressing the search key
		// would.
		busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		pump(100);
	}

	/**
	 * Waits for a screen and checks it: its title, the number of grid items and the title shown on
	 * the first card (the first after the header row on the home tabs), if given.
	 */
	private void tela(BaseActivity base, Class<? extends Fragment> tela, String titulo, int itens, String primeiro) throws Exception {
		esperar(base, tela);
		assertEquals(titulo, base.getSupportActionBar().getTitle().toString());
		assertEquals(itens, grade(base).getAdapter().getItemCount());
		if (primeiro != null) {
			// On the home tabs position 0 is the header, so the first title is at 1 (for example
			// "Panorama Semanal"); other screens start at 0.
			View c = cartao(grade(base), tela == FragmentHomeNovoJS.class ? 1 : 0);
			assertEquals(primeiro, ((TextView) c.findViewById(R.id.tv_titulo_item_lista_conteudo)).getText().toString());
		}
	}

	private static void semRede() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity manager report no connection to the app.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The grid of the screen in the container. */
	private static int cor(View v) {
		// Reads the ARGB colour of the view's background; any background other than a
		// ColorDrawable throws a ClassCastException.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static RecyclerView grade(BaseActivity a) {
		Fragment f = visivel(a);
		// Returns null while no fragment is visible or its view is not created yet, which the wait
		// conditions treat as not ready.
		return f == null || f.getView() == null ? null : primeira(f.getView(), RecyclerView.class);
	}

	private static <T extends View> T primeira(View v, Class<T> tipo) {
		// A depth-first search that checks the view itself before its children, so the first match
		// in child order is returned.
		if (tipo.isInstance(v)) return tipo.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = primeira(((ViewGroup) v).getChildAt(i), tipo);
				if (t != null) return t;
			}
		}
		return null;
	}

	private static Fragment visivel(BaseActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// The fragment list may hold null entries, which are skipped; only a visible fragment
			// placed in R.id.container counts.
			if (f != null && f.isVisible() && f.getId() == R.id.container) return f;
		}
		return null;
	}

	/** The text of the app's message dialog on screen (MyDialogs.showMessageDialog), or null. */
	private static String mensagem() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is inspected; a hidden one or one without tvText gives null.
		if (d == null || !d.isShowing()) return null;
		TextView tv = (TextView) d.findViewById(R.id.tvText);
		return tv == null ? null : tv.getText().toString();
	}
}
