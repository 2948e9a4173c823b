/*
 * Drives the app's subscription flows through its UI under Robolectric, starting from a phone
 * login or the tablet shell and opening the plan list with the Assinar button. escolherPlano is
 * the shared step: it clears earlier recorded starts, clicks the row whose plan name matches, and
 * returns the intent that click started, which a test either checks or launches. Google Play
 * billing is reached by registering a binder for the billing bind intent, either
 * BillingServiceStandIn or LojaPagaDeTeste, whose recorded SKU and payload go into the purchase
 * data that compra signs. The pending-purchase tests seed the SocialUtils billing slots with
 * guardarCompraPendente, start from the launcher, and check whether the stored purchase is emptied
 * or kept.
 */
package br.com.pelranix.nuvemjornaleiro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import br.com.pelranix.library.playerservice.util.MyPreferences;
import br.com.pelranix.nuvemjornaleiro.activity.ActMainActivity;
import br.com.pelranix.nuvemjornaleiro.activity.ActWebViewAssinatura;
import br.com.pelranix.nuvemjornaleiro.activity.ActWebViewTermos;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityAssinarEmpresa;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityAssinarMovile;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityPublicidade;
import br.com.pelranix.nuvemjornaleiro.activity.CadastroVarejo;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.SplashActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletLogin;
import br.com.pelranix.nuvemjornaleiro.models.Assinatura;
import br.com.pelranix.nuvemjornaleiro.models.Cadastro;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Subscriptions: the plan list and its routing, carrier, PIN and Google Play subscriptions,
 * and the resend of a pending Google Play purchase, from the launcher against the backend stand-in.
 */
public class SubscriptionTest extends AppTestBase {

	/**
	 * Action of the billing bind intent; each Play test registers its binder for an intent with
	 * this action and the com.android.vending package, so the app's bind gets that binder.
	 */
	private static final String BIND_PLAY = "com.android.vending.billing.InAppBillingService.BIND";

	// ---------------------------------------------------------------- plan list and routing

	@Test
	public void phonePlanListRoutesEachPlanToItsScreen() throws Exception {
		// loginPhone fails unless the launcher start ends on ActMainActivity; the same Assinar
		// button is reused for every plan because escolherPlano reopens the list on each call.
		View assinar = loginPhone().findViewById(R.id.btnassinar);
		// Plans are matched by name prefix, so "Google Play Mensal" picks the monthly Google Play
		// row, which opens the CadastroVarejo form.
		assertEquals(CadastroVarejo.class.getName(), escolherPlano(assinar, "Google Play Mensal").getComponent().getClassName());
		assertEquals(ActivityAssinarEmpresa.class.getName(), escolherPlano(assinar, "Plano Empresa").getComponent().getClassName());
		Intent web = escolherPlano(assinar, "Assinatura pelo site");
		assertEquals(ActWebViewAssinatura.class.getName(), web.getComponent().getClassName());
		// The site plan's intent is launched only to read the URL its WebView loads: the backend
		// base plus the fixed page path.
		ActWebViewAssinatura pagina = launch(web, ActWebViewAssinatura.class);
		assertEquals(backend.getBase() + "/paginas/assinar-web.html",
				shadowOf((WebView) pagina.findViewById(R.id.webviewpuro)).getLastLoadedUrl());
		assertEquals(ActivityAssinarMovile.class.getName(), escolherPlano(assinar, "Operadora").getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletPlanListRoutesGooglePlayAndTheRest() throws Exception {
		// On sw600dp the splash leads to TabletBaseActivity, and the Assinar button belongs to the
		// login fragment, so the lookup waits until that fragment is the visible one.
		launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		final TabletBaseActivity base = (TabletBaseActivity) follow();
		waitFor(() -> visivel(base) instanceof FragmentTabletLogin, 20000);
		View assinar = base.findViewById(R.id.btnassinar);
		assertEquals(CadastroVarejo.class.getName(), escolherPlano(assinar, "Google Play Anual").getComponent().getClassName());
		// Unlike the phone, where this plan opens ActivityAssinarEmpresa, the tablet sends "Plano
		// Empresa" to the carrier screen ActivityAssinarMovile.
		assertEquals(ActivityAssinarMovile.class.getName(), escolherPlano(assinar, "Plano Empresa").getComponent().getClassName());
	}

	// ---------------------------------------------------------------- carrier

	@Test
	public void carrierSubscriptionShowsTheServersMessage() throws Exception {
		ActivityAssinarMovile tela = launch(escolherPlano(loginPhone().findViewById(R.id.btnassinar), "Operadora"),
				ActivityAssinarMovile.class);
		// Every field is valid except the empty name, so the toast checked below can only come
		// from the name check.
		preencher(tela, R.id.txtnome, "", R.id.txtemail, "ana@exemplo.com.br", R.id.txtddd, "11", R.id.txttelefone, "987650000");
		tela.findViewById(R.id.btnOk).performClick();
		assertEquals(tela.getString(R.string.preencha_o_campo_nome_corretamente_), ShadowToast.getTextOfLatestToast());

		// Only the name is set now; the e-mail, DDD and number keep the values from the first
		// attempt.
		preencher(tela, R.id.txtnome, "Ana Souza");
		tela.findViewById(R.id.btnOk).performClick();
		// The server's reply is read from the dialog holding tvText; it is checked by prefix, and
		// it shows the DDD and number joined, 11 + 987650000 = 11987650000.
		Dialog msg = esperarDialogo(R.id.tvText);
		assertTrue(texto(msg, R.id.tvText).startsWith("Assinatura registrada. A operadora enviará um SMS para 11987650000"));
		// Closing the reply dialog finishes the carrier screen.
		msg.findViewById(R.id.btFechar).performClick();
		assertTrue(tela.isFinishing());
	}

	// ---------------------------------------------------------------- PIN

	@Test
	public void pinSubscriptionReadsThePinFromTheSmsOfLa() throws Exception {
		ActivityAssinarEmpresa tela = launch(escolherPlano(loginPhone().findViewById(R.id.btnassinar), "Plano Empresa"),
				ActivityAssinarEmpresa.class);
		// the terms label opens the plan's terms
		tela.findViewById(R.id.assmoviletvLabelTermos).performClick();
		// follow() gives the activity the terms label started; its WebView loads the plan's terms
		// page from the backend base.
		ActWebViewTermos termos = (ActWebViewTermos) follow();
		assertEquals(backend.getBase() + "/paginas/termos-empresa.html",
				shadowOf((WebView) termos.findViewById(R.id.webviewpuro)).getLastLoadedUrl());

		// An empty phone number stops the form with a toast, with everything else filled in.
		preencherEmpresa(tela, "");
		tela.findViewById(R.id.assmovilebtnOk).performClick();
		assertEquals(tela.getString(R.string.preencha_ddd_e_telefone), ShadowToast.getTextOfLatestToast());

		preencherEmpresa(tela, "11987001234");
		tela.findViewById(R.id.assmovilebtnOk).performClick();
		// Once the PIN dialog with txtsms shows, MyPreferences holds the sender number under "la"
		// and the four-digit expected PIN under "codesms"; the test reads both to build a matching
		// SMS.
		esperarDialogo(R.id.txtsms);
		assertEquals("27777", MyPreferences.getListField(tela, "la"));
		String pin = MyPreferences.getListField(tela, "codesms");
		assertEquals(4, pin.length());

		// the carrier's SMS, as the host delivers it: first from another sender (ignored), then from la
		sms("11999990000", "Seu codigo: 0000");
		// The pump gives any SMS handling time to run; no alert and the txtsms dialog still
		// showing mean the wrong sender's code was not taken as the PIN.
		pump(500);
		assertNull(alerta());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txtsms) != null && ShadowDialog.getLatestDialog().isShowing());
		// The body carries the stored PIN, so an SMS from 27777 completes the subscription with
		// nothing typed.
		sms("27777", "Seu PIN Nuvem: " + pin);
		AlertDialog resposta = esperarAlerta();
		assertTrue(mensagem(resposta).startsWith("Assinatura do Plano Empresa - R$ 9,90/mês realizada com sucesso."));
		// Confirming the success alert finishes the subscription screen.
		resposta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(200);
		assertTrue(tela.isFinishing());
	}

	@Test
	public void pinSubscriptionRefusesAWrongTypedPinAndStays() throws Exception {
		ActivityAssinarEmpresa tela = launch(escolherPlano(loginPhone().findViewById(R.id.btnassinar), "Plano Empresa"),
				ActivityAssinarEmpresa.class);
		preencherEmpresa(tela, "11987001234");
		tela.findViewById(R.id.assmovilebtnOk).performClick();
		Dialog pinDialog = esperarDialogo(R.id.txtsms);
		// Chooses a four-digit PIN that cannot match: 1111, or 2222 when the stored code is 1111.
		String errado = MyPreferences.getListField(tela, "codesms").equals("1111") ? "2222" : "1111";
		((EditText) pinDialog.findViewById(R.id.txtsms)).setText(errado);
		pinDialog.findViewById(R.id.btnConfirmar).performClick();
		// The wrong PIN produces an alert with the fixed text, and dismissing it leaves the screen
		// open for another try.
		AlertDialog resposta = esperarAlerta();
		assertEquals("PIN incorreto.", mensagem(resposta));
		resposta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(200);
		assertFalse(tela.isFinishing());
	}

	// ---------------------------------------------------------------- Google Play

	/**
	 * The form's checks and the e-mail check, then the purchase against the billing stand-in that the
	 * host delivers as Google Play: its store can't sell, so the flow ends unpaid with the screen open.
	 */
	@Test
	public void googlePlayUnpaidEndsInTheAppsNotPurchasedHandling() throws Exception {
		Intent bind = new Intent(BIND_PLAY).setPackage("com.android.vending");
		// Creates BillingServiceStandIn under Robolectric and takes the binder from onBind, then
		// registers it so a bindService with this intent is answered with that binder and
		// component.
		IBinder loja = Robolectric.buildService(BillingServiceStandIn.class).create().get().onBind(bind);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), loja);
		CadastroVarejo tela = launch(escolherPlano(loginPhone().findViewById(R.id.btnassinar), "Google Play Mensal"),
				CadastroVarejo.class);
		// Lets the billing setup that CadastroVarejo starts on launch run before the form is used.
		pump(300);

		// Each row is name, e-mail, password, confirmation and expected toast: empty confirmation,
		// a 3-character password, a mismatched confirmation, then a valid form whose e-mail the
		// backend already has.
		String[][] casos = {
				{ "Bia", "bia@exemplo.com.br", "abcd", "", tela.getString(R.string.confirmar_senha) },
				{ "Bia", "bia@exemplo.com.br", "abc", "abc", tela.getString(R.string.senha_minima_maxima) },
				{ "Bia", "bia@exemplo.com.br", "abcd", "abce", tela.getString(R.string.confirmar_senha_erro) },
				{ "Bia", "leitor@exemplo.com.br", "abcd", "abcd", "Este e-mail já está cadastrado. Entre com a sua senha ou use outro e-mail." } };
		for (String[] c : casos) {
			// The last case's toast comes from the server's e-mail check, so each case waits up to
			// 20000 ms rather than reading the toast at once.
			formularioGoogle(tela, c[0], c[1], c[2], c[3]);
			final String esperado = c[4];
			waitFor(() -> esperado.equals(ShadowToast.getTextOfLatestToast()), 20000);
			// Resetting the toast record makes the next case wait for its own toast instead of
			// matching the previous one.
			ShadowToast.reset();
		}

		// A valid form with an unused e-mail passes every check and starts the store's purchase
		// screen, which follow() returns.
		formularioGoogle(tela, "Bia", "bia@exemplo.com.br", "abcd", "abcd");
		Activity store = follow();
		assertEquals("com.android.vending.billing.BillingStoreStandInActivity", store.getClass().getName());
		// Fechar sets the store screen's result; it is then passed by hand to
		// CadastroVarejo.onActivityResult with RC_REQUEST, as the platform would deliver it.
		botao((ViewGroup) store.getWindow().getDecorView(), "Fechar").performClick();
		ShadowActivity s = shadowOf(store);
		shadowOf(tela).callOnActivityResult(CadastroVarejo.RC_REQUEST, s.getResultCode(), s.getResultIntent());
		pump(500);
		// The store answers RESULT_CANCELED; the form stays open and shows no toast, so an unpaid
		// purchase leaves the user on the screen.
		assertEquals(Activity.RESULT_CANCELED, s.getResultCode());
		assertFalse(tela.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** No Play store answers: setup fails, the purchase never starts, and a cancelled result (no data) must not crash. */
	@Test
	public void googlePlayWithoutStoreAndCancelledPurchaseKeepTheScreen() throws Exception {
		CadastroVarejo tela = launch(escolherPlano(loginPhone().findViewById(R.id.btnassinar), "Google Play Anual"),
				CadastroVarejo.class);
		formularioGoogle(tela, "Bia", "bia@exemplo.com.br", "abcd", "abcd");
		pump(1500);
		// Billing setup fails with no store answering, so no purchase IntentSender is ever
		// launched, even after a valid form and 1500 ms of pumping.
		assertNull(shadowOf(tela).getLastIntentSenderRequest());
		// A cancel with null data is delivered directly; onActivityResult must handle the missing
		// extras without finishing the screen.
		shadowOf(tela).callOnActivityResult(CadastroVarejo.RC_REQUEST, Activity.RESULT_CANCELED, null);
		assertFalse(tela.isFinishing());
	}

	/**
	 * Paid, by a Play store made for the test (its own key pair; the public key goes into the plan the
	 * app reads): compraValida refuses a purchase signed by another key, then accepts the real one, which
	 * goes to URL_ASSINAR_GOOGLE_PLAY_ASSINATURA_MENSAL or _ANUAL by the plan's periodicity.
	 */
	@Test
	public void googlePlayPaidPurchaseIsVerifiedAndSent() throws Exception {
		// Signatures from the first 2048-bit RSA pair must be accepted; the second pair, from the
		// same generator, signs the purchase that must be refused.
		KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
		gerador.initialize(2048);
		KeyPair chaves = gerador.generateKeyPair();
		KeyPair outra = gerador.generateKeyPair();
		LojaPagaDeTeste loja = new LojaPagaDeTeste();
		Intent bind = new Intent(BIND_PLAY).setPackage("com.android.vending");
		// LojaPagaDeTeste is registered under a made-up component name; the binder is supplied
		// directly, so no service with that name is needed.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "TestPlayStore"), loja);
		View assinar = loginPhone().findViewById(R.id.btnassinar);

		String[][] planos = { { "Google Play Mensal", "mensal", "mi@exemplo.com.br" }, { "Google Play Anual", "anual", "an@exemplo.com.br" } };
		for (String[] p : planos) {
			Intent intent = escolherPlano(assinar, p[0]);
			// The plan is taken out of the varejo bundle, its app key set to the Base64 X.509
			// encoding of the test public key, and put back, so the app checks signatures against
			// a key the test owns.
			Assinatura plano = (Assinatura) intent.getBundleExtra("varejo").get("assinatura");
			plano.setAppKey(Base64.encodeToString(chaves.getPublic().getEncoded(), Base64.NO_WRAP));
			Bundle b = new Bundle();
			b.putSerializable("assinatura", plano);
			intent.putExtra("varejo", b);
			CadastroVarejo tela = launch(intent, CadastroVarejo.class);
			pump(300);
			formularioGoogle(tela, "Caio", p[2], "segredo1", "segredo1");
			// The purchase starts when the app gets BUY_INTENT from getBuyIntent and launches it
			// as an IntentSender; once that happens loja.sku holds the SKU the plan requested.
			waitFor(() -> shadowOf(tela).getLastIntentSenderRequest() != null, 20000);
			assertEquals(plano.getSkuId(), loja.sku);
			// Removes the start recorded by the purchase launch so later starts are not mixed with
			// it.
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

			// The purchase JSON repeats the SKU and developer payload the app passed to
			// getBuyIntent, so the two deliveries below differ only in the signing key.
			JSONObject compra = new JSONObject().put("orderId", "GPA.0001-" + p[1]).put("packageName", tela.getPackageName())
					.put("productId", loja.sku).put("purchaseTime", 1766000000000L).put("purchaseState", 0)
					.put("developerPayload", loja.payload).put("purchaseToken", "token-" + p[1]);
			// Signed with the other key: the purchase must be refused, leaving the screen open
			// with no toast.
			shadowOf(tela).callOnActivityResult(CadastroVarejo.RC_REQUEST, Activity.RESULT_OK, compra(compra.toString(), outra));
			pump(500);
			assertFalse(tela.isFinishing());
			assertNull(ShadowToast.getTextOfLatestToast());

			// Signed with the matching key: the purchase is accepted and sent, the screen
			// finishes, and the toast names the period, mensal or anual.
			shadowOf(tela).callOnActivityResult(CadastroVarejo.RC_REQUEST, Activity.RESULT_OK, compra(compra.toString(), chaves));
			waitFor(tela::isFinishing, 20000);
			assertEquals("Assinatura " + p[1] + " ativada. Entre com o seu e-mail e senha.", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			// Clearing sku makes the next plan's check prove that a new getBuyIntent call set it.
			loja.sku = null;
		}
	}

	// ---------------------------------------------------------------- pending purchase

	@Test
	public void phoneResendsAPendingPurchaseAtTheNextOnlineStart() throws Exception {
		// An annual purchase of the annual SKU, which the server accepts, so after the start both
		// the purchase slot and the periodicity slot end up empty.
		guardarCompraPendente("anual", "nuvem_anual");
		launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		follow();
		waitFor(() -> SocialUtils.getBillingGooglePlay(RuntimeEnvironment.getApplication(), SocialUtils.BILL_GOOGLE_PLAY).isEmpty(), 20000);
		assertEquals("", SocialUtils.getBillingGooglePlay(RuntimeEnvironment.getApplication(), SocialUtils.BILL_PERIODICIDADE_GOOGLE_PLAY));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletResendsAPendingPurchaseAndKeepsOneTheServerRefuses() throws Exception {
		// a monthly purchase stored as annual: the server refuses it, so it stays for the next start
		guardarCompraPendente("anual", "nuvem_mensal");
		// The refused purchase is still stored once the login screen is up and a further 1000 ms
		// have passed.
		launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		final TabletBaseActivity base = (TabletBaseActivity) follow();
		waitFor(() -> visivel(base) instanceof FragmentTabletLogin, 20000);
		pump(1000);
		assertFalse(SocialUtils.getBillingGooglePlay(base, SocialUtils.BILL_GOOGLE_PLAY).isEmpty());

		// The same purchase stored with a matching monthly periodicity is cleared on the next
		// start once the server accepts it.
		guardarCompraPendente("mensal", "nuvem_mensal");
		// Drops the starts left over from the first launch so that follow() takes a screen from
		// the second one.
		esvaziarTelasIniciadas();
		launch(new Intent(Intent.ACTION_MAIN), SplashActivity.class);
		follow();
		waitFor(() -> SocialUtils.getBillingGooglePlay(base, SocialUtils.BILL_GOOGLE_PLAY).isEmpty(), 20000);
	}

	// ---------------------------------------------------------------- helpers

	/** A Play store made for the tests: it sells, and returns the payload it was given. */
	private static class LojaPagaDeTeste extends IInAppBillingService.Stub {
		/**
		 * Written by getBuyIntent on the binder's thread and read by the test thread, hence
		 * volatile.
		 */
		volatile String sku, payload;

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// 0 reports billing as supported, letting the app's setup succeed and reach
			// getBuyIntent.
			return 0;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			return new Bundle();
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			// Records the SKU and payload so the test can check the SKU and repeat the payload in
			// the purchase data.
			this.sku = sku;
			this.payload = developerPayload;
			Bundle b = new Bundle();
			// RESPONSE_CODE 0 plus a BUY_INTENT is the reply that lets the purchase go on; the
			// test watches only for the IntentSender launch, not for the activity the
			// PendingIntent names.
			b.putInt("RESPONSE_CODE", 0);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("test.COMPRA_PLAY"), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			return new Bundle();
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return 0;
		}
	}

	/** The purchase screen's answer: RESPONSE_CODE 0 with the data signed by the given key pair. */
	private static Intent compra(String dados, KeyPair chaves) throws Exception {
		// Signs the UTF-8 bytes of the JSON with SHA1withRSA and returns them with the Base64
		// signature under the extras the purchase result carries.
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(chaves.getPrivate());
		sig.update(dados.getBytes("UTF-8"));
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", dados)
				.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sig.sign(), Base64.NO_WRAP));
	}

	/** What CadastroVarejo stores when the purchase is made offline. */
	private static void guardarCompraPendente(String periodicidade, String sku) throws Exception {
		// Builds, from a fixed Cadastro and a purchase for the given SKU, the JSON CadastroVarejo
		// produces for verification, then stores the periodicity and that JSON in the two
		// SocialUtils billing slots the pending tests check.
		Application app = RuntimeEnvironment.getApplication();
		String compra = new JSONObject().put("orderId", "GPA.0009-" + sku).put("packageName", app.getPackageName())
				.put("productId", sku).put("purchaseTime", 1766000000000L).put("purchaseState", 0)
				.put("developerPayload", "p").put("purchaseToken", "t").toString();
		String json = CadastroVarejo.assinarNuvemVerificarToJSon(new Cadastro("Davi", "davi@exemplo.com.br", "senha9", "29.99"), compra);
		SocialUtils.saveBillingGooglePlay(app, SocialUtils.BILL_PERIODICIDADE_GOOGLE_PLAY, periodicidade);
		SocialUtils.saveBillingGooglePlay(app, SocialUtils.BILL_GOOGLE_PLAY, json);
	}

	private Activity loginPhone() throws Exception {
		Activity a = startPhone();
		assertTrue(a instanceof ActMainActivity);
		return a;
	}

	/** Opens the plan list with the "Assinar" button, picks the plan whose name starts with nome, returns the intent it starts. */
	private Intent escolherPlano(View assinar, String nome) throws Exception {
		// Remembers the current dialog so the wait takes only a new, showing dialog that contains
		// the plan list, not one left open by an earlier call.
		final Dialog antes = ShadowDialog.getLatestDialog();
		assinar.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != antes && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lvassinar) != null, 20000);
		ListView lista = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvassinar);
		// The last row whose plan starts with nome wins; pos stays -1 when none matches, and the
		// assert message names the plan.
		int pos = -1;
		for (int i = 0; i < lista.getCount(); i++) {
			if (((Assinatura) lista.getItemAtPosition(i)).getPlano().startsWith(nome)) pos = i;
		}
		assertTrue(nome, pos >= 0);
		// Clears earlier recorded starts so the next started activity is the one this click
		// causes.
		esvaziarTelasIniciadas();
		// getView builds a row view for the click, so it works whether or not the list has laid
		// out its children.
		lista.performItemClick(lista.getAdapter().getView(pos, null, lista), pos, pos);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(next != null);
		return next;
	}

	private static void esvaziarTelasIniciadas() {
		// Pops recorded starts one by one until none are left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the start-up flow's other screens (ads, the shell again) are not followed here
		}
	}

	private Dialog esperarDialogo(final int id) throws Exception {
		// Accepts any showing dialog that contains the id, so callers tell dialogs apart by what
		// they hold.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null, 20000);
		return ShadowDialog.getLatestDialog();
	}

	/** The app's answer in an AlertDialog (not its progress dialog). */
	private AlertDialog esperarAlerta() throws Exception {
		waitFor(() -> alerta() != null, 20000);
		return alerta();
	}

	private static AlertDialog alerta() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so it is excluded by type, and a dialog that is not
		// showing also counts as none.
		return a != null && !(a instanceof ProgressDialog) && a.isShowing() ? a : null;
	}

	/** A dialog left open by a failed run would outlive its window (MyDialogs keeps it in a static). */
	@After
	public void fecharProgresso() {
		// hideProgressMessage can throw when the dialog's window is already gone; the catch keeps
		// teardown from failing the test.
		try {
			MyDialogs.hideProgressMessage();
		} catch (RuntimeException ignored) {
			// its window is gone already
		}
	}

	private static String mensagem(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static String texto(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Takes view id and text in pairs; an odd-length argument list fails on the missing text.
	 */
	private static void preencher(Activity a, Object... idsETextos) {
		for (int i = 0; i < idsETextos.length; i += 2) {
			((EditText) a.findViewById((Integer) idsETextos[i])).setText((String) idsETextos[i + 1]);
		}
	}

	private static void preencherEmpresa(Activity a, String telefone) {
		preencher(a, R.id.assmoviletxtnome, "Eva Lima", R.id.assmoviletxtemail, "eva@empresa.com.br",
				R.id.assmoviletxttelefone, telefone, R.id.assmoviletxtsenha, "eva123", R.id.assmoviletxtsenhaconfirm, "eva123");
	}

	private static void formularioGoogle(Activity a, String nome, String email, String senha, String confirma) {
		// The confirmation is typed into the view with id txttelefone, the field this form uses
		// for the repeated password, then OK is clicked.
		preencher(a, R.id.txtnome, nome, R.id.txtemail, email, R.id.txtsenha, senha, R.id.txttelefone, confirma);
		a.findViewById(R.id.btnOk).performClick();
	}

	private static Button botao(ViewGroup g, String texto) {
		// Depth-first search for the first Button whose text equals texto; returns null when there
		// is none.
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof Button && texto.contentEquals(((Button) v).getText())) return (Button) v;
			if (v instanceof ViewGroup) {
				Button b = botao((ViewGroup) v, texto);
				if (b != null) return b;
			}
		}
		return null;
	}

	private static android.support.v4.app.Fragment visivel(TabletBaseActivity a) {
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
		return null;
	}

	/** An SMS as the host delivers it: SMS_RECEIVED with one 3GPP SMS-DELIVER PDU in "pdus". */
	private static void sms(String remetente, String corpo) {
		// Writes the SMS-DELIVER PDU byte by byte; the address length byte counts digits, not
		// bytes, so "27777" gives 5.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(remetente.length());
		pdu.write(0x81); // unknown type, ISDN plan
		// Two digits per byte, the first in the low nibble; an odd count pads the last high nibble
		// with F, so 27777 becomes 0x72, 0x77, 0xF7.
		for (int i = 0; i < remetente.length(); i += 2) {
			int lo = remetente.charAt(i) - '0';
			int hi = i + 1 < remetente.length() ? remetente.charAt(i + 1) - '0' : 0xF;
			pdu.write((hi << 4) | lo);
		}
		pdu.write(0x00); // PID
		pdu.write(0x00); // GSM 7-bit
		// Fills the seven-byte service-centre time stamp field that the SMS-DELIVER layout
		// requires.
		byte[] scts = { 0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00 };
		pdu.write(scts, 0, scts.length);
		// User-data length in septets, one per character of the body.
		pdu.write(corpo.length());
		// 7-bit packing (digits, letters, space and ':' have the same codes in the GSM alphabet)
		int acumulado = 0, bits = 0;
		for (int i = 0; i < corpo.length(); i++) {
			// Each character's 7 bits go above the pending bits and whole bytes leave low first:
			// "Se" puts 0x53 in, then 0x53 | 0x65<<7 = 0x32D3, which writes 0xD3 and keeps 0x32
			// with 6 bits.
			acumulado |= (corpo.charAt(i) & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acumulado & 0xFF);
				acumulado >>>= 8;
				bits -= 8;
			}
		}
		// Remaining bits make a final, partly filled byte.
		if (bits > 0) pdu.write(acumulado & 0xFF);
		// Sent as an SMS_RECEIVED broadcast with a one-element pdus array and the 3gpp format, so
		// a receiver that decodes it with SmsMessage gets the sender and body.
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		i.putExtra("pdus", new Object[] { pdu.toByteArray() });
		i.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
	}
}
