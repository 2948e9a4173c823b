/*
 * Drives the app from a launcher intent through the ad slides shown on a first start, on a phone
 * and on a sw600dp tablet configuration, checking swipes, the continue button, each slide's flow
 * button and the demo shelf. Every test reaches the slides through ads(), which launches
 * SplashActivity and follows the two activities the app starts next. On a tablet it keeps the
 * first of these as the shell. swipe() sends raw touch events across the ViewFlipper, and the
 * slide index, flow button text and radio state are read after each gesture. follow(), pump() and
 * waitFor() from AppTestBase run the main looper and start whatever activity the app asked for, so
 * the order of calls mirrors the app's own order of screens.
 */
package br.com.pelranix.nuvemjornaleiro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.melrodex.ui.viewer.ViewerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import br.com.pelranix.nuvemjornaleiro.activity.ActMainActivity;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityAssinarMovile;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityPublicidade;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivityDegustacao;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.SplashActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletPublicidadeActivity;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentEstanteDegustacao;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletLogin;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadCheck;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ad slides (ActivityPublicidade / TabletPublicidadeActivity) on a first start, their buttons, and
 * the demo shelf they lead to, from the launcher against the backend stand-in.
 */
public class AdsDemoTest extends AppTestBase {

	// ------------------------------------------------------------------ first start

	@Test
	public void phoneFirstStartShowsSlidesAndContinueLeadsToLogin() throws Exception {
		// ads() has to come first: it takes the splash and the following activity off the
		// started-activity queue and returns the slides.
		Activity ads = ads();
		assertTrue(ads instanceof ActivityPublicidade);
		// swipeThrough ends back on the first slide, so the continue button is pressed from slide
		// 0.
		swipeThrough(ads);
		Activity login = continuar(ads);
		assertTrue(login instanceof ActMainActivity);
		System.out.println("screen: " + screen(login));
	}

	/**
	 * With sw600dp the app picks TabletPublicidadeActivity, and continuing starts no new activity.
	 * The slides only finish, and the login shows as a fragment of the shell that ads() kept.
	 */
	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletFirstStartShowsSlidesAndContinueLeadsToLogin() throws Exception {
		Activity ads = ads();
		assertTrue(ads instanceof TabletPublicidadeActivity);
		swipeThrough(ads);
		// Clicked directly instead of through continuar, because there is no next activity to
		// follow here.
		ads.findViewById(R.id.button_publicidade).performClick();
		assertTrue(ads.isFinishing());
		assertTrue(SocialUtils.getBooleanField(ads, SocialUtils.FROMPUBLICIDADE));
		// Lets the shell run its resume work after the slides finish, before the queue and the
		// fragments are checked.
		pump(500);
		// An intent waiting here would mean the shell started the slides again.
		assertNull("no loop back into the ads", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(visible(shell) instanceof FragmentTabletLogin);
		assertTrue(shell.findViewById(R.id.laylogin).isShown());
		System.out.println("screen: " + screen(shell));
	}

	@Test
	public void phoneStartWithAStoredLoginSkipsTheSlides() throws Exception {
		// The stored login comes from this first run: continue to the login, then enter the
		// credentials.
		Activity login = continuar(ads());
		((EditText) login.findViewById(R.id.txtLogin)).setText("leitor@exemplo.com.br");
		((EditText) login.findViewById(R.id.txtSenha)).setText("leitura123");
		// The login goes to the backend, and follow() waits up to 20 s for the BaseActivity it
		// starts.
		login.findViewById(R.id.btnEntrar).performClick();
		assertTrue(follow() instanceof BaseActivity);
		pump(2000); // the home's lists load before the app is left
		// Ends every activity as a process end would. The backend and the stored preferences
		// remain, so the next launch sees the saved login.
		endActivities();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		// Launching the splash again after the queue has been emptied, so the intents followed
		// below come only from this second start.
		launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		follow();
		// The second activity after the splash is the one that showed the slides on a first start.
		// Here it must be ActMainActivity instead.
		Activity next = follow();
		System.out.println("screen: " + screen(next));
		assertTrue(next instanceof ActMainActivity);
	}

	// ------------------------------------------------------------------ a slide's button

	@Test
	public void phoneSlideButtonsDoTheirFlows() throws Exception {
		// Starts from slide 0, whose flow button opens the plan list.
		slideButtons(ads());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletSlideButtonsDoTheirFlows() throws Exception {
		slideButtons(ads());
	}

	// ------------------------------------------------------------------ demo shelf

	@Test
	public void phoneDemoShelfReadsAnEdition() throws Exception {
		// The demo is reached from the last slide, two swipes from the first.
		demo(ads());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletDemoShelfReadsAnEdition() throws Exception {
		demo(ads());
	}

	// ------------------------------------------------------------------ helpers

	/** The tablet shell the ads were started from. */
	private TabletBaseActivity shell;

	/** From the launcher to the ad slides a first start shows. */
	private Activity ads() throws Exception {
		Activity a = launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		System.out.println("screen: " + screen(a));
		// The first activity after the splash. On a tablet it is a TabletBaseActivity, kept in
		// shell for the tablet test's fragment checks.
		a = follow();
		System.out.println("screen: " + screen(a));
		if (a instanceof TabletBaseActivity) shell = (TabletBaseActivity) a;
		// The activity started after that one is the ad slides on a first start.
		a = follow();
		System.out.println("screen: " + screen(a));
		return a;
	}

	/** Swipes forward to the last slide and back to the first; checks the button and radio follow. */
	private void swipeThrough(Activity ads) {
		ViewFlipper vf = (ViewFlipper) ads.findViewById(R.id.vf_publicidade);
		Button flow = (Button) ads.findViewById(R.id.button_flow_publicidade);
		assertEquals("Bem-vindo à Nuvem do Jornaleiro", text(ads, R.id.header_publicidade_001));
		assertEquals("Assinar agora", flow.getText().toString());
		// Moving the finger from 90% to 10% of the width is a right-to-left swipe and advances one
		// slide: index 0 becomes 1.
		swipe(ads, 0.9f, 0.1f);
		assertEquals(1, vf.getDisplayedChild());
		assertEquals("Saiba mais", flow.getText().toString());
		assertTrue(((RadioButton) ads.findViewById(R.id.radio_002_publicidade)).isChecked());
		swipe(ads, 0.9f, 0.1f);
		// The second swipe reaches index 2. The third one checks that the flipper stays there and
		// does not wrap to 0.
		swipe(ads, 0.9f, 0.1f);
		assertEquals("stops at the last slide", 2, vf.getDisplayedChild());
		assertEquals("Ler grátis", flow.getText().toString());
		// Three backward swipes from index 2: two reach 0, and the third checks it stays on the
		// first slide.
		swipe(ads, 0.1f, 0.9f);
		swipe(ads, 0.1f, 0.9f);
		swipe(ads, 0.1f, 0.9f);
		assertEquals(0, vf.getDisplayedChild());
		System.out.println("screen: " + screen(ads));
	}

	/** A finger moved across the middle of the slides, from one fraction of its width to another. */
	private static void swipe(Activity a, float from, float to) {
		ViewFlipper vf = (ViewFlipper) a.findViewById(R.id.vf_publicidade);
		int[] xy = new int[2];
		vf.getLocationInWindow(xy);
		// Vertical middle of the flipper in window coordinates. For a flipper at y 100 and 600 px
		// high, y is 400.
		float y = xy[1] + vf.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// x is the flipper's left plus the fraction of its width. At left 0 and 480 px wide, 0.9
		// gives 432 and 0.1 gives 48.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] + vf.getWidth() * from, y, 0));
		// Only DOWN and UP are sent, 100 ms apart with no MOVE, so the slide change must come from
		// these two positions alone.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xy[0] + vf.getWidth() * to, y, 0));
	}

	private Activity continuar(Activity ads) throws Exception {
		ads.findViewById(R.id.button_publicidade).performClick();
		Activity next = follow();
		// Checked after follow(), once the click's finish has been applied.
		assertTrue(ads.isFinishing());
		return next;
	}

	/** Slide 1: the plan list, routed; slide 2: the web page; slide 3: the demo shelf. */
	private void slideButtons(Activity ads) throws Exception {
		Button flow = (Button) ads.findViewById(R.id.button_flow_publicidade);
		flow.performClick();
		// The condition needs the list view in the latest dialog, so any other dialog shown first
		// does not end the wait. It allows 20 s for the plans to load.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lvassinar) != null, 20000);
		Dialog planos = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) planos.findViewById(R.id.lvassinar);
		int operadora = -1;
		// The loop overwrites the index, so operadora ends as the last plan whose text contains
		// "Operadora", or -1 if there is none.
		for (int i = 0; i < lv.getCount(); i++) {
			System.out.println("plan: " + lv.getItemAtPosition(i));
			if (lv.getItemAtPosition(i).toString().contains("Operadora")) operadora = i;
		}
		assertTrue(lv.getCount() > 1 && operadora >= 0);
		// performItemClick needs a row view, so one is made from the adapter for that position.
		lv.performItemClick(lv.getAdapter().getView(operadora, null, lv), operadora, operadora);
		// getNextStartedActivity removes the intent from the queue without starting it. The check
		// is only on which class was asked for.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityAssinarMovile.class.getName(), next.getComponent().getClassName());
		assertFalse(planos.isShowing());

		// Slide 2's flow button starts no activity of the app; it asks the system to view a web
		// page.
		swipe(ads, 0.9f, 0.1f);
		flow.performClick();
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertTrue(next.getDataString(), next.getDataString().endsWith("/paginas/novidades.html"));

		// One more swipe reaches slide 3, whose button starts the demo activity that follow()
		// launches.
		swipe(ads, 0.9f, 0.1f);
		flow.performClick();
		Activity demo = follow();
		assertTrue(demo instanceof BaseActivityDegustacao);
		System.out.println("screen: " + screen(demo));
	}

	/** The demo shelf: list, details, "Ler" downloads and opens the edition, back leaves the demo. */
	private void demo(Activity ads) throws Exception {
		swipe(ads, 0.9f, 0.1f);
		swipe(ads, 0.9f, 0.1f);
		ads.findViewById(R.id.button_flow_publicidade).performClick();
		final BaseActivityDegustacao demo = (BaseActivityDegustacao) follow();
		// Gives the demo activity time to attach its shelf fragment before the fragment and list
		// checks.
		pump(300);
		assertTrue(visible(demo) instanceof FragmentEstanteDegustacao);
		RecyclerView rv = (RecyclerView) demo.findViewById(R.id.rv_act_estante_degustacao);
		// 4 editions, matching the demo list BackendContractTest reads from the same backend.
		assertEquals(4, rv.getAdapter().getItemCount());
		System.out.println("screen: " + screen(demo));
		// Tapping the thumbnail of position 0 opens that edition's details in the same activity.
		rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_thumb_item_lista_conteudo).performClick();
		pump(300);
		System.out.println("screen: " + screen(demo));
		demo.findViewById(R.id.detalhesimgler).performClick();
		// the demo asks for the carrier's phone number before the first download
		Dialog fone = ShadowDialog.getLatestDialog();
		((EditText) fone.findViewById(R.id.txtDdd)).setText("11");
		((EditText) fone.findViewById(R.id.txtCelular)).setText("987654321");
		fone.findViewById(R.id.btnOK).performClick();
		// The dialog closes only after the number has been handled, so the wait allows 20 s for
		// it.
		waitFor(() -> !fone.isShowing(), 20000);
		assertEquals("usuariovivo", demo.getSharedPreferences(SocialUtils.USUARIO_VIVO, 0).getString(SocialUtils.USUARIO_VIVO, ""));

		// runService waits for the app to ask for the service and then runs it, so DownloadCheck
		// must run before DownloadService is started.
		runService(DownloadCheck.class);
		// Puts the demo in front in the task list again before the download runs, because the app
		// reads that list to know which screen is shown.
		onTop(demo);
		runService(DownloadService.class);
		// DownloadService.transaction is static and is polled until the download task has
		// finished.
		waitFor(() -> DownloadService.transaction.getStatus() == AsyncTask.Status.FINISHED, 20000);
		System.out.println("screen: " + screen(demo));
		// The neutral button of the dialog shown after the download opens the edition in the
		// viewer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Activity viewer = follow();
		assertTrue(viewer instanceof ViewerActivity);
		// 2003 is the id at position 0 of the demo list: the backend answers 2003, 2201, 1003,
		// 1201 in that order.
		assertEquals(2003, viewer.getIntent().getIntExtra("nidReference", 0));
		// The demo download leaves the shared login set to this value.
		assertEquals("acervo", LoginTransaction.getInstance().getLogin());
		System.out.println("screen: " + screen(viewer));

		// back: the viewer closes, the details go back to the shelf, then the demo ends
		viewer.onBackPressed();
		// The first back press in the demo returns from the details to the shelf.
		demo.onBackPressed();
		pump(300);
		assertTrue(visible(demo) instanceof FragmentEstanteDegustacao);
		demo.onBackPressed();
		assertTrue(demo.isFinishing());
		// The demo opened on top of the slides, so ending it must leave them running.
		assertFalse("the ad slides are still there", ads.isFinishing());
	}

	/**
	 * Returns the first visible fragment in the manager's order, or null when none is visible,
	 * which fails the callers' instanceof checks.
	 */
	private static Fragment visible(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
