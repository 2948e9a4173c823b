package br.com.pelranix.nuvemjornaleiro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.melrodex.ui.viewer.ViewerActivity;

import br.com.pelranix.nuvemjornaleiro.activity.ActMainActivity;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityPublicidade;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.SplashActivity;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentConfiguracoesAgencias;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentHomeNovoJS;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentNoticiasNovo;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentComoFunciona;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentMinhaConta;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentWebView;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentWebViewNoticia;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadCheck;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone: shelf, news, news preferences and the drawer, each from the launcher
 * through the login screen, against the backend stand-in.
 */
public class PhoneShelfNewsTest extends AppTestBase {

	/**
	 * An edition kept offline (details -> download) is on the shelf with a zip found on the
	 * device; offline only it shows; "remove offline" from its editions grid leaves that grid as is.
	 */
	@Test
	public void shelfKeepsAnEditionOfflineListsItAndRemovesIt() throws Exception {
		zip(1001);
		BaseActivity base = entrar("leitor@exemplo.com.br", "leitura123");
		// Panorama Semanal -> its editions -> Edição 514 (1003) -> details -> keep offline
		item(lista(base, R.id.rv_fragment_conteudo_novo_js, 6), 1).findViewById(R.id.iv_thumb_item_lista_conteudo).performClick();
		RecyclerView edicoes = lista(base, R.id.rv_fragment_conteudo_geral_novo_js, 3);
		item(edicoes, 0).findViewById(R.id.iv_thumb_item_lista_conteudo).performClick();
		pump(500);
		base.findViewById(R.id.detalhesimgaddestante).performClick();
		baixar(base);
		assertEquals(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger(), status(1003));
		waitFor(() -> ((TextView) base.findViewById(R.id.detalhesimgaddestante)).getText().toString()
				.equals(base.getString(R.string.removerestante)), 5000);

		// the shelf tab: the dialog links 1001.zip to the user; the kept edition comes first
		menu(base, 0);
		base.findViewById(R.id.btn_home_estante__menu_conteudo_fragment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> status(1001) != null, 20000);
		RecyclerView estante = lista(base, R.id.rv_fragment_conteudo_novo_js, 2);
		assertEquals("[Edição 514 - 10/12/2026, Edição 512 - 26/11/2026]", textos(estante, R.id.tv_descricao_item_lista_conteudo).toString());
		assertTrue(item(estante, 0).findViewById(R.id.icon_offline).isShown());

		// offline, only the edition available offline is on the shelf
		ConnectivityManager cm = (ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		base.findViewById(R.id.btn_home_estante__menu_conteudo_fragment).performClick();
		assertEquals("[Edição 514 - 10/12/2026]", textos(lista(base, R.id.rv_fragment_conteudo_novo_js, 1), R.id.tv_descricao_item_lista_conteudo).toString());
		shadowOf(cm).setActiveNetworkInfo(rede);

		// back online, in Panorama's editions grid: remove offline
		base.findViewById(R.id.btn_home_revista__menu_conteudo_fragment).performClick();
		item(lista(base, R.id.rv_fragment_conteudo_novo_js, 6), 1).findViewById(R.id.iv_thumb_item_lista_conteudo).performClick();
		edicoes = lista(base, R.id.rv_fragment_conteudo_geral_novo_js, 3);
		item(edicoes, 0).findViewById(R.id.btn_menu_item_lista_conteudo).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_conteudo_offline, 0);
		pump(500);
		assertEquals(StatusEnum.DISPONIVEL.getValueInteger(), status(1003));
		assertEquals(3, edicoes.getAdapter().getItemCount());
		assertTrue(!item(edicoes, 0).findViewById(R.id.icon_offline).isShown());
	}

	/** A zip found on the device is linked to the user and read, and deleting it takes row and file. */
	@Test
	public void shelfRegistersADownloadedFileAndDeletesIt() throws Exception {
		File arquivo = zip(2001);
		BaseActivity base = entrar("leitor@exemplo.com.br", "leitura123");
		base.findViewById(R.id.btn_home_estante__menu_conteudo_fragment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RecyclerView estante = lista(base, R.id.rv_fragment_conteudo_novo_js, 1);
		assertEquals("[Diário Paulista]", textos(estante, R.id.tv_titulo_item_lista_conteudo).toString());
		// the zip is on the device: "Ler" opens it, with no download
		item(estante, 0).findViewById(R.id.btn_menu_item_lista_conteudo).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_conteudo_ler, 0);
		Activity viewer = follow();
		assertTrue(viewer instanceof ViewerActivity);
		viewer.finish();
		assertEquals(null, startedService(DownloadService.class));

		item(estante, 0).findViewById(R.id.btn_menu_item_lista_conteudo).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_conteudo_excluir, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(500);
		assertEquals(base.getString(R.string.conteudo_removido), ShadowToast.getTextOfLatestToast());
		assertEquals(0, estante.getAdapter().getItemCount());
		assertEquals(null, status(2001));
		assertTrue(!arquivo.exists());
	}

	/** Rule: with 5 editions already kept offline on the device, a sixth is refused. */
	@Test
	public void aSixthOfflineEditionIsRefused() throws Exception {
		BaseActivity base = entrar("leitor@exemplo.com.br", "leitura123");
		// five editions another reader of this phone keeps offline
		DAOConteudo dao = new DAOConteudo(base);
		for (int id = 2001; id <= 2005; id++) {
			Thumb t = new Thumb();
			t.setIdThumb(id);
			t.setIdUsuario(100567);
			dao.insert(t, StatusEnum.DISPONIVEL_OFFLINE.getValueInteger());
		}
		DatabaseManager.getInstance().closeDatabase();
		item(lista(base, R.id.rv_fragment_conteudo_novo_js, 6), 1).findViewById(R.id.iv_thumb_item_lista_conteudo).performClick();
		item(lista(base, R.id.rv_fragment_conteudo_geral_novo_js, 3), 0).findViewById(R.id.iv_thumb_item_lista_conteudo).performClick();
		pump(500);
		base.findViewById(R.id.detalhesimgaddestante).performClick();
		pump(500);
		assertEquals(base.getString(R.string.limite_leitura_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(null, status(1003));
	}

	/** News tab -> all agencies -> news of one -> the article. */
	@Test
	public void newsTabShowsAgenciesTheirNewsAndAnArticle() throws Exception {
		BaseActivity base = entrar("leitor@exemplo.com.br", "leitura123");
		base.findViewById(R.id.btn_home_noticias__menu_conteudo_fragment).performClick();
		// leitor's preferences give three agency/country pairs, after the configure row
		RecyclerView agencias = lista(base, R.id.rv_fragment_conteudo_novo_js, 4);
		assertEquals("[Brasil, Brasil, Estados Unidos]", textos(agencias, R.id.tv_titulo_item_lista_conteudo).toString());

		// the first one: Agência Sul Notícias in Brasil, four news items after the configure row
		item(agencias, 1).findViewById(R.id.iv_thumb_item_lista_conteudo).performClick();
		waitFor(() -> visivel(base) instanceof FragmentNoticiasNovo, 20000);
		RecyclerView noticias = lista(base, R.id.rv_fragment_conteudo_geral_novo_js, 5);
		TextView primeira = (TextView) item(noticias, 1).findViewById(R.id.tvresumo);
		assertEquals("Inflação de novembro fica abaixo do esperado", primeira.getText().toString());

		item(noticias, 1).findViewById(R.id.lay_noticia_novo).performClick();
		waitFor(() -> visivel(base) instanceof FragmentWebViewNoticia, 20000);
		WebView artigo = (WebView) base.findViewById(R.id.noticiaswebview);
		assertTrue(shadowOf(artigo).getLastLoadData().data.contains("<h1>Inflação de novembro fica abaixo do esperado</h1>"));
	}

	/** An unconfigured user is sent to the preferences; saved, the agencies reload. */
	@Test
	public void newsPreferencesAreSavedAndTheAgenciesReload() throws Exception {
		BaseActivity base = entrar("carla@exemplo.com.br", "carla2026");
		base.findViewById(R.id.btn_home_noticias__menu_conteudo_fragment).performClick();
		waitFor(() -> visivel(base) instanceof FragmentConfiguracoesAgencias, 20000);

		marcar(base, R.id.configlvpais, 0);      // Brasil
		marcar(base, R.id.configlvagencia, 0);   // Agência Sul Notícias
		marcar(base, R.id.configlvidioma, 0);    // Português
		marcar(base, R.id.configlveditorial, 1); // Economia
		base.findViewById(R.id.configconfirm).performClick();

		waitFor(() -> visivel(base) instanceof FragmentHomeNovoJS, 20000);
		assertEquals(base.getString(R.string.gravacao_sucesso), ShadowToast.getTextOfLatestToast());
		RecyclerView agencias = lista(base, R.id.rv_fragment_conteudo_novo_js, 2);
		assertEquals("[Brasil]", textos(agencias, R.id.tv_titulo_item_lista_conteudo).toString());
	}

	/** Rule: more than 5 countries is refused, and nothing is saved. */
	@Test
	public void sixCountriesAreRefused() throws Exception {
		BaseActivity base = entrar("carla@exemplo.com.br", "carla2026");
		base.findViewById(R.id.btn_home_noticias__menu_conteudo_fragment).performClick();
		waitFor(() -> visivel(base) instanceof FragmentConfiguracoesAgencias, 20000);
		for (int i = 0; i < 6; i++) marcar(base, R.id.configlvpais, i);
		marcar(base, R.id.configlvagencia, 0);
		marcar(base, R.id.configlvidioma, 0);
		marcar(base, R.id.configlveditorial, 1);
		base.findViewById(R.id.configconfirm).performClick();
		pump(1000);
		assertEquals("Selecione até 5 países.", ShadowToast.getTextOfLatestToast());
		assertTrue(visivel(base) instanceof FragmentConfiguracoesAgencias);
	}

	/** The drawer's Como funciona, Fale conosco, Termos and Início rows. */
	@Test
	public void drawerRowsOpenTheirScreens() throws Exception {
		BaseActivity base = entrar("leitor@exemplo.com.br", "leitura123");

		menu(base, 1);
		waitFor(() -> visivel(base) instanceof FragmentComoFunciona, 5000);
		ViewFlipper flipper = (ViewFlipper) base.findViewById(R.id.view_flipper);
		assertEquals(10, flipper.getChildCount());
		assertTrue(base.findViewById(R.id.cpIndicator).isShown());
		arrastar(flipper, 300, 50); // swipe left: next page
		assertEquals(1, flipper.getDisplayedChild());

		menu(base, 2);
		Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mailto", email.getData().getScheme());
		assertEquals(base.getString(R.string.emailfaleconosco), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		menu(base, 4);
		waitFor(() -> visivel(base) instanceof FragmentWebView, 20000);
		WebView termos = (WebView) base.findViewById(R.id.webviewpuro);
		assertTrue(shadowOf(termos).getLastLoadData().data.contains("Ao usar a Nuvem do Jornaleiro"));

		menu(base, 0);
		waitFor(() -> visivel(base) instanceof FragmentHomeNovoJS, 5000);
	}

	/** Minha conta (name, e-mail, a password change the next start logs in with) and Sair back to a login that stays put. */
	@Test
	public void myAccountChangesThePasswordAndLogoutForgetsTheLogin() throws Exception {
		BaseActivity base = entrar("leitor@exemplo.com.br", "leitura123");
		menu(base, 3);
		waitFor(() -> visivel(base) instanceof FragmentMinhaConta, 5000);
		assertEquals("Ana Souza", ((TextView) base.findViewById(R.id.minhacontatvnome)).getText().toString());
		assertEquals("leitor@exemplo.com.br", ((TextView) base.findViewById(R.id.minhacontatvemail)).getText().toString());

		base.findViewById(R.id.minhacontatvsenha).performClick();
		Dialog senha = ShadowDialog.getLatestDialog();
		((EditText) senha.findViewById(R.id.txtsenhaatual)).setText("leitura123");
		((EditText) senha.findViewById(R.id.txtnovasenha)).setText("nova2027");
		((EditText) senha.findViewById(R.id.txtconfsenha)).setText("nova2027");
		senha.findViewById(R.id.btnOk).performClick();
		waitFor(() -> !senha.isShowing(), 20000);
		assertEquals(base.getString(R.string.senha_alterada_com_sucesso), ShadowToast.getTextOfLatestToast());

		// the next start logs in by itself, with the new password
		endActivities();
		LoginTransaction.setInstance(null);
		BaseActivity.currentFragment = null;
		assertTrue(startPhone() instanceof ActMainActivity);
		BaseActivity denovo = (BaseActivity) follow();
		waitFor(() -> visivel(denovo) instanceof FragmentHomeNovoJS, 20000);

		menu(denovo, 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ActMainActivity login = (ActMainActivity) follow();
		pump(2000);
		// the stored login is gone, so the login form stays: nothing logs in by itself
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(login.findViewById(R.id.btnEntrar).isShown());
		assertTrue(!SocialUtils.isLoginStored(login));
	}

	/* ---------------------------------------------------------------------------------------- */

	/** Launcher -> splash (-> ad slides) -> login screen -> typed e-mail login -> BaseActivity. */
	private BaseActivity entrar(String login, String senha) throws Exception {
		Activity a = startPhone();
		((EditText) a.findViewById(R.id.txtLogin)).setText(login);
		((EditText) a.findViewById(R.id.txtSenha)).setText(senha);
		a.findViewById(R.id.btnEntrar).performClick();
		BaseActivity base = (BaseActivity) follow();
		waitFor(() -> visivel(base) instanceof FragmentHomeNovoJS, 20000);
		pump(1000);
		return base;
	}

	/** The status of the user's row for an edition, or null if there is none. */
	private static Integer status(int id) {
		List<Thumb> l = new DAOConteudo(RuntimeEnvironment.getApplication()).list(LoginTransaction.getInstance().getSubscriber());
		DatabaseManager.getInstance().closeDatabase();
		for (Thumb t : l) if (t.getIdThumb() == id) return t.getStatusDownload();
		return null;
	}

	/** Runs the download queue and the download service as the system would, to the end. */
	private void baixar(BaseActivity base) throws Exception {
		runService(DownloadCheck.class);
		runService(DownloadService.class);
		ActivityManager am = (ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(base, base.getClass());
		shadowOf(am).setTasks(Collections.singletonList(t));
		waitFor(() -> DownloadService.transaction.getStatus() == AsyncTask.Status.FINISHED, 20000);
		pump(500);
		if (DownloadHelper.mAlertDialog != null) DownloadHelper.mAlertDialog.dismiss();
	}

	/** Taps a row of the drawer. */
	private void menu(BaseActivity base, int linha) throws Exception {
		ListView menu = (ListView) base.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		menu.performItemClick(menu.getAdapter().getView(linha, null, menu), linha, linha);
		pump(500);
	}

	/** Taps the toggle/checkbox/tile of a row in one of the preference lists. */
	private void marcar(Activity a, int lista, int linha) throws Exception {
		AbsListView l = (AbsListView) a.findViewById(lista);
		l.getChildAt(linha - l.getFirstVisiblePosition()).findViewById(R.id.lvconfigcheckbox).performClick();
	}

	private RecyclerView lista(Activity a, int id, int itens) throws Exception {
		RecyclerView[] rv = new RecyclerView[1];
		waitFor(() -> (rv[0] = (RecyclerView) a.findViewById(id)) != null && rv[0].isShown()
				&& rv[0].getAdapter() != null && rv[0].getAdapter().getItemCount() == itens, 20000);
		pump(200);
		return rv[0];
	}

	private View item(RecyclerView rv, int posicao) throws Exception {
		rv.scrollToPosition(posicao);
		pump(100);
		return rv.findViewHolderForAdapterPosition(posicao).itemView;
	}

	/** The texts of one view of every item of the list, scrolling through it. */
	private List<String> textos(RecyclerView rv, int id) throws Exception {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
			TextView t = (TextView) item(rv, i).findViewById(id);
			if (t != null) l.add(t.getText().toString());
		}
		return l;
	}

	private void arrastar(View v, float de, float para) throws Exception {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, de, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, para, 100, 0));
		pump(500);
	}

	private static Fragment visivel(BaseActivity a) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
		return f != null && f.isVisible() ? f : null;
	}
}
