/*
 * Shows the splash layout, clears old and temporary files on a background thread, then slides the
 * layout out and chooses the next screen. The worker thread in run() sleeps three seconds and
 * signals the handler, which calls efetuarLogin() on the main thread. The end callback of the
 * slide-out animation in makeTopGone does the routing. If a Google Play subscription token is
 * stored, it is sent to the server in parallel. The app then opens the advertising screen, opens
 * the main screen after a login-types request, opens the main screen offline with a valid stored
 * session, or shows an error dialog.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import br.com.pelranix.nuvemjornaleiro.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.transactions.AssinarGoogleTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.PublicidadeTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.TiposTransactions;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

public class ActivitySplashMobile extends Activity implements Runnable {

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage, and thus
	 * efetuarLogin, runs on the UI thread, where view animations may be started.
	 */
	@SuppressLint( "HandlerLeak" )
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			efetuarLogin();

		}
	};

	LinearLayout lay;
	/**
	 * Listener attached to the slide-out animation; initAnimations() sets it in onCreate before
	 * the worker thread can trigger efetuarLogin().
	 */
	Animation.AnimationListener makeTopGone;

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );
		setContentView( R.layout.act_splash_mobile );

		lay = ( LinearLayout ) findViewById( R.id.layout );

		initAnimations();

		// run() executes on this new thread, so the file deletions and the sleep never block the
		// UI.
		new Thread( this ).start();

	}

	@Override
	public void run () {

		try {
			// apagar arquivos antigos e temporários
			MyUtil.delete( MyUtil.getPathOld( this ) );
			MyUtil.delete( MyUtil.getPathTmp( this ) );

			// Keeps the splash on screen for at least three seconds, plus the time the deletions
			// take.
			Thread.sleep( 3000 );
		} catch ( InterruptedException e ) {
			e.printStackTrace();
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		// Sent even if the deletions or the sleep threw, because both catches only log, so the
		// splash always proceeds.
		handler.sendEmptyMessage( 0 );

	}

	/**
	 * Inicia a animação de saída do layout; o login segue ao fim da animação
	 */
	protected void efetuarLogin () {

		Animation anim = AnimationUtils.loadAnimation( this, R.anim.slide_out );
		anim.setAnimationListener( makeTopGone );
		lay.startAnimation( anim );

	}

	private void initAnimations () {

		makeTopGone = new Animation.AnimationListener() {

			public void onAnimationStart ( Animation animation ) {

				MediaPlayer clack = MediaPlayer
						.create( ActivitySplashMobile.this, R.raw.porta );

				// Each player releases itself once the sound finishes, so every animation start
				// creates its own player and none is kept.
				clack.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {

					public void onCompletion ( MediaPlayer mp ) {

						mp.release();
					}
				} );

				clack.start();

			}

			public void onAnimationRepeat ( Animation animation ) {

			}

			public void onAnimationEnd ( Animation animation ) {

				// The layout stays hidden while the requests below run; the failure branches make
				// it visible again.
				lay.setVisibility( View.INVISIBLE );

				if ( MyUtil.isNetworkAvailable( ActivitySplashMobile.this ) ) {
					// A non-empty stored token means a Google Play subscription still has to be
					// registered; this request runs alongside the navigation below and nothing
					// waits for it.
					if ( !SocialUtils.getBillingGooglePlay(
							ActivitySplashMobile.this,
							SocialUtils.BILL_GOOGLE_PLAY ).trim().isEmpty() ) {

						String periodo = SocialUtils.getBillingGooglePlay(
								ActivitySplashMobile.this,
								SocialUtils.BILL_PERIODICIDADE_GOOGLE_PLAY );

						final String token = SocialUtils.getBillingGooglePlay(
								ActivitySplashMobile.this,
								SocialUtils.BILL_GOOGLE_PLAY );

						// Any period other than "mensal" (case-insensitive) uses the annual URL:
						// "MENSAL" goes monthly, while "anual" or an empty value goes annual.
						String tipo = periodo.equalsIgnoreCase( "mensal" ) ? ActivitySplashMobile.this
								.getString( R.string.URL_ASSINAR_GOOGLE_PLAY_ASSINATURA_MENSAL )
								: ActivitySplashMobile.this
										.getString( R.string.URL_ASSINAR_GOOGLE_PLAY_ASSINATURA_ANUAL );

						new AssinarGoogleTransaction( tipo, token,
								ActivitySplashMobile.this,
								new MyAsynkMethods() {

									@Override
									public void onPostExecute ( String retorno ) {

										// Clearing both token and period on success stops the same
										// subscription from being sent on the next launch; on any
										// other reply both stay stored and are sent again next
										// time.
										if ( retorno.contains( SocialUtils.SUCESSO ) ) {
											SocialUtils
													.saveBillingGooglePlay(
															ActivitySplashMobile.this,
															SocialUtils.BILL_GOOGLE_PLAY,
															"" );

											SocialUtils
													.saveBillingGooglePlay(
															ActivitySplashMobile.this,
															SocialUtils.BILL_PERIODICIDADE_GOOGLE_PLAY,
															"" );
										}
									}
								} ).execute();
					}

				}

				// sem login guardado: publicidade primeiro; o "continuar" dela segue para o login
				if ( MyUtil.isNetworkAvailable( ActivitySplashMobile.this )
						&& !SocialUtils.isLoginStored( ActivitySplashMobile.this ) ) {

					// On "sucesso", ActivityPublicidade opens and the splash finishes, so Back
					// does not return here; any other reply shows a dialog and reveals the layout,
					// with no automatic retry.
					new PublicidadeTransaction( getString( R.string.URL_PUBLICIDADE ),
							ActivitySplashMobile.this, new MyAsynkMethods() {
								@Override
								public void onPostExecute ( String retorno ) {

									if ( retorno.equalsIgnoreCase( "sucesso" ) ) {
										startActivity( new Intent( ActivitySplashMobile.this, ActivityPublicidade.class ) );
										finish();
									} else {
										MyDialogs.showMessageDialog( ActivitySplashMobile.this,
												getString( R.string.verifique_conexao_reinicie_app ), getString( R.string.atencao_ ) );
										lay.setVisibility( View.VISIBLE );
									}
								}
							} ).execute( ( String[] ) null );

				} else if ( MyUtil.isNetworkAvailable( ActivitySplashMobile.this ) ) {

					lay.setVisibility( View.INVISIBLE );
					// Reached only with network and a stored login. The progress message is hidden
					// first; on "sucesso" the main screen opens and the splash finishes.
					new TiposTransactions(
							getString( R.string.URL_TIPOS_LOGIN ),
							ActivitySplashMobile.this, "",
							new MyAsynkMethods() {
								@Override
								public void onPostExecute ( String retorno ) {

									MyDialogs.hideProgressMessage();

									if ( retorno.equalsIgnoreCase( "sucesso" ) ) {

										Intent i = new Intent(
												ActivitySplashMobile.this,
												ActMainActivity.class );
										startActivity( i );
										finish();

									} else {

										MyDialogs
												.showMessageDialog(
														ActivitySplashMobile.this,
														ActivitySplashMobile.this
																.getString( R.string.verifique_conexao_reinicie_app ),
														ActivitySplashMobile.this
																.getString( R.string.atencao_ ) );
										lay.setVisibility( View.VISIBLE );

									}
								}
							} ).execute( ( String[] ) null );

				} else if ( SocialUtils
						.isLoginStored( ActivitySplashMobile.this )
						&& MyUtil.isSessionValid( ActivitySplashMobile.this ) ) {

					// Offline path: a stored login plus a session that MyUtil still reports as
					// valid is enough to open the main screen without any request.
					Intent i = new Intent( ActivitySplashMobile.this,
							ActMainActivity.class );
					startActivity( i );
					finish();

				} else {

					// With no network and no valid stored session there is nothing to proceed to,
					// so only the message is shown.
					MyDialogs
							.showMessageDialog(
									ActivitySplashMobile.this,
									ActivitySplashMobile.this
											.getString( R.string.verifique_conexao_reinicie_app ),
									ActivitySplashMobile.this
											.getString( R.string.atencao_ ) );
					lay.setVisibility( View.VISIBLE );

				}
			}
		};

	}

}
