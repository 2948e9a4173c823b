/*
 * Runs the tablet UI (sw600dp) end to end under Robolectric, each test starting at the launcher
 * and driving the TabletBaseActivity that SplashActivity starts through the fragment shown in its
 * container. The shell and its controller are held in base and casca so a test can restart it with
 * iniciarDeNovo, rotate it with recreate, and leave it for fecharCasca to end after the test.
 * processoNovo clears two statics before each test and on every restart, while preferences,
 * database and files carry over between starts. The helpers find views by class or id in the view
 * tree, read the visible container fragment, and wait on dialogs by the ids they contain.
 */
package br.com.pelranix.nuvemjornaleiro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.melrodex.ui.viewer.ViewerActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.SplashActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletEditoriais;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletLogin;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletNoticiasCategoria;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletPrincipal;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletTitulos;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentoTabletWebView;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the tablet UI (sw600dp), each from the launcher: SplashActivity, TabletBaseActivity with
 * FragmentTabletSplash, FragmentTabletLogin, FragmentTabletPrincipal... against the backend stand-in.
 */
@Config(qualifiers = "sw600dp")
public class TabletTest extends AppTestBase {

	/**
	 * The shell on screen; it is replaced on every start and after recreate, so it is read again
	 * from casca at those points rather than kept in locals.
	 */
	private TabletBaseActivity base;
	/**
	 * Controller of the shell, used to take it down on restart and teardown and to recreate it as
	 * a rotation would.
	 */
	private ActivityController<TabletBaseActivity> casca;

	/** Each test is a fresh start of the app: the tablet screens' statics as a new process has them. */
	@Before
	public void processoNovo() {
		// Both statics outlive a test within one JVM; operacao is checked as revista or estante,
		// so each start has to begin from null.
		FragmentTabletPrincipal.operacao = null;
		TabletBaseActivity.currentFragment = null;
	}

	// --- log in -------------------------------------------------------------------------

	@Test
	public void logInWithTheFormOpensTheMagazineShelves() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		// screen(base) is the failure message, so a failed check prints what was on screen.
		assertTrue(screen(base), screen(base).contains("Especial Natal solidário"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
		// A wrong password shows the server's text in the error dialog, stays on the login
		// fragment and stores no login for the next start.
		iniciar();
		((EditText) base.findViewById(R.id.txttelefone)).setText("leitor@exemplo.com.br");
		((EditText) base.findViewById(R.id.txtSenha)).setText("errada");
		base.findViewById(R.id.btnEntrar).performClick();
		waitFor(() -> dialogo(R.id.tvText) != null, 10000);
		assertEquals(base.getString(R.string.erro_no_login), dialogo(R.id.tvTitulo).getText().toString());
		assertEquals("Login ou senha incorretos.", dialogo(R.id.tvText).getText().toString());
		assertTrue(visivel() instanceof FragmentTabletLogin);
		assertFalse(SocialUtils.isLoginStored(base));
	}

	@Test
	public void storedLoginLogsInByItselfAndOfflineOpensOnTheShelf() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		// next start, online: no form
		iniciarDeNovo();
		// The stored login skips the form and reaches the main fragment directly.
		waitFor(() -> visivel() instanceof FragmentTabletPrincipal, 20000);
		// next start, offline, session still valid: the shelf
		ShadowConnectivityManager rede = shadowOf((ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no active network the next start is offline, and the stored session opens on the
		// shelf in estante mode.
		rede.setActiveNetworkInfo(null);
		iniciarDeNovo();
		waitFor(() -> visivel() instanceof FragmentTabletTitulos, 20000);
		assertEquals(base.getString(R.string.minha_estante), base.getSupportActionBar().getTitle().toString());
		assertEquals("estante", FragmentTabletPrincipal.operacao);
	}

	// --- forgot password ----------------------------------------------------------------

	@Test
	public void forgotPasswordShowsTheServersAnswer() throws Exception {
		iniciar();
		((EditText) base.findViewById(R.id.txttelefone)).setText("leitor@exemplo.com.br");
		base.findViewById(R.id.tvesquecisenha).performClick();
		// The answer shows the address masked, so only that masked part is checked.
		waitFor(() -> dialogo(R.id.tvtexto) != null, 10000);
		assertTrue(dialogo(R.id.tvtexto).getText().toString().contains("l***@exemplo.com.br"));
	}

	// --- magazines, category spinner --------------------------------------------------------

	@Test
	public void categorySpinnerShowsTheTitlesOfThatCategory() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		// Row 2 of the spinner is Economia in the backend data; escolher selects it the way the
		// dropdown does.
		Spinner spinner = (Spinner) base.findViewById(R.id.tabmainspinner);
		assertEquals("Economia", spinner.getItemAtPosition(2).toString());
		escolher(spinner, 2);
		// The action bar title changes to the category once it is chosen; the pump then lets the
		// grid fill.
		waitFor(() -> "Economia".contentEquals(base.getSupportActionBar().getTitle()), 10000);
		pump(300);
		assertTrue(screen(base).contains("O futuro do trabalho remoto"));
		// A headline from the default list must be gone, showing the grid was replaced rather than
		// extended.
		assertTrue(!screen(base).contains("Especial Natal solidário"));
	}

	// --- newspapers, regions spinner ----------------------------------------------------------

	@Test
	public void newspapersTabAndRegionSpinner() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		base.findViewById(R.id.tbmainlayjornais).performClick();
		final Spinner spinner = (Spinner) base.findViewById(R.id.tabmainspinner);
		// Once the newspapers tab fills the spinner with regions its tag is jornal, which the wait
		// uses to know the tab has loaded.
		waitFor(() -> "jornal".equals(spinner.getTag()), 10000);
		pump(300);
		assertTrue(screen(base).contains("Comércio prevê vendas recordes no Natal"));
		assertEquals("Sul", spinner.getItemAtPosition(2).toString());
		escolher(spinner, 2);
		waitFor(() -> "Sul".contentEquals(base.getSupportActionBar().getTitle()), 10000);
		pump(300);
		assertTrue(screen(base).contains("Porto Alegre recebe festival de verão"));
		assertTrue(!screen(base).contains("Comércio prevê vendas recordes no Natal"));
	}

	// --- editions of a title ------------------------------------------------------------------

	@Test
	public void coverTapShowsTheEditionsOfTheTitle() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		// The first cover opens that title's editions; 512 and 514 are edition numbers from the
		// backend data.
		abrirTitulo(0);
		assertEquals("Panorama Semanal", base.getSupportActionBar().getTitle().toString());
		assertTrue(screen(base).contains("512"));
		assertTrue(screen(base).contains("514"));
	}

	// --- edition detail dialog --------------------------------------------------------------

	@Test
	public void editionDetailDialogShowsTheEditionKeepsItOfflineAndSharesIt() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		abrirTitulo(0);
		// The first edition opens the detail dialog; textos lists its shown, non-empty texts in
		// tree order, so the expected string fixes both content and order.
		capas().get(0).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("[Panorama Semanal, Edição 514 - 10/12/2026, Categoria: Atualidades, Revista semanal de atualidades, política e "
				+ "comportamento. Nesta edição: Especial Natal solidário., Ler, Adicionar à estante]", textos(d.getWindow().getDecorView()).toString());
		// delete is for the shelf only
		assertFalse(d.findViewById(R.id.tabdetalhesexcluirestante).isShown());

		// Keeping the edition queues a download: the toast says it is waiting for transfer, the
		// button is disabled against a second tap, and DAOConteudo holds edition 1003 with status
		// AGUARDANDO for the logged-in subscriber.
		Button guardar = (Button) d.findViewById(R.id.tabdetalhesimgaddestante);
		guardar.performClick();
		assertEquals(base.getString(R.string.aguardando_transferencia), ShadowToast.getTextOfLatestToast());
		assertFalse(guardar.isEnabled());
		Thumb t = new DAOConteudo(base).list(LoginTransaction.getInstance().getSubscriber()).get(0);
		assertEquals(Integer.valueOf(1003), t.getIdThumb());
		assertEquals(StatusEnum.AGUARDANDO.getValueInteger(), t.getStatusDownload());

		// Share, then the e-mail row, starts a mailto intent whose text names the title.
		d.findViewById(R.id.tabdetalhesimgcompartilhar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tabsociallinearEmail).performClick();
		Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mailto", email.getData().getScheme());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Panorama Semanal"));
	}

	@Test
	public void atMostFiveEditionsAreKeptForOfflineReading() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		abrirTitulo(0);
		// Three editions of the first title and two of the second make five; the sixth is refused
		// with the offline limit toast and the stored count stays 5.
		for (int i = 0; i < 3; i++) guardar(i);
		base.findViewById(R.id.tbmainlayrevista).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletPrincipal, 10000);
		pump(300);
		abrirTitulo(1);
		guardar(0);
		guardar(1);
		assertEquals(base.getString(R.string.aguardando_transferencia), ShadowToast.getTextOfLatestToast());
		guardar(2);
		assertEquals(base.getString(R.string.limite_leitura_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(5, new DAOConteudo(base).list(LoginTransaction.getInstance().getSubscriber()).size());
	}

	// --- my shelf -----------------------------------------------------------------------------

	@Test
	public void shelfRegistersTheZipsOnTheDeviceAndDeletesOne() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		// The zip for 1102 is what the shelf offers to register; answering yes lists it as Edição
		// 89.
		File zip = zip(1102);
		base.findViewById(R.id.tbmainlayestante).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletTitulos, 10000);
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !capas().isEmpty(), 10000);
		assertTrue(screen(base).contains("Edição 89"));

		capas().get(0).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// the zip is on the device: "Ler" opens it in the viewer (past the ad slides the first start asked for)
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
		// Ler is tapped only after the recorded starts are drained, so follow() returns the viewer
		// rather than an earlier screen.
		d.findViewById(R.id.tabdetalhesimgler).performClick();
		Activity viewer = follow();
		assertTrue(viewer instanceof ViewerActivity);
		viewer.finish();
		// Delete asks for confirmation; yes removes the zip file, shows the removed toast and
		// empties the grid.
		d.findViewById(R.id.tabdetalhesexcluirestante).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(200);
		assertFalse(zip.exists());
		assertEquals(base.getString(R.string.conteudo_removido), ShadowToast.getTextOfLatestToast());
		assertTrue(capas().isEmpty());
	}

	// --- news ---------------------------------------------------------------------------------

	@Test
	public void newsEditorialsThenNewsByCategoryThenAnArticle() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		// The news tab opens the editorials grid, and its first cover opens the news of that
		// category.
		base.findViewById(R.id.tbmainlaynoticias).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletEditoriais, 10000);
		pump(300);
		assertFalse(capas().isEmpty());
		capas().get(0).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletNoticiasCategoria, 10000);
		pump(300);
		assertTrue(screen(base).contains("Inflação de novembro fica abaixo do esperado"));

		// The category's news sit in a Gallery inside tbmainlaylist; clicking its first child
		// opens the article web view, titled with the agency name.
		Gallery galeria = (Gallery) todos(base.findViewById(R.id.tbmainlaylist), Gallery.class).get(0);
		galeria.performItemClick(galeria.getChildAt(0), 0, 0);
		waitFor(() -> visivel() instanceof FragmentoTabletWebView, 10000);
		assertTrue(base.getSupportActionBar().getTitle().toString().startsWith("Agência Sul Notícias: "));

		// the tablet turns while the magazines tab loads: the magazines open on the new screen
		base.findViewById(R.id.tbmainwebviewlayrevista).performClick();
		// recreate runs while the tab switch is still pending; base is read again from casca
		// because the old instance is destroyed.
		casca.recreate();
		base = casca.get();
		waitFor(() -> visivel() instanceof FragmentTabletPrincipal, 10000);
		assertEquals("revista", FragmentTabletPrincipal.operacao);
	}

	@Test
	public void editorialsScreenConfigureButtonAndMagazinesTab() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		base.findViewById(R.id.tbmainlaynoticias).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletEditoriais, 10000);
		// The configure button opens the preferences dialog, recognised by its confirm button;
		// after dismissing it, the magazines tab brings back revista mode.
		base.findViewById(R.id.tabmainiv_config_tab_banca).performClick();
		waitFor(() -> dialogo(R.id.configconfirm) != null, 10000);
		ShadowDialog.getLatestDialog().dismiss();
		base.findViewById(R.id.tbmainlayrevista).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletPrincipal, 10000);
		pump(300);
		assertEquals("revista", FragmentTabletPrincipal.operacao);
		assertTrue(screen(base).contains("Especial Natal solidário"));
	}

	// --- news preferences ---------------------------------------------------------------------

	@Test
	public void unconfiguredUserIsSentToThePreferencesAndSavingShowsTheEditorials() throws Exception {
		// This account has no news preferences, so the news tab opens the preferences dialog with
		// a first-access toast instead of the editorials.
		entrar("carla@exemplo.com.br", "carla2026");
		base.findViewById(R.id.tbmainlaynoticias).performClick();
		waitFor(() -> dialogo(R.id.configconfirm) != null, 10000);
		assertEquals(base.getString(R.string.configuracao_primeiro_acesso), ShadowToast.getTextOfLatestToast());
		Dialog d = ShadowDialog.getLatestDialog();
		// Ticks the first checkbox in each of the four lists before confirming, which closes the
		// dialog and shows the editorials.
		for (int lista : new int[] { R.id.configlvpais, R.id.configlvagencia, R.id.configlvidioma, R.id.configlveditorial })
			todos(d.findViewById(lista), R.id.lvconfigcheckbox).get(0).performClick();
		d.findViewById(R.id.configconfirm).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletEditoriais, 10000);
		assertFalse(d.isShowing());
		pump(300);
		assertFalse(capas().isEmpty());
	}

	// --- search ------------------------------------------------------------------------------

	@Test
	public void toolbarSearchShowsTheResults() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		SearchView busca = busca();
		// A three-letter query is refused with the texto3cara toast; a longer one opens the
		// results with the title resultados_para plus the query.
		busca.setQuery("Pla", true);
		pump(200);
		assertEquals(base.getString(R.string.texto3cara), ShadowToast.getTextOfLatestToast());
		busca.setQuery("Placar", true);
		waitFor(() -> visivel() instanceof FragmentTabletTitulos, 10000);
		pump(300);
		assertEquals(base.getString(R.string.resultados_para) + "Placar", base.getSupportActionBar().getTitle().toString());
		assertTrue(screen(base).contains("Edição 303"));
	}

	// --- drawer ------------------------------------------------------------------------------

	@Test
	public void drawerHomeHowItWorksContactAndTerms() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		abrirTitulo(0);
		// Drawer row 0 returns to the main screen from the editions grid.
		menu(0);
		waitFor(() -> visivel() instanceof FragmentTabletPrincipal, 10000);

		// Row 1 opens a dialog with an 8-page ViewPager and a CirclePageIndicator.
		menu(1);
		Dialog como = ShadowDialog.getLatestDialog();
		ViewPager paginas = (ViewPager) como.findViewById(R.id.comofuncionatabview_pager);
		assertEquals(8, paginas.getAdapter().getCount());
		assertTrue(como.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		como.dismiss();

		// Row 2 starts a mailto intent addressed to emailfaleconosco.
		menu(2);
		Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mailto", email.getData().getScheme());
		assertEquals(base.getString(R.string.emailfaleconosco), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Row 4 shows the terms in a dialog WebView; the check accepts either of the two load
		// calls.
		menu(4);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tmtabwebvietablet) != null, 10000);
		WebView termos = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.tmtabwebvietablet);
		assertTrue(shadowOf(termos).getLastLoadDataWithBaseURL() != null || shadowOf(termos).getLastLoadData() != null);
	}

	@Test
	public void drawerAccountPanelChangesThePasswordAndLogoutGoesBackToLogin() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		// Row 3 is the account panel, showing the subscriber's name and the change-password and
		// settings links.
		View conta = linhaDoMenu(3);
		assertEquals("Ana Souza", ((TextView) conta.findViewById(R.id.menulateraltabtvnome)).getText().toString());
		conta.findViewById(R.id.menulateraltabtvsenha).performClick();
		Dialog troca = ShadowDialog.getLatestDialog();
		((EditText) troca.findViewById(R.id.txtsenhaatual)).setText("leitura123");
		((EditText) troca.findViewById(R.id.txtnovasenha)).setText("novasenha1");
		((EditText) troca.findViewById(R.id.txtconfsenha)).setText("novasenha1");
		troca.findViewById(R.id.btnOk).performClick();
		waitFor(() -> !troca.isShowing(), 10000);
		assertEquals(base.getString(R.string.senha_alterada_com_sucesso), ShadowToast.getTextOfLatestToast());

		conta.findViewById(R.id.menulateraltabtvconfig).performClick();
		waitFor(() -> dialogo(R.id.configconfirm) != null, 10000);
		ShadowDialog.getLatestDialog().dismiss();

		// the next start logs in by itself with the new password
		iniciarDeNovo();
		waitFor(() -> visivel() instanceof FragmentTabletPrincipal, 20000);

		// Row 5 logs out after yes; the extra 2000 ms pump checks the login screen stays instead
		// of logging in again by itself.
		menu(5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletLogin, 20000);
		pump(2000);
		assertTrue(visivel() instanceof FragmentTabletLogin);
	}

	@Test
	public void afterALogoutInShelfModeTheNextLoginOpensTheMagazines() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		// Opening the shelf and answering no to the register question leaves the app in shelf mode
		// before the logout.
		base.findViewById(R.id.tbmainlayestante).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletTitulos, 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pump(200);
		menu(5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletLogin, 20000);
		((EditText) base.findViewById(R.id.txttelefone)).setText("leitor@exemplo.com.br");
		((EditText) base.findViewById(R.id.txtSenha)).setText("leitura123");
		base.findViewById(R.id.btnEntrar).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletPrincipal, 20000);
		pump(300);
		// After logging in again the first cover opens Panorama Semanal's editions, so the main
		// screen is back in magazines mode, not shelf mode.
		abrirTitulo(0);
		assertEquals("Panorama Semanal", base.getSupportActionBar().getTitle().toString());
	}

	// --- exit --------------------------------------------------------------------------------

	@Test
	public void backAsksWhetherToLeaveAndYesEndsTheApp() throws Exception {
		entrar("leitor@exemplo.com.br", "leitura123");
		// Back on the main screen asks whether to leave; no closes the question and keeps the
		// shell running.
		base.onBackPressed();
		AlertDialog sair = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(base.getString(R.string.deseja_sair_do_aplicativo), shadowOf(sair).getMessage().toString());
		sair.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pump(100);
		assertFalse(sair.isShowing());
		assertFalse(base.isFinishing());

		base.onBackPressed();
		sair = ShadowAlertDialog.getLatestAlertDialog();
		// "Sim" ends the process (System.exit), which the test host turns into an exception
		SecurityManager antes = System.getSecurityManager();
		// Records the status passed to System.exit and throws to stop the exit; checkPermission is
		// overridden so every other check passes while this manager is set.
		final int[] saida = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkExit(int status) { saida[0] = status; throw new SecurityException("exit"); }
			@Override public void checkPermission(java.security.Permission p) { }
		});
		try {
			sair.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			pump(100);
		} catch (SecurityException fimDoProcesso) {
			// the app ended its process here
		} finally {
			// Restoring the previous manager in finally limits the override to this test, whether
			// the click threw or not.
			System.setSecurityManager(antes);
		}
		// Exit status 1 and a finishing shell show that yes ran the app's exit path.
		assertEquals(1, saida[0]);
		assertTrue(base.isFinishing());
	}

	// --- helpers ---------------------------------------------------------------------------------

	/** Launcher start up to the login screen. */
	private void iniciar() throws Exception {
		abrirApp();
		waitFor(() -> visivel() instanceof FragmentTabletLogin, 20000);
	}

	/** The launcher: SplashActivity starts the tablet shell, which this test keeps in hand to end it later. */
	private void abrirApp() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		final Intent[] proxima = new Intent[1];
		// The assignment inside the condition keeps the intent that ended the wait, because
		// getNextStartedActivity removes it from the record.
		waitFor(() -> (proxima[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000);
		assertEquals(TabletBaseActivity.class.getName(), proxima[0].getComponent().getClassName());
		// The shell is built from that intent and taken through create to resume by setup; the
		// controller stays in casca for later lifecycle calls.
		casca = Robolectric.buildActivity(TabletBaseActivity.class, proxima[0]).setup();
		base = casca.get();
	}

	@After
	public void fecharCasca() {
		// Ends the shell after each test; one the test already destroyed throws, and that is
		// ignored.
		if (casca != null) try { casca.pause().stop().destroy(); } catch (RuntimeException jaFechada) { }
	}

	/**
	 * The user leaves (the app ends its process on exit, so its statics go) and opens the app again from the
	 * launcher. The stored preferences and files stay.
	 */
	private void iniciarDeNovo() throws Exception {
		// The shell is destroyed before the statics are cleared, so the new shell starts from them
		// as a new process would.
		casca.pause().stop().destroy();
		processoNovo();
		abrirApp();
	}

	/** Logs in with the e-mail login type through the form and waits for the main screen. */
	private void entrar(String login, String senha) throws Exception {
		iniciar();
		((EditText) base.findViewById(R.id.txttelefone)).setText(login);
		((EditText) base.findViewById(R.id.txtSenha)).setText(senha);
		base.findViewById(R.id.btnEntrar).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletPrincipal, 20000);
		pump(300);
	}

	/**
	 * Picks a spinner row as the dropdown does on a device: the real AbsSpinner selection, which lays out the
	 * row and then tells the listener with that row's view. (Robolectric's setSelection(int) tells it at once
	 * with no view.)
	 */
	private void escolher(Spinner spinner, int posicao) throws Exception {
		// The two-argument setSelection with animate false, followed by a pump, so the listener
		// gets the laid-out row's view.
		spinner.setSelection(posicao, false);
		pump(100);
	}

	/** Opens the detail dialog of the edition at that position and taps its keep-offline button. */
	private void guardar(int posicao) throws Exception {
		capas().get(posicao).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.tabdetalhesimgaddestante).performClick();
		// The pumps let the tap's toast and the dialog's dismissal settle before the next cover is
		// tapped.
		pump(100);
		d.dismiss();
		pump(100);
	}

	/** Taps a row of the drawer's menu. */
	private void menu(int posicao) throws Exception {
		ListView lista = (ListView) base.findViewById(R.id.navigation_drawer);
		// Clicks with the row's real view, so a handler that reads the view gets the row on
		// screen.
		lista.performItemClick(linhaDoMenu(posicao), posicao, posicao);
		pump(200);
	}

	private View linhaDoMenu(int posicao) {
		ListView lista = (ListView) base.findViewById(R.id.navigation_drawer);
		// The child index is the adapter position minus the first visible position; a row off
		// screen gives null.
		return lista.getChildAt(posicao - lista.getFirstVisiblePosition());
	}

	private SearchView busca() {
		Toolbar barra = (Toolbar) base.findViewById(R.id.toolbar);
		// The search field is the action view of the menubuscar item in the toolbar's menu.
		return (SearchView) barra.getMenu().findItem(R.id.menubuscar).getActionView();
	}

	private static List<View> todos(View raiz, Class<?> tipo) {
		List<View> out = new ArrayList<>();
		// Collects raiz and every descendant that is an instance of tipo, in depth-first order.
		if (tipo.isInstance(raiz)) out.add(raiz);
		if (raiz instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) out.addAll(todos(((ViewGroup) raiz).getChildAt(i), tipo));
		return out;
	}

	/** Taps the cover at that position on the main screen's shelves and waits for the editions grid. */
	private void abrirTitulo(int posicao) throws Exception {
		capas().get(posicao).performClick();
		waitFor(() -> visivel() instanceof FragmentTabletTitulos, 10000);
		pump(300);
	}

	/** The cover images of the grid on screen. */
	private List<View> capas() {
		// Covers are found by their image id anywhere inside the thumbnail list.
		return todos(base.findViewById(R.id.tabthumblistathumbs), R.id.tabthumbimgthumbleft);
	}

	private static List<String> textos(View v) {
		List<String> out = new ArrayList<>();
		// Only shown TextViews with text are listed, so hidden buttons and empty labels stay out
		// of the comparison.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown()) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(textos(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private Fragment visivel() {
		for (Fragment f : base.getSupportFragmentManager().getFragments())
			if (f != null && f.isVisible() && f.getId() == R.id.container) return f;
		return null;
	}

	/** The TextView with that id in the latest dialog, if it is showing. */
	private TextView dialogo(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null until the latest dialog is showing, so a waiting caller keeps polling; a
		// missing id also gives null.
		if (d == null || !d.isShowing()) return null;
		return (TextView) d.findViewById(id);
	}

	private static List<View> todos(View raiz, int id) {
		List<View> out = new ArrayList<>();
		juntar(raiz, id, out);
		return out;
	}

	private static void juntar(View v, int id, List<View> out) {
		// Adds v when its id matches, then visits its children, so matches come out in depth-first
		// order.
		if (v.getId() == id) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) juntar(((ViewGroup) v).getChildAt(i), id, out);
	}
}
