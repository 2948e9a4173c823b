/*
 * Builds a tablet screen that shows an HTML page in a WebView above a row of menu entries, each
 * wired to load data before switching screens. Each entry except the back button first checks
 * connectivity, shows a progress dialog and runs an asynchronous transaction. Its onPostExecute
 * callback then either records a screen view through the application's tracker, stores the chosen
 * menu in the static FragmentTabletPrincipal.operacao and asks TabletBaseActivity to change
 * fragment, or hides the dialog and shows a toast. The root view must be inflated and the
 * components found before any listener is attached.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity.FRAGMENTS;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.EditorialAdapter;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListNoticiasTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Fragment whose only state is its view references and the last tracker it fetched; the navigation
 * results themselves live in static fields and in MyExtras/SocialUtils storage.
 */
public class FragmentoTabletWebView extends Fragment {

	/**
	 * Fields 38 to 43 are filled by iniciarComponentes from the inflated layout, and their casts
	 * must match the widget types declared there.
	 */
	private LinearLayout imgRevista;
	private LinearLayout imgJornal;
	private LinearLayout imgNoticias;
	private LinearLayout imgEstante;
	private Button imgVoltar;
	private TextView imgConfig;
	/**
	 * Root view from onCreateView; the onClick methods below declare their own parameter named v,
	 * which hides this field inside them.
	 */
	private View v;

	/**
	 * Reassigned from the application's default tracker inside each success callback, just before
	 * a screen view is sent.
	 */
	private Tracker mTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		v = inflater.inflate(R.layout.activity_tab_webviewbanca,
				container, false);


		// Must run before iniciarListener, since the listeners are set on the fields this call
		// assigns and would otherwise hit null.
		iniciarComponentes();
		iniciarListener();


		WebView web = (WebView) v.findViewById(R.id.tbmainwebviewwebview);
		// The HTML comes from MyExtras for the key "busca_noticia"; the charset travels in the
		// MIME type, so the encoding argument is null.
		web.loadData(MyExtras.initListsStringHTML(getActivity(), "busca_noticia"), "text/html; charset=UTF-8", null);
		// Dismisses any progress dialog still open from the action that led to this screen.
		MyDialogs.hideProgressMessage();
		return v;

	}


	private void iniciarListener() {


		imgRevista.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				if(MyUtil.isNetworkAvailable(getActivity())){

					// On the success path this dialog is left open across changeFragment; only the
					// failure branch hides it here.
					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

					ListsTransactions trans = new ListsTransactions(getString(
							R.string.URL_LIST_TITULOS_REVISTAS),
							(TabletBaseActivity) getActivity(),"conteudo revista",
							new MyAsynkMethods() {

								@Override
								public void onPostExecute(String result) {
									// The result can arrive after the fragment is detached, when
									// getActivity() is null; returning here avoids the casts and
									// getString calls below failing.
									if(getActivity() == null) return;
									// Only the text "sucesso", in any letter case, counts as
									// success; any other result is treated as an error message.
									if(result.equalsIgnoreCase("sucesso")){

										AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
										mTracker = application.getDefaultTracker();
										// Screen name is the home category label, a space, then
										// the magazine label.
										mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_revista));
										mTracker.send(new HitBuilders.ScreenViewBuilder().build());

										// Static and shared by every instance, so it must be set
										// before changeFragment opens the principal fragment.
										FragmentTabletPrincipal.operacao = "revista";

										((TabletBaseActivity) getActivity())
												.changeFragment(
														TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL,
														true,
														getString(com.jornaleiro.leitor.R.string.app_name));

									}else{

										MyDialogs.hideProgressMessage();

										// A non-empty result is shown as the error itself; an
										// empty one falls back to the generic "try again" text.
										if(!result.equalsIgnoreCase("")){
											Toast.makeText((TabletBaseActivity) getActivity(), result,Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText((TabletBaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes,Toast.LENGTH_LONG).show();
										}
									}
								}
							});

					// The URL is already held by the transaction, so execute receives a null
					// argument array.
					trans.execute((String[]) null);

				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet),getString(R.string.atencaoo));
				}
			}
		});

		imgJornal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {


				if(MyUtil.isNetworkAvailable(getActivity())){

					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

					// First of two chained requests: the newspaper title list; the regions request
					// at 141 starts only if this one returns "sucesso".
					ListsTransactions trans = new ListsTransactions(getString(
							R.string.URL_LIST_TITULOS_JORNAIS),
							(TabletBaseActivity) getActivity(),"conteudo revista",
							new MyAsynkMethods() {

								@Override
								public void onPostExecute(String result) {
									if(getActivity() == null) return;
									if(result.equalsIgnoreCase("sucesso")){
										// Declares a second trans that hides the outer one; its
										// label "jornal" differs from the first request's.
										ListsTransactions trans = new ListsTransactions(getString(
												R.string.URL_REGIOES_JORNAIS),
												(TabletBaseActivity) getActivity(),"jornal",
												new MyAsynkMethods() {

											@Override
											public void onPostExecute(String result) {
												// This callback never reads its result string;
												// success is decided below by whether stored content
												// for "conteudo_revistas" exists.
												if(getActivity() == null) return;

												if (MyExtras.initListsConteudo(getActivity(),
														"conteudo_revistas") != null) {

													AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
													mTracker = application.getDefaultTracker();
													mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_jornal));
													mTracker.send(new HitBuilders.ScreenViewBuilder().build());

													FragmentTabletPrincipal.operacao = "jornal";

													((TabletBaseActivity) getActivity())
															.changeFragment(
																	TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL,
																	true,
																	getString(com.jornaleiro.leitor.R.string.app_name));
												} else {
													// Non-null content navigates with the dialog still
													// open; null content closes it and reports that
													// nothing is available.
													MyDialogs.hideProgressMessage();
													Toast.makeText((TabletBaseActivity) getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG)
															.show();
												}

											}
										});

										trans.execute((String[]) null);
									}else{

										MyDialogs.hideProgressMessage();

										if(!result.equalsIgnoreCase("")){
											Toast.makeText((TabletBaseActivity) getActivity(), result,Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText((TabletBaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes,Toast.LENGTH_LONG).show();
										}
									}
								}
							});

					// Starts the titles request; everything else in this branch happens in its
					// callbacks.
					trans.execute((String[]) null);

				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet),getString(R.string.atencaoo));
				}


			}
		});

		imgEstante.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(MyUtil.isNetworkAvailable(getActivity())){

					MyDialogs.showProgressDialog(getActivity());

					// Clears the stored "list_thumbs_estante" entry before the bookshelf is
					// fetched again.
					SocialUtils.saveListField(getActivity(),"list_thumbs_estante",null);

					// Built by appending the logged-in user's id straight onto the base URL, with
					// no separator added here.
					String url = getString(R.string.URL_RECUPERAR_ESTANTE)+ LoginTransaction.getInstance().getIdUsuario();

					ThumbTransaction thumb = new ThumbTransaction(url, getActivity(), "estante", new MyAsynkMethods() {

						@Override
						public void onPostExecute(String result) {
							if(getActivity() == null) return;
							if(result.equalsIgnoreCase("sucesso")){
								FragmentTabletPrincipal.operacao = "estante";

								AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
								mTracker = application.getDefaultTracker();
								mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_estante));
								mTracker.send(new HitBuilders.ScreenViewBuilder().build());

								// Stores the action type "acao_estante" so the titles fragment
								// opened next is flagged as the bookshelf, titled with the
								// minha_estante string.
								SocialUtils.saveListField(getActivity(), "tipo_acao", "acao_estante");
								((TabletBaseActivity)getActivity()).changeFragment(FRAGMENTS.FRAGMENTO_TITULOS, true, getActivity().getString(R.string.minha_estante));
							}else{

								MyDialogs.hideProgressMessage();

								if(!result.equalsIgnoreCase("")){
									Toast.makeText(getActivity(), result,Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(getActivity(), R.string.tente_novamente_em_alguns_instantes,Toast.LENGTH_LONG).show();
								}
							}
						}
					});
					thumb.execute((String[]) null);

				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet),getString(R.string.atencaoo));
				}
			}
		});

		imgNoticias.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(MyUtil.isNetworkAvailable(getActivity())){

					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

					// The callback has three outcomes: "sucesso" opens the editorials list,
					// "false" starts the preferences flow, and anything else is an error.
					ListEditoriaisTransaction listNoticias =  new ListEditoriaisTransaction(getString(R.string.URL_LISTA_EDITORIAIS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {

						@Override
						public void onPostExecute(String result) {
							if(getActivity() == null) return;
							if(result.equalsIgnoreCase("sucesso")){
								FragmentTabletPrincipal.operacao = "noticias";

								((TabletBaseActivity)getActivity()).changeFragment(FRAGMENTS.FRAGMENTO_EDITORIAIS, true, getActivity().getString(com.jornaleiro.leitor.R.string.app_name));

							}else if(result.equalsIgnoreCase("false")){

								// Reopens the progress dialog before the preferences request.
								MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

								// On success this shows a first-access notice and then the
								// configuration dialog.
								new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {

									@Override
									public void onPostExecute(String result) {

										// Hidden before the null check so the dialog closes even
										// when the fragment is already detached.
										MyDialogs.hideProgressMessage();
										if(getActivity() == null) return;

										if (result.equalsIgnoreCase("sucesso")) {

											AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
											mTracker = application.getDefaultTracker();
											mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_noticia));
											mTracker.send(new HitBuilders.ScreenViewBuilder().build());

											Toast.makeText((TabletBaseActivity) getActivity(), R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
											FragmentDialogConfig.showDialog(getActivity());
										} else {
											Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
										}
									}
								}).execute(getString(R.string.URL_LISTAR_PREFS));

							}else{

								MyDialogs.hideProgressMessage();

								// Shown as received, with no fallback for an empty result as the
								// other entries have.
								Toast.makeText((TabletBaseActivity) getActivity(), result,Toast.LENGTH_LONG).show();
							}
						}
					});
					listNoticias.execute((String[]) null);

				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet),getString(R.string.atencaoo));
				}

			}
		});


		imgVoltar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {


				// URL is base + EditorialAdapter.idpais + "/" + idagencia, read from static fields
				// at click time; for example idpais 1 and idagencia 7 append "1/7". No
				// connectivity check or progress dialog precedes this request.
				ListNoticiasTransaction listNoticias = new ListNoticiasTransaction(getString(R.string.URL_LISTAR_NOTICIAS) + EditorialAdapter.idpais + "/" + EditorialAdapter.idagencia, (TabletBaseActivity) getActivity(),new MyAsynkMethods() {

					@Override
					public void onPostExecute(String result) {
						if(getActivity() == null) return;
						if(result.equalsIgnoreCase("sucesso")){

							((TabletBaseActivity)getActivity()).changeFragment(FRAGMENTS.FRAGMENTO_NOTICIAS, true, getActivity().getString(com.jornaleiro.leitor.R.string.app_name));

						}else if(result.equalsIgnoreCase("false")){
							// Same "false" handling as the news entry, but it sends no tracker
							// hit.
							MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

							new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {

								@Override
								public void onPostExecute(String result) {

									MyDialogs.hideProgressMessage();
									if(getActivity() == null) return;

									if (result.equalsIgnoreCase("sucesso")) {
										Toast.makeText((TabletBaseActivity) getActivity(), R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
										FragmentDialogConfig.showDialog(getActivity());
									} else {
										Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
									}
								}
							}).execute(getString(R.string.URL_LISTAR_PREFS));

						}else{

							MyDialogs.hideProgressMessage();

							Toast.makeText((TabletBaseActivity) getActivity(), result,Toast.LENGTH_LONG).show();
						}
					}
				});
				// Its success opens FRAGMENTO_NOTICIAS rather than the editorials list.
				listNoticias.execute((String[]) null);

			}
		});

		imgConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(MyUtil.isNetworkAvailable(getActivity())){

					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

					// The preferences URL is given both to the constructor and to execute.
					new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {
						@Override
						public void onPostExecute(String result) {

							MyDialogs.hideProgressMessage();
							if(getActivity() == null) return;

							if (result.equalsIgnoreCase("sucesso")) {
								// Opens the configuration dialog directly, without the
								// first-access notice used by the other flows.
								FragmentDialogConfig.showDialog(getActivity());
							} else {
								Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
							}
						}
					}).execute(getString(R.string.URL_LISTAR_PREFS));

				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet),getString(R.string.atencaoo));
				}
			}
		});
	}

	/**
	 * Maps layout ids to fields; the lookups read the root view v, so this must run after the
	 * inflate in onCreateView.
	 */
	private void iniciarComponentes() {
		imgRevista = (LinearLayout) v.findViewById(R.id.tbmainwebviewlayrevista);
		imgJornal = (LinearLayout) v.findViewById(R.id.tbmainwebviewlayjornais);
		imgEstante = (LinearLayout) v.findViewById(R.id.tbmainwebviewlayestante);
		imgNoticias = (LinearLayout) v.findViewById(R.id.tbmainwebviewlaynoticias);
		imgVoltar= (Button) v.findViewById(R.id.tbmainwebviewbtn_voltar_tab_banca_noticia);
		imgConfig = (TextView) v.findViewById(R.id.tbmainwebviewiv_config_tab_banca_noticia);
	}
}
