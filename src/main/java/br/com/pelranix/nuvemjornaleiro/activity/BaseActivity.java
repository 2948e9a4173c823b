/*
 * Shows the app's screens one at a time inside a single container, with a navigation drawer and a
 * toolbar whose title follows the shown screen. Each screen is a FRAGMENTS constant holding one
 * Fragment instance, and changeFragment chooses how to swap it in: it clears the back stack for
 * the home screen, replaces the top entry, or stacks a new one. Navigation state lives in static
 * fields (current and previous screen, current and previous title), so a recreated activity
 * reopens the last screen from onCreate, and the back button restores one level of screen and
 * title. The toolbar search starts a ThumbTransaction request and shows a successful result in
 * FRAGMENTO_ESTANTE_THUMB. Pressing back on an empty back stack asks for confirmation and stops
 * DownloadService work before leaving.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentCategoriasGeral;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentConfiguracoesAgencias;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentConteudoGeral;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentDetalhesGeralNovo;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentHomeNovoJS;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentNoticiasNovo;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentComoFunciona;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentConfiguracoes;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentConteudosBaixados;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentDetalhesGeral;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentHome;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentJornalRegioes;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentListTitulosJornal;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentListTitulosRevista;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentMenu;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentMinhaConta;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentNoticias;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentRevistasCategorias;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentThumbEditoriais;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentThumbEstante;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentThumbMinhaEstante;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentWebView;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentWebViewNoticia;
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

/**
 * Titulo : BaseActivity
 * <p/>
 * Descricao : Implementação da Activity base da aplicação. Contém os métodos
 * criação e instanciação do Menu Lateral.
 */

@SuppressWarnings("deprecation")
public class BaseActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, SearchView.OnQueryTextListener {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Each constant builds its Fragment once, when the enum is first used, and keeps that object.
	 * Every navigation to a constant reuses the same instance, so isAdded() on it tells whether
	 * that single object is already attached.
	 */
	public static enum FRAGMENTS {

		FRAGMENTO_INICIAL_NOVO(new FragmentHomeNovoJS()),
		FRAGMENTO_CONTEUDO_GERAL(new FragmentConteudoGeral()),
		FRAGMENTO_CATEGORIAS_GERAL(new FragmentCategoriasGeral()),
		FRAGMENTO_CONFIGURACOES_AGENCIAS(new FragmentConfiguracoesAgencias()),
		FRAGMENTO_NOTICIAS_NOVO(new FragmentNoticiasNovo()),
		FRAGMENTO_DETALHES_NOVO(new FragmentDetalhesGeralNovo()),
		FRAGMENTO_INICIAL(new FragmentHome()),
		FRAGMENTO_MENU_LATERAL(new FragmentMenu()),
		FRAGMENTO_REVISTAS(new FragmentRevistasCategorias()),
		FRAGMENTO_JORNAIS_REGIOES(new FragmentJornalRegioes()),
		FRAGMENTO_MINHAESTANTE_THUMB(new FragmentThumbMinhaEstante()),
		FRAGMENTO_ESTANTE_THUMB(new FragmentThumbEstante()),
		FRAGMENTO_DETALHES(new FragmentDetalhesGeral()),
		FRAGMENTO_MINHA_CONTA(new FragmentMinhaConta()),
		FRAGMENTO_TITULOS_JORNAL(new FragmentListTitulosJornal()),
		FRAGMENTO_TITULOS_REVISTA(new FragmentListTitulosRevista()),
		FRAGMENTO_WEBVIEW(new FragmentWebView()),
		FRAGMENTO_WEBVIEW_NOTICIA(new FragmentWebViewNoticia()),
		FRAGMENTO_NOTICIAS(new FragmentNoticias()),
		FRAGMENTO_EDITORIAIS(new FragmentThumbEditoriais()),
		FRAGMENTO_COMO_FUNCIONA(new FragmentComoFunciona()),
		FRAGMENTO_CONFIGURACOES(new FragmentConfiguracoes()),
		FRAGMENTO_DOWNLOADS(new FragmentConteudosBaixados());

		/**
		 * This is the one instance that getFragment() returns, and it is never reassigned, so
		 * values held in the fragment's own fields carry over between visits.
		 */
		private Fragment frag;


		FRAGMENTS(Fragment f) {
			frag = f;
		}


		public Fragment getFragment() {
			return frag;
		}
	}



	Display getOrient;
	/**
	 * These hold the pixel size of the default display, read in onCreate with the orientation of
	 * that moment. They are public and static, so any class can read them.
	 */
	public static int width;
	public static int height;
	boolean volta;
	TextView tvTitulo;

	/**
	 * These are static, so they outlive this activity instance, and iniFragments reopens
	 * currentFragment after recreation. oldFragment and tituloAnterior keep only one previous
	 * value. For example, Home→A→B leaves old=A and current=B, and two back presses both set
	 * current to A.
	 */
	public static FRAGMENTS currentFragment;
	public static FRAGMENTS oldFragment;
	public static String titulo;
	private static String tituloAnterior;

	private AlertDialog.Builder dialog;
	AlertDialog alerta;

	/**
	 * The cast works only when the manifest declares AplicacaoNuvem as the application class;
	 * otherwise it throws ClassCastException.
	 */
	public AplicacaoNuvem getApplicationSession() {
		return (AplicacaoNuvem) getApplication();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());

		// These static fields give DownloadService and AplicacaoNuvem a reference to this
		// activity. Each new onCreate overwrites them with the newest instance.
		DownloadService.activity = this;
		AplicacaoNuvem.mainActivity = this;

		getOrient = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		MyUtil.verifyUser(BaseActivity.this);

		// The layout must be set before createToolBar and the drawer lookups, because both call
		// findViewById on views that it contains.
		setContentView(R.layout.activity_act_navigation);
		createToolBar();

		// The drawer fragment is declared in the layout, so it exists right after setContentView.
		// setUp ties it to the DrawerLayout before the first screen is shown.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

		// This runs after the drawer is ready and opens either the screen kept in currentFragment
		// or the home screen.
		iniFragments();

		// The toggle shows the app name while the drawer is open and the static titulo of the
		// current screen once it closes.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, (DrawerLayout) findViewById(R.id.drawer_layout), R.drawable.ic_navigation_drawer, R.string.app_name,
				R.string.app_name) {

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				alterarTitulo(BaseActivity.this.getResources().getString(R.string.app_name));
			}

			@Override
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				alterarTitulo(titulo);
			}
		};
		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(drawerToggle);
	}

	//Avisa os usuários do grupo 739 sobre a assinatura pelo Google Play
	private void notificationVivo() {
		// Only an exact match of the group string shows the dialog; any other group does nothing.
		if (LoginTransaction.getInstance().getGrupo().equals("739")) {
			MyDialogs.showMessageDialog(BaseActivity.this, "Continue acessando a plataforma, assinando agora pelo GOOGLE PLAY!\n" + "Mais de 230 Revistas , JORNAIS e NOTÍCIAS DO MUNDO.\n"
					+ "Apenas US$ 2,99/Mes ou US$  29,99/Ano com 30 dias de gratuidade", getString(R.string.atencao));
		}
	}

	/**
	 * The toolbar becomes the support action bar, so getSupportActionBar() in alterarTitulo and
	 * restoreActionBar works only after this has run in onCreate.
	 */
	private void createToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_navigation_drawer);
		toolbar.setLogo(R.drawable.logo_nj_nav_bar);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setSubtitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
	}

	/**
	 * The drawer position is handed to MyDrawerMenu.acaoMenu; the options-menu handler below calls
	 * it with position 1 as well.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		MyDrawerMenu.acaoMenu(BaseActivity.this, position);
	}

	/**
	 * This empty hook is called from PlaceholderFragment.onAttach with the section number taken
	 * from its arguments.
	 */
	public void onSectionAttached(int number) {
	}

	/**
	 * It re-applies title display and the drawer and logo icons to the support action bar, which
	 * is non-null only after createToolBar.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_navigation_drawer);
		actionBar.setIcon(R.drawable.logo_nj_nav_bar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The action menu is inflated only while the drawer is closed, and returning true makes it
		// appear. With the drawer open, no items are added and the superclass result is returned.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.menu_principal_smart, menu);

			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The menucomofunciona item goes through the same drawer handler as drawer position 1, so
		// both routes open the same screen.
		if (id == R.id.menucomofunciona) {
			MyDrawerMenu.acaoMenu(BaseActivity.this, 1);
			return true;
		}
		return super.onOptionsItemSelected(item);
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
			// The section number is stored in the fragment arguments so it survives recreation.
			// onAttach reads it back, so instances must come from newInstance, or getArguments()
			// is null.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_act_navigation, container, false);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// The host is cast to BaseActivity, so this fragment can only be attached to this
			// activity or a subclass of it.
			super.onAttach(activity);

			((BaseActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	/**
	 * Restaura o fragment atual ou abre a tela inicial.
	 */
	private void iniFragments() {
		// A currentFragment left from an earlier instance is shown again by the normal branch
		// rules of changeFragment, with replace=true. Otherwise the home screen goes in through
		// the first-screen branch, with no back-stack entry.
		if (currentFragment != null) {
			changeFragment(currentFragment, titulo);
		} else {
			changeFragment(FRAGMENTS.FRAGMENTO_INICIAL_NOVO, getString(R.string.app_name));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * The short form always passes replace=true, so in the general and drawer branches the new
	 * screen takes the place of the top back-stack entry instead of adding depth.
	 */
	public void changeFragment(FRAGMENTS fragmentID, String tituloFragment) {
		changeFragment(fragmentID, true, tituloFragment);
	}

	/**
	 * Atualiza o container com o Fragment selecionado
	 *
	 * @param fragmentID
	 */
	public void changeFragment(FRAGMENTS fragmentID, boolean replace, String tituloFragment) {

		// All branches share this one transaction; a branch that does not commit leaves it unused.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment newFragment = null;

		// The titles shift before any branch is chosen, so they shift even when the drawer branch
		// finds the requested screen already current and changes nothing else.
		tituloAnterior = titulo;
		titulo = tituloFragment;

		// On the first screen there is no previous screen to remember. It gets no back-stack
		// entry, and alterarTitulo is not called here.
		if (currentFragment == null) {
			newFragment = fragmentID.getFragment();
			currentFragment = fragmentID;


			transaction.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);

			transaction.replace(R.id.container, newFragment);
			transaction.commit();
		}
		//SE FOR A PAGINA INICIAL APAGAR TODOS OS CONTEUDOS DO BACKTRACK E ATUALIZAR O FRAGMENT
		else if (fragmentID.name().equalsIgnoreCase(FRAGMENTS.FRAGMENTO_INICIAL_NOVO.name())) {


			// Comparing name() strings while ignoring case matches exactly one constant, because
			// all enum names differ by more than case. It behaves like comparing the constants
			// with ==.
			newFragment = fragmentID.getFragment();

			// Apenas substitui o container pelo fragmento desejado
			oldFragment = currentFragment;
			currentFragment = fragmentID;

			transaction.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);
			// A null name with POP_BACK_STACK_INCLUSIVE clears every entry, so after going home
			// the back stack is empty and the next back press reaches the exit dialog. The pop is
			// queued before this commit, so it runs first.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			transaction.replace(R.id.container, newFragment);


			transaction.commit();
			alterarTitulo(tituloFragment);
		} else if (fragmentID.name().equalsIgnoreCase(FRAGMENTS.FRAGMENTO_COMO_FUNCIONA.name())

						| fragmentID.name().equalsIgnoreCase(FRAGMENTS.FRAGMENTO_MINHA_CONTA.name())

						| fragmentID.name().equalsIgnoreCase(FRAGMENTS.FRAGMENTO_WEBVIEW.name())

				) {

			// The condition above joins the three name checks with the non-short-circuit |
			// operator. On booleans it gives the same result as ||, but all three comparisons are
			// evaluated.
			newFragment = fragmentID.getFragment();

			transaction.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);

			transaction.replace(R.id.container, newFragment);
			// isAdded() shows the state before this transaction runs, since commit() is
			// asynchronous. currentFragment is updated in both cases, but only a screen that is
			// not yet added goes on the back stack. If it is already added, no back-stack entry
			// is made.
			if (!fragmentID.getFragment().isAdded()) {
				transaction.addToBackStack(null);
			}
			oldFragment = currentFragment;
			currentFragment = fragmentID;
			transaction.commit();
			alterarTitulo(tituloFragment);
		}

		// Demais páginas (exceto o menu lateral): efetuar a troca
		// utilizando transaction e empilhar no back stack.

		else if (!fragmentID.name().equalsIgnoreCase(FRAGMENTS.FRAGMENTO_MENU_LATERAL.name())) {

			// With replace set, the shown fragment is removed and the top entry is popped before
			// the new one is pushed, so the depth is unchanged: depth 2 → pop → 1 → push → 2. On
			// an empty stack the pop does nothing and the depth goes from 0 to 1.
			if (replace) {
				transaction.remove(currentFragment.getFragment());


				//remove a última entrada do back stack
				getSupportFragmentManager().popBackStack();

			}
			newFragment = fragmentID.getFragment();

			// Apenas substitui o container pelo fragmento desejado
			oldFragment = currentFragment;
			currentFragment = fragmentID;

			transaction.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);

			transaction.replace(R.id.container, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			alterarTitulo(tituloFragment);


		} else {

			// Menu lateral: só troca se for diferente da página atual
			if (!fragmentID.name().equalsIgnoreCase(currentFragment.name())) {

				// This is reached only for FRAGMENTO_MENU_LATERAL when it is not already current,
				// and it follows the same remove, pop and push steps as the general branch.
				if (replace) {
					transaction.remove(currentFragment.getFragment());

					//remove a última entrada do back stack
					getSupportFragmentManager().popBackStack();

				}
				newFragment = fragmentID.getFragment();

				// Apenas substitui o container pelo fragmento desejado
				oldFragment = currentFragment;
				currentFragment = fragmentID;

				transaction.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);

				transaction.replace(R.id.container, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();
				alterarTitulo(tituloFragment);
			}
		}

	}

	/**
	 * Every screen change and every drawer open or close ends here. It only sets the action bar
	 * title, not the static titulo.
	 */
	public void alterarTitulo(String title) {
		getSupportActionBar().setTitle(title);
	}

	/*
	 * Busca: SearchView
	 */

	@Override
	public boolean onQueryTextChange(String query) {
		// Returning false leaves text changes to SearchView's default handling, so nothing is
		// searched while typing.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false lets SearchView run its default submit action after the search request
		// has started.
		buscar(query);
		return false;
	}

	private void buscar(final String busca) {
		// The query must be longer than three characters: "abc" (3) only shows the texto3cara
		// toast, while "abcd" (4) starts the request.
		if (busca.length() > 3) {
			// The progress dialog stays up until the callback, where hideProgressMessage is the
			// first call for every result.
			MyDialogs.showProgressDialog(this);
			ThumbTransaction bt = new ThumbTransaction(getString(R.string.URL_BUSCA), BaseActivity.this, "busca", busca, new MyAsynkMethods() {

				@Override
				public void onPostExecute(String result) {
					MyDialogs.hideProgressMessage();
					// Only "sucesso", in any case, opens the results. Any other non-empty text is
					// shown as the message, and empty text falls back to the generic retry
					// message.
					if (result.equalsIgnoreCase("sucesso")) {
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

						FRAGMENTS fragmentID = FRAGMENTS.FRAGMENTO_ESTANTE_THUMB;
						Fragment newFragment;

						// Verifica se o fragment já está adicionado.
						if (fragmentID.getFragment().isAdded()) {
							// Se sim, remove antes de substituir.
							transaction.remove(fragmentID.getFragment());
						}

						// Marca a listagem como resultado de busca
						SocialUtils.saveListField(BaseActivity.this, "tipo_acao", "acao_busca");

						// If the shared instance is still added, it is removed in this same
						// transaction ahead of the replace.
						newFragment = fragmentID.getFragment();

						// Apenas substitui o container pelo fragmento desejado
						oldFragment = currentFragment;
						currentFragment = fragmentID;

						// Unlike changeFragment, this uses no custom animation and no pop. Results
						// are always pushed, adding one back-stack entry for each successful
						// search.
						transaction.replace(R.id.container, newFragment);
						transaction.addToBackStack(null);
						transaction.commit();
						tituloAnterior = titulo;
						// The title is the resultados_para text followed directly by the query.
						// The old title moves to tituloAnterior for the back button.
						titulo = getString(R.string.resultados_para) + busca;
						alterarTitulo(titulo);
					} else {
						if (!result.equalsIgnoreCase("")) {
							Toast.makeText(BaseActivity.this, result, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(BaseActivity.this, R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			// Casting null to String[] passes null itself as the varargs array, not an array
			// holding one null.
			bt.execute((String[]) null);
		} else {
			// Alerta3carateres
			Toast.makeText(BaseActivity.this, getString(R.string.texto3cara), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {

		// When the drawer is open, back only closes it and puts the screen title back.
		if (mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.fechaDrawer();
			alterarTitulo(titulo);
		}
		else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// With no back-stack entries, back opens a confirmation dialog instead of leaving at
			// once.
			AlertDialog.Builder msg = new AlertDialog.Builder(this);
			msg.setTitle(R.string.atencao_);
			final String atualizar = getString(R.string.deseja_sair_do_aplicativo);
			String atualizar2 = getString(R.string.download_em_andamento1);
			// The plain exit question appears only when the download service is not running or its
			// transaction has FINISHED. A RUNNING, cancelled or null transaction, or any other
			// status, shows the download-in-progress warning.
			if (MyUtil.isMyServiceRunning(DownloadService.class, this)) {
				if (DownloadService.transaction != null && DownloadService.transaction.getStatus() == AsyncTask.Status.RUNNING) {
					msg.setMessage(atualizar2);
				} else if (DownloadService.transaction != null && DownloadService.transaction.getStatus() == AsyncTask.Status.FINISHED) {
					msg.setMessage(atualizar);
				} else if (DownloadService.transaction != null && DownloadService.transaction.isCancelled()) {
					msg.setMessage(atualizar2);
				} else {
					msg.setMessage(atualizar2);
				}
			} else {
				msg.setMessage(atualizar);
			}

			msg.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Downloads are stopped first. Calling the superclass handler directly skips
					// this override, so the dialog does not reappear and the empty back stack lets
					// the activity finish.
					pararDownload();
					BaseActivity.super.onBackPressed();
				}
			});

			msg.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					alerta.dismiss();
				}
			});
			alerta = msg.create();
			alerta.show();
		} else {
			// The fragment manager pops the top entry, then the single remembered screen and title
			// are restored.
			super.onBackPressed();
			currentFragment = oldFragment;
			titulo = tituloAnterior;
			alterarTitulo(titulo);
		}

	}

	/*Fim da busca*/

	private void pararDownload() {
		// Cancela a notificação
		if (DownloadHelper.mNotificationBuilder != null) {
			// The notification is made dismissible and its progress bar removed, then every
			// notification this app has posted is cancelled.
			DownloadHelper.mNotificationBuilder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true);
		}

		if (DownloadHelper.mNotificationManager != null)
			DownloadHelper.mNotificationManager.cancelAll();
		// Cancela a AsyncTask
		if (DownloadService.transaction != null) {
			// A running task is cancelled with interruption. Otherwise, if the service is still
			// alive, it is stopped through the context and intent it stored, and both must be
			// non-null for that.
			if (DownloadService.transaction.getStatus() == AsyncTask.Status.RUNNING) {
				DownloadService.transaction.cancel(true);
			} else if (MyUtil.isMyServiceRunning(DownloadService.class, this)) {
				if (DownloadService.serviceIntent != null && DownloadService.context != null) {
					DownloadService.context.stopService(DownloadService.serviceIntent);
				}
			}
			// Deleta arquivos se o download foi cancelado
			if (DownloadService.fileDirs != null) {
				// Files under fileDirs are deleted whenever a transaction exists, whether it was
				// running, finished or already cancelled.
				MyUtil.delete(DownloadService.fileDirs);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The current activity's class name is compared as a string. While that viewer is in
		// front, only a toast is shown. Otherwise DownloadHelper.mAlertDialog is shown again when
		// a login instance and that dialog both exist, and super.onNewIntent runs only in that
		// case.
		if (!DownloadHelper._AtividadeAtual(BaseActivity.this).equals("org.melrodex.ui.viewer.ViewerActivity")) {
			if (LoginTransaction.getInstance() != null && DownloadHelper.mAlertDialog != null) {
				super.onNewIntent(intent);
				DownloadHelper.mAlertDialog.show();
			}
		} else {
			Toast.makeText(BaseActivity.this, R.string.saia_da_leitura, Toast.LENGTH_SHORT).show();
		}
	}

}
