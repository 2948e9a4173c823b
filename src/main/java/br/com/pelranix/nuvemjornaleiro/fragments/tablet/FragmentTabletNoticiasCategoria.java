/*
 * Builds a tablet news screen that shows one labelled horizontal Gallery per category, each filled
 * with the stored news items whose category matches. Tapping a news item fetches that article in
 * the background and then switches the host TabletBaseActivity to its web-view fragment. The
 * header controls (magazines, newspapers, shelf, settings, news, back) each check the network,
 * show a progress dialog and start an async transaction. Each one reports through
 * MyAsynkMethods.onPostExecute, where the text "sucesso" leads to a fragment switch or dialog and
 * anything else hides the progress dialog and shows a toast. iniciarComponentes must run before
 * the rows are built and before iniciarListener, because both use the views it binds.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity.FRAGMENTS;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.GeralNoticiaAdapter;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Noticia;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.BuscaNoticiaTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the tablet layout that owns the category galleries and the navigation listeners; it
 * keeps no state between views except the static row settings and the tracker reference.
 */
public class FragmentTabletNoticiasCategoria extends Fragment {

	private Button imgVoltar;
	private TextView imgConfig;
	private View v;

	public static int qtdlinhas;
	/**
	 * Static, so it is shared by every instance and readable from other classes; onCreateView
	 * copies it from TabletBaseActivity.noticiasporlinhas on every view creation.
	 */
	public static int itensporlinha;

	private LinearLayout layRevista;
	private LinearLayout layJornal;
	private LinearLayout layEstante;
	/**
	 * Reassigned from the application's default tracker inside each success callback before a
	 * screen view is sent.
	 */
	private Tracker mTracker;

	private LinearLayout layNoticias;
	private LinearLayout layList;
	/**
	 * Assigned only when the stored list is non-empty; otherwise it keeps its previous value,
	 * which is null on a fresh instance.
	 */
	private List<Noticia> noticias;

	/**
	 * Inflates the layout, binds the views, then adds a text label and a Gallery to layList for
	 * every stored category, and finally wires the listeners and hides any progress dialog left
	 * open by the screen that opened this one.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_tab_banca_noticias, container, false);

		itensporlinha = TabletBaseActivity.noticiasporlinhas;

		List<Noticia> noticiasExtra = MyExtras.initListsNoticia(getActivity());

		// An empty or missing list only produces a toast; the category rows below are still built,
		// each with an empty gallery.
		if (noticiasExtra != null && !noticiasExtra.isEmpty()) {
			noticias = noticiasExtra;
		} else {
			Toast.makeText(getActivity(), R.string.sem_noticias_exibir, Toast.LENGTH_LONG).show();
		}

		iniciarComponentes();

		// Configura os parametro da linha de galleries
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int alturaMagicaGallery = v.getContext().getResources().getDimensionPixelSize(R.dimen.item_gallery);

		// With three items per row the resource value is replaced by a fixed 100, which makes the
		// gallery's negative left margin larger.
		if (itensporlinha == 3) {
			alturaMagicaGallery = 100;
		}

		List<String> categorias = MyExtras.initListsCategoria(getActivity());

		// One label and one gallery are added per category string, in list order, so a repeated
		// category produces a repeated row.
		for (String categoria : categorias) {
			List<Noticia> catNoticias = new ArrayList<>();
			if (noticiasExtra != null) {
				for (Noticia noticia : noticiasExtra) {
					// The match ignores case, so an item tagged "Esportes" lands in a row for
					// "esportes"; an item whose category matches no entry appears in no row.
					if (noticia.getCategoria().equalsIgnoreCase(categoria)) {
						catNoticias.add(noticia);
					}
				}
			}

			final TextView txtCategoria = new TextView(v.getContext());
			final Gallery gallery = new Gallery(v.getContext());
			gallery.setHorizontalScrollBarEnabled(true);
			gallery.setGravity(Gravity.TOP);
			gallery.setSpacing(1);
			gallery.setLayoutParams(listParams);
			txtCategoria.setText(categoria);
			txtCategoria.setTextSize(18);
			txtCategoria.setBackgroundResource(R.drawable.label_noticias);
			txtCategoria.setTextColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			txtCategoria.setLayoutParams(params);
			// Each gallery gets its own adapter over the filtered sublist, so tapping a row
			// resolves items only from that category.
			gallery.setAdapter(new GeralNoticiaAdapter(v.getContext(), catNoticias, getActivity(), 1));

			gallery.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item comes from the gallery's adapter, so position is relative to this
					// category's sublist, not to the full news list.
					final Noticia noticia = (Noticia) parent.getItemAtPosition(position);
					MyDialogs.showProgressDialog(getActivity());
					// The request URL is the search endpoint with the item's id appended; on
					// success the progress dialog is left open and only the failure branches hide
					// it.
					new BuscaNoticiaTransaction(getString(R.string.URL_BUSCA_NOTICIAS) + noticia.getIdNoticia(), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {
						@Override
						public void onPostExecute(String s) {
							// The request can finish after the fragment has been detached, and
							// getActivity() then returns null, so returning here avoids casting
							// and using a null activity.
							if (getActivity() == null) {
								return;
							}
							if (s.equalsIgnoreCase("sucesso")) {
								TabletBaseActivity ta = (TabletBaseActivity) getActivity();
								// The title passed to the web-view fragment is "agency: category",
								// for example "Folha: Esportes".
								ta.changeFragment(FRAGMENTS.FRAGMENTO_WEBVIEW, false, noticia.getAgencia() + ": " + noticia.getCategoria());

							} else {
								MyDialogs.hideProgressMessage();
								// A message containing the marker text gets the "news unavailable"
								// toast; any other failure gets the generic retry toast.
								if (s.contains("Não foram encontrad")) {
									Toast.makeText(((TabletBaseActivity) getActivity()), R.string.noticia_indisponivel, Toast.LENGTH_LONG).show();
								} else
									Toast.makeText(((TabletBaseActivity) getActivity()), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
							}
						}
					}).execute((String[]) null);

				}
			});
			ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) txtCategoria.getLayoutParams();
			layoutParams1.setMargins(35, 6, 31, 6);
			txtCategoria.setLayoutParams(layoutParams1);
			txtCategoria.setPadding(10, 4, 0, 4);

			ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
			// The left margin is negative to shift the gallery left: with width 1280 and
			// alturaMagicaGallery 100 the value is -((640 + 100) * 88) / 100 = -65120 / 100 = -651
			// pixels, since integer division truncates toward zero.
			layoutParams2.setMargins(-(((TabletBaseActivity.width / 2) + alturaMagicaGallery) * 88) / 100, 10, 10, 10);
			gallery.setLayoutParams(layoutParams2);

			// Label first, then gallery, so each category name sits directly above its row.
			layList.addView(txtCategoria);
			layList.addView(gallery);
		}
		iniciarListener();
		MyDialogs.hideProgressMessage();
		return v;
	}

	/**
	 * Attaches click handlers to the six header controls; each handler performs the network check
	 * before showing any dialog.
	 */
	private void iniciarListener() {
		layRevista.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtil.isNetworkAvailable(getActivity())) {
					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

					new ListsTransactions(getString(R.string.URL_LIST_TITULOS_REVISTAS), (TabletBaseActivity) getActivity(), "conteudo revista", new MyAsynkMethods() {
						@Override
						public void onPostExecute(String s) {
							if (getActivity() == null) return;
							if (s.equalsIgnoreCase("sucesso")) {
								// The static mode flag is set before the fragment switch, so it is
								// already "revista" when the principal fragment is shown.
								FragmentTabletPrincipal.operacao = "revista";
								AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplicationContext();

								mTracker = application.getDefaultTracker();
								mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_revista));
								mTracker.send(new HitBuilders.ScreenViewBuilder().build());

								((TabletBaseActivity) getActivity()).changeFragment(FRAGMENTS.FRAGMENTO_PRINCIPAL, true, getString(com.jornaleiro.leitor.R.string.app_name));

							} else {
								MyDialogs.hideProgressMessage();
								if (s.contains("Não foram encontrad")) {
									Toast.makeText(((TabletBaseActivity) getActivity()), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
								} else
									Toast.makeText(((TabletBaseActivity) getActivity()), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
							}
						}
					}).execute((String[]) null);

				} else {
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
			}
		});

		layJornal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtil.isNetworkAvailable(getActivity())) {
					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

					// The first request loads the newspaper titles under the same "conteudo
					// revista" tag that the magazine button uses; only if it succeeds is the
					// regions request chained.
					new ListsTransactions(getString(R.string.URL_LIST_TITULOS_JORNAIS), (TabletBaseActivity) getActivity(), "conteudo revista", new MyAsynkMethods() {
						@Override
						public void onPostExecute(String s) {
							if (getActivity() == null) return;
							if (s.equalsIgnoreCase("sucesso")) {

								// The second request is started inside the first callback, so the
								// two run strictly one after the other and the progress dialog
								// stays up across both.
								new ListsTransactions(getString(R.string.URL_REGIOES_JORNAIS), (TabletBaseActivity) getActivity(), "jornal", new MyAsynkMethods() {

									@Override
									public void onPostExecute(String s) {
										if (getActivity() == null) return;
										// The jornal screen opens only when this second request
										// succeeds and a "conteudo_revistas" list is stored.
										if (s.equalsIgnoreCase("sucesso") && MyExtras.initListsConteudo(getActivity(), "conteudo_revistas") != null) {
											// +++++++ Analytics
											AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplicationContext();

											mTracker = application.getDefaultTracker();
											mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_jornal));
											mTracker.send(new HitBuilders.ScreenViewBuilder().build());

											FragmentTabletPrincipal.operacao = "jornal";

											((TabletBaseActivity) getActivity()).changeFragment(FRAGMENTS.FRAGMENTO_PRINCIPAL, true, getString(com.jornaleiro.leitor.R.string.app_name));
										} else {
											MyDialogs.hideProgressMessage();
											// Both a failed regions request and a missing stored
											// list end in the same "no content" toast.
											Toast.makeText(((TabletBaseActivity) getActivity()), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
										}
									}
								}).execute((String[]) null);
							} else {
								MyDialogs.hideProgressMessage();
								if (s.contains("Não foram encontrad")) {
									Toast.makeText(((TabletBaseActivity) getActivity()), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
								} else
									Toast.makeText(((TabletBaseActivity) getActivity()), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
							}
						}
					}).execute((String[]) null);

				} else {
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
			}
		});

		layEstante.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (MyUtil.isNetworkAvailable(getActivity())) {
					MyDialogs.showProgressDialog(getActivity());

					// The stored shelf thumbnail list is cleared before the request starts, so a
					// failed fetch does not leave the previous list behind.
					SocialUtils.saveListField(getActivity(), "list_thumbs_estante", null);

					// The shelf URL ends with the logged-in user's id, read from the
					// LoginTransaction singleton.
					new ThumbTransaction(getString(R.string.URL_RECUPERAR_ESTANTE) + LoginTransaction.getInstance().getIdUsuario(), getActivity(), "estante", new MyAsynkMethods() {
						@Override
						public void onPostExecute(String s) {
							if (s.equalsIgnoreCase("sucesso")) {
								// +++++++ Analytics
								AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplicationContext();

								mTracker = application.getDefaultTracker();
								mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_estante));
								mTracker.send(new HitBuilders.ScreenViewBuilder().build());

								FragmentTabletPrincipal.operacao = "estante";
								// The action type is stored as "acao_estante" before switching to
								// the titles fragment with the fixed title "Minha Estante".
								SocialUtils.saveListField(getActivity(), "tipo_acao", "acao_estante");

								((TabletBaseActivity) getActivity()).changeFragment(FRAGMENTS.FRAGMENTO_TITULOS, true, "Minha Estante");

							} else {
								MyDialogs.hideProgressMessage();
								if (s.contains("Não foram encontrad")) {
									Toast.makeText(getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
								} else
									Toast.makeText(getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
							}
						}
					}).execute((String[]) null);

				} else {
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
			}
		});

		imgConfig.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtil.isNetworkAvailable(getActivity())) {
					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
					// The preferences URL is passed both to the constructor and as the execute
					// argument.
					new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {

						@Override
						public void onPostExecute(String s) {
							// The progress dialog is hidden before the result is checked, so it
							// closes whether or not the settings dialog opens.
							MyDialogs.hideProgressMessage();
							if (s.equalsIgnoreCase("sucesso")) {
								FragmentDialogConfig.showDialog(getActivity());
							} else {
								Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
							}
						}
					}).execute(getString(R.string.URL_LISTAR_PREFS));

				} else {
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
			}
		});

		layNoticias.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtil.isNetworkAvailable(getActivity())) {
					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
					new ListEditoriaisTransaction(getString(R.string.URL_LISTA_EDITORIAIS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {

						@Override
						public void onPostExecute(String result) {
							// Three outcomes are handled: "sucesso" opens the editorials fragment,
							// "false" falls through to loading preferences for a first-time setup,
							// and any other text is shown to the user as is.
							if (result.equalsIgnoreCase("sucesso")) {
								// +++++++ Analytics
								AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplicationContext();

								mTracker = application.getDefaultTracker();
								mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_noticia));
								mTracker.send(new HitBuilders.ScreenViewBuilder().build());

								((TabletBaseActivity) getActivity()).changeFragment(FRAGMENTS.FRAGMENTO_EDITORIAIS, true, getActivity().getString(com.jornaleiro.leitor.R.string.app_name));

							} else if (result.equalsIgnoreCase("false")) {
								// The progress dialog is shown again because a second request
								// starts here; its callback hides it first.
								MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
								new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {

									@Override
									public void onPostExecute(String s) {
										MyDialogs.hideProgressMessage();
										if (s.equalsIgnoreCase("sucesso")) {
											// On success the first-access hint is toasted before
											// the settings dialog opens.
											Toast.makeText((TabletBaseActivity) getActivity(), R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
											FragmentDialogConfig.showDialog(getActivity());
										} else {

											Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
										}
									}
								}).execute(getString(R.string.URL_LISTAR_PREFS));

							} else {
								MyDialogs.hideProgressMessage();
								// The raw result string is shown directly as the toast text.
								Toast.makeText((TabletBaseActivity) getActivity(), result, Toast.LENGTH_LONG).show();
							}

						}
					}).execute((String[]) null);
				} else {
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
			}
		});

		// Follows the same three-way flow as the news button but sends no analytics hit before
		// switching to the editorials fragment.
		imgVoltar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtil.isNetworkAvailable(getActivity())) {
					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
					new ListEditoriaisTransaction(getString(R.string.URL_LISTA_EDITORIAIS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {

						@Override
						public void onPostExecute(String result) {
							if (result.equalsIgnoreCase("sucesso")) {
								((TabletBaseActivity) getActivity()).changeFragment(FRAGMENTS.FRAGMENTO_EDITORIAIS, true, getActivity().getString(com.jornaleiro.leitor.R.string.app_name));
							} else if (result.equalsIgnoreCase("false")) {
								// As in the news handler, a "false" result leads to loading
								// preferences and opening the settings dialog.
								MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
								new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {
									@Override
									public void onPostExecute(String s) {
										MyDialogs.hideProgressMessage();
										if (s.equalsIgnoreCase("sucesso")) {

											Toast.makeText((TabletBaseActivity) getActivity(), R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
											FragmentDialogConfig.showDialog(getActivity());
										} else {
											Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
										}
									}
								}).execute(getString(R.string.URL_LISTAR_PREFS));

							} else {
								MyDialogs.hideProgressMessage();
								Toast.makeText((TabletBaseActivity) getActivity(), result, Toast.LENGTH_LONG).show();
							}
						}
					}).execute((String[]) null);

				} else {
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
			}
		});

	}

	/**
	 * Binds the fields to views in the inflated layout v; it must be called after v is set in
	 * onCreateView, or findViewById would be called on null.
	 */
	private void iniciarComponentes() {
		layRevista = (LinearLayout) v.findViewById(R.id.tbmainlayrevista);
		layJornal = (LinearLayout) v.findViewById(R.id.tbmainlayjornais);
		layEstante = (LinearLayout) v.findViewById(R.id.tbmainlayestante);
		layList = (LinearLayout) v.findViewById(R.id.tbmainlaylist);
		layNoticias = (LinearLayout) v.findViewById(R.id.tbmainlaynoticias);
		imgConfig = (TextView) v.findViewById(R.id.iv_config_tab_banca_noticia);
		imgVoltar = (Button) v.findViewById(R.id.btn_voltar_tab_banca_noticia);

	}
}
