/*
 * Hosts the tablet screens in one activity: it sets up the toolbar, the navigation drawer and the
 * search view, and swaps the fragment shown in the container through changeFragment. The screen in
 * view and its title are kept in static fields, so when the activity is recreated in the same
 * process, iniFragments shows that screen again instead of the splash. Drawer selections and the
 * how-it-works menu item are routed to MyDrawerMenu. A submitted search fetches results with
 * ThumbTransaction and opens the titles screen. Back asks before exiting, warns when a download is
 * active, and stops that download on confirmation.
 */
package br.com.pelranix.nuvemjornaleiro.activity.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.NavigationDrawerFragment;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletBusca;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletEditoriais;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletLogin;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletNoticiasCategoria;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletPrincipal;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletSplash;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletTitulos;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentoTabletConfiguracoes;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentoTabletWebView;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyDrawerMenu;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.facebook.FacebookSdk;

public class TabletBaseActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, SearchView.OnQueryTextListener {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	SearchView mSearchView;
	TextView tvTitulo;
	SupportMenuItem searchItem;
	/**
	 * Static, so the title and the screen size outlive this instance and are shared with any code
	 * that reads them through the class; changeFragment overwrites titulo on every call.
	 */
	public static String titulo;
	public static int width;
	public static int height;
	public static int noticiasporlinhas;
	Display getOrient;

	/**
	 * Static, so the current screen survives activity recreation while the process lives;
	 * iniFragments relies on this, and the System.exit in the exit dialog clears it by ending the
	 * process.
	 */
	public static FRAGMENTS oldFragment;
	public static FRAGMENTS currentFragment;

	/**
	 * Kept as a field so the dialog's negative button can dismiss the very dialog it belongs to.
	 */
	AlertDialog alerta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());

		// Publishes this instance through a static field of AplicacaoNuvem, where other code can
		// reach it.
		AplicacaoNuvem.mainActivity = this;
		getOrient = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Pixel size of the default display, read only when onCreate runs, so it changes only when
		// the activity is created again.
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		MyUtil.verifyUser(this);

		setContentView(R.layout.activity_act_navigation);

		//CRIA A BARRA DE NAVEGAÇÃO
		createToolBar();

		// The drawer fragment is looked up by id in activity_act_navigation, so that layout must
		// declare it; setUp binds it to the DrawerLayout from the same layout.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		// Must come after createToolBar, because restoring a saved screen calls alterarTitulo,
		// which uses getSupportActionBar.
		iniFragments();
	}

	/**
	 * Cria a barra de navegação do app
	 */
	private void createToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_navigation_drawer);
		toolbar.setLogo(R.drawable.logo_nj_nav_bar);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setSubtitleTextColor(Color.WHITE);
		// From here on, getSupportActionBar returns this toolbar, which alterarTitulo, enableHome
		// and disableHome act on.
		setSupportActionBar(toolbar);
	}

	/**
	 * Every drawer position is handled by MyDrawerMenu.acaoMenuTablet with this activity, and
	 * nothing is handled here.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		//Manipulando seleção dos itens
		MyDrawerMenu.acaoMenuTablet(this, position);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// While the drawer is open, the search menu is not inflated and the superclass result is
		// returned instead.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.menu_principal, menu);


			// Associate searchable configuration with the SearchView
			searchItem = (SupportMenuItem) menu.findItem(R.id.menubuscar);

			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

			if (mSearchView != null) {
				mSearchView.setQueryHint(getString(R.string.search));
				((EditText) mSearchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);
				((EditText) mSearchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.WHITE);
				// A submitted query reaches onQueryTextSubmit and then buscar; text changes are
				// ignored.
				mSearchView.setOnQueryTextListener(this);
			}
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The how-it-works item runs the same drawer action as position 1, so both stay in step.
		if (item.getItemId() == R.id.menucomofunciona) {
			MyDrawerMenu.acaoMenuTablet(this, 1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * First start: currentFragment is null, so the splash shows under the app name with an empty
	 * back stack. On recreation in the same process, the stored screen and title are shown again.
	 */
	private void iniFragments() {
		if (currentFragment != null) {
			changeFragment(currentFragment, titulo);
		} else
			changeFragment(FRAGMENTS.FRAGMENTO_SPLASH, getString(R.string.app_name));

	}

	/**
	 * Nothing extra is saved; restoring the screen depends on the static fields, not on this
	 * bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Shorthand that passes true for removerFragmentoAtual.
	 */
	public void changeFragment(TabletBaseActivity.FRAGMENTS fragment, String titulo) {

		changeFragment(fragment, true, titulo);

	}

	public void changeFragment(TabletBaseActivity.FRAGMENTS fragment, boolean removerFragmentoAtual, String titulo) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		this.titulo = titulo;

		Fragment frag;

		// Very first screen: the back stack is cleared and no back-stack entry is added, so Back
		// never returns to an empty container; the title is only stored in titulo, not shown.
		if (currentFragment == null) {

			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			frag = fragment.getFragment();
			this.currentFragment = fragment;
			ft.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);
			ft.replace(R.id.container, frag);
			ft.commit();

		} else if (fragment.name().equalsIgnoreCase("FRAGMENTO_INICIAL")) { // VOLTANDO AO INICIO

			// Going to FRAGMENTO_INICIAL clears the whole back stack, so Back cannot reach screens
			// from before it; the title is then updated.
			frag = fragment.getFragment();
			oldFragment = currentFragment;
			currentFragment = fragment;
			ft.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			ft.replace(R.id.container, frag);
			ft.commit();
			alterarTitulo(titulo);

		} else if (!fragment.name().equalsIgnoreCase("FRAGMENTO_MENU_LATERAL")) { // NAO REMOVER FRAGMENTO LATERAL
			// The current fragment is removed and the new one placed in the container, and the
			// transaction is added to the back stack so Back returns to the previous screen.
			// oldFragment and currentFragment are updated here, not when Back pops.
			ft.remove(currentFragment.getFragment());
			frag = fragment.getFragment();
			oldFragment = currentFragment;
			currentFragment = fragment;
			ft.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);
			ft.replace(R.id.container, frag);
			ft.addToBackStack(null);
			ft.commit();
			alterarTitulo(titulo);

		} else if (!fragment.name().equalsIgnoreCase(currentFragment.name())) { // NAO REMOVER FRAGMENTO DO LATERAL
																				// IGUAL AO ATUAL

			if (removerFragmentoAtual) {
				ft.remove(currentFragment.getFragment());
				fragmentManager.popBackStack();
			}

			frag = fragment.getFragment();
			oldFragment = currentFragment;
			currentFragment = fragment;
			ft.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);
			ft.replace(R.id.container, frag);
			ft.addToBackStack(null);
			ft.commit();
			alterarTitulo(titulo);

		}
	}

	/**
	 * Needs the toolbar installed by createToolBar, or getSupportActionBar returns null.
	 */
	public void alterarTitulo(String titulo) {
		getSupportActionBar().setTitle(titulo);
	}

	@Override
	public void onBackPressed() {
		// With the drawer open, Back only closes it; the exit dialog appears only with the drawer
		// closed.
		if (mNavigationDrawerFragment.isDrawerOpen())
			mNavigationDrawerFragment.fechaDrawer();
		else { // //////// Notificar antes de sair do aplicativo EXIT!
			AlertDialog.Builder builder = new AlertDialog.Builder(TabletBaseActivity.this);
			builder.setTitle("Atenção!");

			String mensagem = getString(R.string.deseja_sair_do_aplicativo);
			final String msgFinal = getString(R.string.download_em_andamento) + mensagem;

			// The download warning is prefixed to the question whenever DownloadService is
			// running, unless its transaction reports FINISHED. A running service with a null
			// transaction therefore still shows msgFinal, and a stopped service always shows just
			// mensagem.
			if (MyUtil.isMyServiceRunning(DownloadService.class, TabletBaseActivity.this)) {

				if (DownloadService.transaction != null && DownloadService.transaction.getStatus() == AsyncTask.Status.RUNNING) {
					builder.setMessage(msgFinal);
				} else if (DownloadService.transaction != null && DownloadService.transaction.getStatus() == AsyncTask.Status.FINISHED) {
					builder.setMessage(mensagem);
				} else if (DownloadService.transaction != null && DownloadService.transaction.isCancelled()) {
					builder.setMessage(msgFinal);
				} else {
					builder.setMessage(msgFinal);
				}
			} else {
				builder.setMessage(mensagem);
			}

			// Yes stops any download first, then ends the activity and the process.
			builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					pararDownload();
					finish();
					// Ending the process resets the static fields, so the next launch starts again
					// from the splash.
					System.exit(1);
				}
			});
			builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alerta.dismiss();
				}
			});
			alerta = builder.create();
			alerta.show();
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		buscar(query);
		// Returning false lets SearchView also run its default submit action after buscar.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	private void buscar(final String texto) {
		// Only more than three characters start a search: "abc" shows the texto3cara toast, while
		// "abcd" queries URL_BUSCA.
		if (texto.length() > 3) {
			MyDialogs.showProgressDialog(this);
			// URL, mode "busca" and text go in through the constructor, so execute receives no
			// parameters; the progress dialog is hidden in onPostExecute.
			new ThumbTransaction(getString(R.string.URL_BUSCA), this, "busca", texto, new MyAsynkMethods() {
				@SuppressLint("RestrictedApi")
				@Override
				public void onPostExecute(String response) {
					MyDialogs.hideProgressMessage();
					// Only the response "sucesso", in any letter case, counts as success; any
					// other text is shown to the user as is.
					if (response.equalsIgnoreCase("sucesso")) {

						FragmentManager fragmentManager = getSupportFragmentManager();
						FragmentTransaction ft = fragmentManager.beginTransaction();

						FRAGMENTS fragment = FRAGMENTS.FRAGMENTO_TITULOS;
						Fragment frag = fragment.getFragment();

						// FRAGMENTS holds a single instance per screen, so the titles fragment may
						// still be attached and is removed before it is placed again.
						if (frag.isAdded())
							ft.remove(frag);

						// Records "acao_busca" under "tipo_acao" through SocialUtils before the
						// titles screen is shown.
						SocialUtils.saveListField(TabletBaseActivity.this, "tipo_acao", "acao_busca");

						frag = fragment.getFragment();
						oldFragment = currentFragment;
						currentFragment = fragment;
						ft.replace(R.id.container, frag);
						ft.addToBackStack(null);
						ft.commit();
						// The title is the resultados_para string followed directly by the query,
						// with no separator added here.
						alterarTitulo(getString(R.string.resultados_para) + texto);

						// Closes the expanded search field once results are shown.
						searchItem.collapseActionView();

					} else {
						// An empty response falls back to the generic try-again message.
						if (!response.equalsIgnoreCase(""))
							Toast.makeText(TabletBaseActivity.this, response, Toast.LENGTH_LONG).show();
						else
							Toast.makeText(TabletBaseActivity.this, R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();

					}

				}
			}).execute((String[]) null);
		} else
			Toast.makeText(this, getString(R.string.texto3cara), Toast.LENGTH_LONG).show();

	}

	/**
	 * Does nothing; PlaceholderFragment calls it on attach with its section number.
	 */
	public void onSectionAttached(int number) {
	}


	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Kept public with no arguments so the framework can recreate the fragment; the section
		 * number travels in the arguments bundle.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_act_navigation, container, false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// Assumes the host is a TabletBaseActivity; any other host makes the cast throw.
			super.onAttach(activity);
			((TabletBaseActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	/**
	 * Both drawer toggles just delegate to NavigationDrawerFragment.
	 */
	public void disableDrawer() {
		mNavigationDrawerFragment.desativarDrawer();
	}

	public void enableDrawer() {
		mNavigationDrawerFragment.ativarDrawer();
	}

	public ActionBar getActionBarSup() {
		return getSupportActionBar();
	}

	/**
	 * Shows and enables the up arrow on the support action bar; disableHome reverses both
	 * settings.
	 */
	public void enableHome() {
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void disableHome() {
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	// ////////////////////////parar download //////////

	private void pararDownload() {
		// The notification is first turned into a finished, dismissible one with no progress bar,
		// then all notifications of this manager are cancelled.
		if (DownloadHelper.mNotificationBuilder != null)
			DownloadHelper.mNotificationBuilder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true);
		if (DownloadHelper.mNotificationManager != null)
			DownloadHelper.mNotificationManager.cancelAll();
		if (DownloadService.transaction != null) {
			// A running transaction is cancelled with interruption. Otherwise the service is
			// stopped through its stored context and intent, but only when both are set.
			if (DownloadService.transaction.getStatus() == AsyncTask.Status.RUNNING)
				DownloadService.transaction.cancel(true);
			else if (MyUtil.isMyServiceRunning(DownloadService.class, this)) {
				if (DownloadService.serviceIntent != null && DownloadService.context != null)
					DownloadService.context.stopService(DownloadService.serviceIntent);
			}
			// Downloaded directories are deleted in either case, but only when a transaction
			// exists.
			if (DownloadService.fileDirs != null) {
				MyUtil.delete(DownloadService.fileDirs);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// While DownloadHelper reports the viewer class named here as the current activity, only a
		// toast asks the user to leave the reading. Otherwise the download dialog is shown, but
		// only when a LoginTransaction instance and that dialog both exist; super.onNewIntent is
		// called only in that case.
		if (!DownloadHelper._AtividadeAtual(this).equals("org.melrodex.ui.viewer.ViewerActivity")) {
			if (LoginTransaction.getInstance() != null && DownloadHelper.mAlertDialog != null) {
				super.onNewIntent(intent);
				DownloadHelper.mAlertDialog.show();
			}

		} else {
			Toast.makeText(this, R.string.saia_da_leitura, Toast.LENGTH_SHORT).show();
		}

	}


	public enum FRAGMENTS {

		/**
		 * Each constant builds its fragment once, when the enum is first used, and keeps that
		 * single instance for the whole process.
		 */
		FRAGMENTO_INICIAL(new FragmentTabletLogin()),
		FRAGMENTO_SPLASH(new FragmentTabletSplash()),
		FRAGMENTO_PRINCIPAL(new FragmentTabletPrincipal()),
		FRAGMENTO_CONFIGURACOES(new FragmentoTabletConfiguracoes()),
		FRAGMENTO_WEBVIEW(new FragmentoTabletWebView()),
		FRAGMENTO_EDITORIAIS(new FragmentTabletEditoriais()),
		FRAGMENTO_NOTICIAS(new FragmentTabletNoticiasCategoria()),
		FRAGMENTO_TITULOS(new FragmentTabletTitulos()),
		FRAGMENTO_BUSCA(new FragmentTabletBusca());

		private Fragment frag;

		private FRAGMENTS(Fragment frag) {
			this.frag = frag;

		}

		/**
		 * Always returns the same instance for a constant, so changeFragment and buscar reuse one
		 * Fragment object per screen across transactions.
		 */
		public Fragment getFragment() {
			return frag;
		}
	}
}
