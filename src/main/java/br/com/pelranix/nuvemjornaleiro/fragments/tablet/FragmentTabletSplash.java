/*
 * Shows a splash layout on the tablet activity, then decides where the app goes next. onCreateView
 * turns off the drawer and home button, builds the animation listener and starts a background
 * thread running run(). That thread deletes two working directories, waits three seconds and
 * messages the handler, which slides the layout out through efetuarLogin. When the slide ends, the
 * listener first sends any stored Google Play billing id to the server. It then either loads login
 * types online and opens the initial fragment, or, offline, opens the shelf for a valid stored
 * session or shows a connection warning.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.transactions.AssinarGoogleTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.TiposTransactions;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.jornaleiro.leitor.R;

/**
 * The fragment is its own Runnable, so run() is the body of the thread started in onCreateView.
 */
public class FragmentTabletSplash extends Fragment implements Runnable {

	View rootView;
	Boolean isLogado;
	public static final String MyPREFERENCES = "MyPrefs";
	SharedPreferences sharedpreferences;
	LinearLayout lay;
	/**
	 * Built in initAnimations and attached in efetuarLogin, so it stays null until initAnimations
	 * has run.
	 */
	Animation.AnimationListener makeTopGone;

	@Override
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {

		TabletBaseActivity.titulo = getActivity().getString(R.string.app_name);
		rootView = inflater.inflate(br.com.pelranix.nuvemjornaleiro.activity.R.layout.activity_tab_splash, container, false);
		lay = (LinearLayout) rootView.findViewById(br.com.pelranix.nuvemjornaleiro.activity.R.id.tabloginlaylogin);

		setHasOptionsMenu(true);
		TabletBaseActivity activity = (TabletBaseActivity) getActivity();
		activity.disableDrawer();
		activity.disableHome();
		// Must run before the thread starts, so makeTopGone exists when the handler fires about
		// three seconds later.
		initAnimations();
		Thread t = new Thread(this);
		t.start();

		return rootView;

	}

	@Override
	public void run() {
		try {
			// Any exception from the deletes or the sleep is only printed, so the handler message
			// below is still sent.
			MyUtil.delete(MyUtil.getPathOld(getActivity()));
			MyUtil.delete(MyUtil.getPathTmp(getActivity()));
			// Keeps the splash on screen for at least three seconds after the cleanup.
			Thread.sleep(3000);

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Hands control back through the handler, whose no-argument constructor binds it to the
		// looper of the thread that built this fragment, so the animation is not started from the
		// worker thread.
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			efetuarLogin();
		}
	};

	protected void efetuarLogin() {

		Animation hyperspaceJump = AnimationUtils.loadAnimation(rootView.getContext(),
				br.com.pelranix.nuvemjornaleiro.activity.R.anim.slide_out);
		hyperspaceJump.setAnimationListener(makeTopGone);
		lay.startAnimation(hyperspaceJump);
	}

	private void initAnimations() {

		makeTopGone = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				// Plays the door sound as the slide begins; the player releases itself when
				// playback completes.
				final MediaPlayer mp = MediaPlayer.create(rootView.getContext(),
						br.com.pelranix.nuvemjornaleiro.activity.R.raw.porta);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Resends a pending purchase only when online and the stored billing id is not
				// blank; for example, an id of "  " trims to empty and skips the call.
				if (MyUtil.isNetworkAvailable(getActivity())
						&& !SocialUtils.getBillingGooglePlay(getActivity(), SocialUtils.BILL_GOOGLE_PLAY).trim().isEmpty()) {
					String periodicidade = SocialUtils.getBillingGooglePlay(getActivity(), SocialUtils.BILL_PERIODICIDADE_GOOGLE_PLAY);
					String id_cobran_pedid = SocialUtils.getBillingGooglePlay(getActivity(), SocialUtils.BILL_GOOGLE_PLAY);
					// Only "mensal", ignoring case, selects the monthly URL; any other stored
					// value, including empty, selects the annual URL.
					String url = periodicidade.equalsIgnoreCase("mensal") ? getString(br.com.pelranix.nuvemjornaleiro.activity.R.string.URL_ASSINAR_GOOGLE_PLAY_ASSINATURA_MENSAL)
							: getString(br.com.pelranix.nuvemjornaleiro.activity.R.string.URL_ASSINAR_GOOGLE_PLAY_ASSINATURA_ANUAL);
					new AssinarGoogleTransaction(url, id_cobran_pedid, getActivity(), new MyAsynkMethods() {

						@Override
						public void onPostExecute(String result) {
							// Clears both billing keys on success so the same purchase is not sent
							// again on the next launch.
							if (result.contains(SocialUtils.SUCESSO)) {

								SocialUtils.saveBillingGooglePlay(getActivity(), SocialUtils.BILL_GOOGLE_PLAY, "");
								SocialUtils.saveBillingGooglePlay(getActivity(), SocialUtils.BILL_PERIODICIDADE_GOOGLE_PLAY, "");
							}
						}
					}).execute();
				}
				if (MyUtil.isNetworkAvailable(getActivity())) {
					// Hides the splash layout while the login-types request runs.
					lay.setVisibility(View.INVISIBLE);
					new TiposTransactions(getString(br.com.pelranix.nuvemjornaleiro.activity.R.string.URL_TIPOS_LOGIN), getActivity(), "", new MyAsynkMethods() {
						@Override
						public void onPostExecute(String result) {

							// The fragment may have been detached while the request ran; without
							// an activity there is nothing to switch.
							if (getActivity() == null) {
								return;
							}
							SocialUtils.saveBooleanField(getActivity(), SocialUtils.FROMPUBLICIDADE, false);
							TabletBaseActivity a = (TabletBaseActivity) getActivity();
							// Replaces the splash with the initial fragment whatever the request
							// returned.
							a.changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_INICIAL, true, getActivity().getString(R.string.app_name));
							setHasOptionsMenu(true);
						}
					}).execute((String[]) null);
				} else {
					// passer para a estante se estiver logado
					if (SocialUtils.isLoginStored(getActivity()) && MyUtil.isSessionValid(getActivity())) {
						((TabletBaseActivity) getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_TITULOS, true, getActivity()
								.getString(br.com.pelranix.nuvemjornaleiro.activity.R.string.minha_estante));

						// Marks the shelf as the current operation, both in the static field and
						// in stored preferences.
						FragmentTabletPrincipal.operacao = "estante";
						SocialUtils.saveListField(getActivity(), "tipo_acao", "acao_estante");

					} else {
						MyDialogs.showMessageDialog(getActivity(), getString(br.com.pelranix.nuvemjornaleiro.activity.R.string.verifique_conexao_reinicie_app),
								getString(br.com.pelranix.nuvemjornaleiro.activity.R.string.atencao_));
						// Shows the splash layout again so the screen is not left blank behind the
						// warning.
						lay.setVisibility(View.VISIBLE);
					}

				}

			}

		};

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Hides the search action while the splash is showing.
		if (menu != null) {
			MenuItem item = menu.findItem(br.com.pelranix.nuvemjornaleiro.activity.R.id.menubuscar);
			if (item != null) {
				item.setVisible(false);
			}

		}

		super.onCreateOptionsMenu(menu, inflater);
	}
}
