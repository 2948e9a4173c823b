/*
 * Shared steps for the download tests, on top of AppTestBase. The user steps drive the UI: log in
 * on phone or tablet, open the first card's menu, run DownloadCheck and DownloadService, and read
 * an edition through the thumbnail strip. The host helpers read an edition's download status from
 * DAOConteudo, send a tap, find the page label, find covers by their tags, and collect views of a
 * type from a view tree. baixarEAbrir runs DownloadCheck and then baixar, so a test must queue an
 * edition (for example with "Ler") before calling it.
 */
package br.com.pelranix.nuvemjornaleiro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.com.pelranix.nuvemjornaleiro.activity.ActMainActivity;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityPublicidade;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.SplashActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletPublicidadeActivity;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadCheck;
import br.com.pelranix.nuvemjornaleiro.utils.MyConstants;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import org.melrodex.ui.viewer.ViewerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps and the host's part in the download tests. */
abstract class DownloadSteps extends AppTestBase {

	/** The first magazine card on the phone: Panorama Semanal, its latest edition. */
	static final int EDICAO_CARTAO = 1003;

	// ---------------------------------------------------------------- the user's steps

	protected BaseActivity entrarNoCelular() throws Exception {
		// The splash starts the chain. The loop follows each started activity until the main
		// screen, the only one with the login fields used below.
		Activity a = launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		while (!(a instanceof ActMainActivity)) {
			// a first start may show the ad slides: "continue" goes on to the login
			if (a instanceof ActivityPublicidade) a.findViewById(R.id.button_publicidade).performClick();
			a = follow();
		}
		((EditText) a.findViewById(R.id.txtLogin)).setText("leitor@exemplo.com.br");
		((EditText) a.findViewById(R.id.txtSenha)).setText("leitura123");
		a.findViewById(R.id.btnEntrar).performClick();
		// The login click starts the main screen; the cast fails if any other activity starts
		// instead.
		return (BaseActivity) follow();
	}

	protected TabletBaseActivity entrarNoTablet() throws Exception {
		// On the tablet, the splash leads to TabletBaseActivity, which holds the login form
		// itself.
		launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		TabletBaseActivity base = (TabletBaseActivity) follow();
		waitFor(() -> base.findViewById(R.id.btnEntrar) != null, 20000);
		// The extra pump gives the ad slides time to be started; peekNextStartedActivity only
		// looks at the intent and leaves it to follow().
		pump(1000);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		if (i != null && i.getComponent().getClassName().equals(TabletPublicidadeActivity.class.getName())) {
			// a first start shows the ad slides: "continue" comes back to the login
			follow().findViewById(R.id.button_publicidade).performClick();
		}
		((EditText) base.findViewById(R.id.txttelefone)).setText("leitor@exemplo.com.br");
		((EditText) base.findViewById(R.id.txtSenha)).setText("leitura123");
		// The same activity instance is returned after the click, since the tablet form is filled
		// in and submitted inside base.
		base.findViewById(R.id.btnEntrar).performClick();
		return base;
	}

	/** Opens the menu of the first card of the magazines grid. */
	protected Menu menuDoCartao(BaseActivity base) throws Exception {
		RecyclerView rv = (RecyclerView) base.findViewById(R.id.rv_fragment_conteudo_novo_js);
		// The grid may fill after the screen shows, so the test waits until the adapter is set and
		// the holder at position 1 is bound; it then clicks that card's menu button.
		waitFor(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(1) != null, 20000);
		rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_menu_item_lista_conteudo).performClick();
		// The popup's menu is returned so callers can fire an item with performIdentifierAction.
		return ShadowPopupMenu.getLatestPopupMenu().getMenu();
	}

	/** DownloadCheck dispatches the queued edition, DownloadService downloads it, "Abrir" opens it. */
	protected Activity baixarEAbrir(Activity base) throws Exception {
		runService(DownloadCheck.class);
		baixar(base);
		// A successful download leaves the error counter at 0.
		assertEquals(Integer.valueOf(0), SocialUtils.getInt(base, MyConstants.QTDDOWNLOADERRO));
		// The neutral button of the latest dialog is "Abrir", which starts the viewer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Activity viewer = follow();
		assertTrue(viewer instanceof ViewerActivity);
		return viewer;
	}

	/** Runs the DownloadService the app starts until its transaction ends and the app stops it. */
	protected void baixar(Activity base) throws Exception {
		onTop(base);
		ServiceController<DownloadService> servico = runService(DownloadService.class);
		// The test polls until the service's static transaction reports FINISHED, whether the
		// download worked or failed.
		waitFor(() -> DownloadService.transaction.getStatus() == AsyncTask.Status.FINISHED, 20000);
		// getNextStoppedService consumes the stop request, so a later call in the same test checks
		// the next stop and not this one.
		Intent parado = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(DownloadService.class.getName(), parado.getComponent().getClassName());
		// Destroying the controller ends this service instance, so the next runService call starts
		// a new one; DownloadFailureTest relies on this, calling baixar four times.
		servico.destroy();
	}

	/** The viewer shows the pages; a tap shows the strip of the edition's thumbnails; a thumbnail moves to its spread. */
	protected void lerComAsMiniaturas(Activity viewer, int paginas) throws Exception {
		assertEquals("Página 1 de " + paginas, textoDaPagina(viewer));
		List<View> galerias = new ArrayList<>();
		todas(viewer.getWindow().getDecorView(), Gallery.class, galerias);
		Gallery faixa = (Gallery) galerias.get(0);
		// The strip holds one thumbnail per spread, so 6 pages give 3 items.
		assertEquals(paginas / 2, faixa.getCount());
		assertEquals("thumb_002.png", faixa.getItemAtPosition(1));

		// The strip only counts as shown after a tap on the page, which is why the visibility is
		// checked after toque.
		toque(viewer.findViewById(android.R.id.content));
		assertEquals(View.VISIBLE, faixa.getVisibility());
		// The third item (position 2, id 2) is the third spread; with two pages per spread its
		// first page is 2 × 2 + 1 = 5, so the label becomes "Página 5 de 6".
		faixa.performItemClick(faixa.getAdapter().getView(2, null, faixa), 2, 2);
		assertEquals("Página 5 de " + paginas, textoDaPagina(viewer));
	}

	// ---------------------------------------------------------------- the host and the screen

	protected static Integer status(Activity a, int idThumb) {
		// Reads the current subscriber's thumbs and returns the status of the first one with the
		// id; null when none matches.
		for (Thumb t : new DAOConteudo(a).list(LoginTransaction.getInstance().getSubscriber())) {
			if (t.getIdThumb() == idThumb) return t.getStatusDownload();
		}
		return null;
	}

	/** A tap in the middle of the page: down and up at one point. */
	protected static void toque(View frame) {
		// The page is the first child of the content frame's first child; the casts fail if the
		// viewer's layout nests differently.
		View pagina = ((ViewGroup) ((ViewGroup) frame).getChildAt(0)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		pagina.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Both events fall on (100, 100), with the up event 50 ms after the down, so the viewer
		// sees a short tap and not a drag.
		pagina.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/**
	 * Returns the text of the first TextView found depth-first whose text starts with "Página",
	 * for example "Página 5 de 6", or null if there is none.
	 */
	protected static String textoDaPagina(Activity viewer) {
		List<View> textos = new ArrayList<>();
		todas(viewer.getWindow().getDecorView(), TextView.class, textos);
		for (View v : textos) {
			String s = ((TextView) v).getText().toString();
			if (s.startsWith("Página")) return s;
		}
		return null;
	}

	/** The cover in view whose tag is the title (Revista) or edition (Thumb) with this id. */
	protected static View capa(Activity a, Class<?> tipo, int id) {
		List<View> capas = new ArrayList<>();
		todas(a.getWindow().getDecorView(), View.class, capas);
		for (View v : capas) {
			Object t = v.getTag();
			// Only views with the left thumbnail id count as covers. The isInstance check makes
			// the cast below match the tag: a Thumb is compared by getIdThumb, anything else by
			// getIdRevista, so tipo should be Thumb or Revista.
			if (v.getId() == R.id.tabthumbimgthumbleft && tipo.isInstance(t)
					&& id == (t instanceof Thumb ? ((Thumb) t).getIdThumb() : ((Revista) t).getIdRevista())) return v;
		}
		return null;
	}

	protected static void todas(View v, Class<?> tipo, List<View> out) {
		// Walks depth-first with each parent before its children, and appends to out without
		// clearing it first.
		if (tipo.isInstance(v)) out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todas(((ViewGroup) v).getChildAt(i), tipo, out);
		}
	}
}
