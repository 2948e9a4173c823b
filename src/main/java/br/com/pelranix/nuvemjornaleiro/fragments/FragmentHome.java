/*
 * Builds the home screen, where four tappable tiles (magazines, newspapers, shelf, news) each run
 * a background transaction and, when it succeeds, switch the hosting BaseActivity to another
 * fragment. Each online tile follows the same path: check the network, show a progress dialog,
 * build a transaction from a URL string resource and a MyAsynkMethods callback, then execute it.
 * The callback returns early if the fragment has lost its activity, logs an analytics screen view
 * and calls changeFragment, or shows a Toast on failure. The shelf tile has an offline branch that
 * reads local downloads, and the news tile can start a second preferences transaction. The code
 * casts the host activity to BaseActivity throughout, so it must be one.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity.FRAGMENTS;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MYFONTS;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragmentHome extends Fragment {

	/**
	 * Assigned again from the application's default tracker inside each success callback just
	 * before use, so it holds whichever tracker the last successful tile fetched.
	 */
	private Tracker mTracker;

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Writes the shared static title on BaseActivity each time this view is created, before
		// the layout is inflated.
		BaseActivity.titulo = getActivity().getString(com.jornaleiro.leitor.R.string.app_name);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_home_adjust, container,
				false);

		/* ACTION BUTTONS LAYOUT */
		final Button btnRevista = (Button) view
				.findViewById(R.id.homebtnRevista);
		// Applies the regular font with the blue colour resource, and the next line sets the text
		// colour explicitly from the same resource.
		MYFONTS.ROBOTO_REGULAR.setFont(btnRevista, R.color.azul);
		btnRevista.setTextColor(getResources().getColor(R.color.azul));
		// A non-clickable button does not consume the tap, so the touch reaches the surrounding
		// RelativeLayout, whose listener does the work.
		btnRevista.setClickable(false);
		RelativeLayout layRevista = (RelativeLayout) view
				.findViewById(R.id.homelayRevista);

		layRevista.setOnClickListener(new View.OnClickListener() { // Listener
					// dos
					// layouts
					// das
					// categorias
					@Override
					public void onClick(View v) {
						// With no network, nothing is requested and only a message dialog is
						// shown.
						if (MyUtil
								.isNetworkAvailable(getActivity())) {
							MyDialogs.showProgressDialog(((BaseActivity) getActivity()));
							// The "revista" key tells the shared list transaction which kind of
							// catalogue it is loading; the outcome comes back as a status string
							// in onPostExecute.
							ListsTransactions listsTransactions = new ListsTransactions(
									getString(R.string.URL_CATEGORIAS_REVISTAS),
									(BaseActivity) getActivity(), "revista", new MyAsynkMethods() {

								@Override
								public void onPostExecute(String result) {
									// The dialog is hidden before the detach check, so it closes
									// even when the fragment is gone and the rest is skipped.
									MyDialogs.hideProgressMessage();
									// getActivity() is null once the fragment is detached while
									// the task runs, and the getString calls and casts below would
									// then fail.
									if (getActivity() == null) return;
									// Case-insensitive status check: "sucesso" navigates, "Sem
									// categoria" reports an unregistered category, and any other
									// text gives the generic retry message.
									if (result.equalsIgnoreCase("sucesso")) {
										AplicacaoNuvem application = (AplicacaoNuvem) getActivity()
												.getApplication();
										mTracker = application
												.getDefaultTracker();
										// The screen name is the home category label, a space,
										// then the tile label, for example "<home> <magazine>".
										mTracker.setScreenName(getString(R.string.cat_menu_home_smart)
												+ " "
												+ getString(R.string.lab_menu_revista));
										mTracker.send(new HitBuilders.ScreenViewBuilder()
												.build());
										MyDialogs.hideProgressMessage();
										((BaseActivity) getActivity())
												.changeFragment(
														FRAGMENTS.FRAGMENTO_INICIAL_NOVO,
														false, "Revistas");
									} else if(result.equalsIgnoreCase("Sem categoria")){
										Toast.makeText((BaseActivity) getActivity(),
												R.string.categoria_nao_cadastrada, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText((BaseActivity) getActivity(),
												R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
									}
								}
							});
							// The URL was already passed to the constructor, so execute receives a
							// null argument array.
							listsTransactions.execute((String[]) null);

						} else {
							MyDialogs
									.showMessageDialog(
											getActivity(),
											getString(R.string.seminternet),
											getString(R.string.atencao));
						}
					}
				});

		final Button btnJornal = (Button) view.findViewById(R.id.homebtnJornal);
		btnJornal.setTextColor(getResources().getColor(R.color.azul));
		btnJornal.setClickable(false);
		RelativeLayout layJornais = (RelativeLayout) view
				.findViewById(R.id.homelayJornais);

		layJornais.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the magazine tile, but it uses the regions URL and the "jornal"
				// key.
				if (MyUtil.isNetworkAvailable(getActivity())) {
					MyDialogs.showProgressDialog(((BaseActivity) getActivity()));
					ListsTransactions listsTransactions = new ListsTransactions(
							getString(R.string.URL_REGIOES_JORNAIS),
							(BaseActivity) getActivity(), "jornal", new MyAsynkMethods() {

						@Override
						public void onPostExecute(String result) {
							MyDialogs.hideProgressMessage();
							if (getActivity() == null) return;
							if (result.equalsIgnoreCase("sucesso")) {
								AplicacaoNuvem application = (AplicacaoNuvem) getActivity()
										.getApplication();
								mTracker = application.getDefaultTracker();
								mTracker.setScreenName(getString(R.string.cat_menu_home_smart)
										+ " "
										+ getString(R.string.lab_menu_jornal));
								mTracker.send(new HitBuilders.ScreenViewBuilder()
										.build());
								MyDialogs.hideProgressMessage();
								((BaseActivity) getActivity())
										.changeFragment(
												FRAGMENTS.FRAGMENTO_INICIAL_NOVO,
												false, "Jornais");
							} else if(result.equalsIgnoreCase("Sem categoria")){
								Toast.makeText((BaseActivity) getActivity(),
										R.string.categoria_nao_cadastrada, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText((BaseActivity) getActivity(),
										R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
							}
						}
					});
					listsTransactions.execute((String[]) null);

				} else {
					MyDialogs.showMessageDialog(getActivity(),
							getString(R.string.seminternet),
							getString(R.string.atencao));
				}
			}
		});

		final Button btnMeuAcervo = (Button) view
				.findViewById(R.id.homebtnMeuAcervo);
		// Only the font size is set here, with no colour argument; the colour comes from the next
		// line.
		MYFONTS.ROBOTO_REGULAR.setFontSize(btnMeuAcervo);
		btnMeuAcervo.setTextColor(getResources().getColor(R.color.azul));
		btnMeuAcervo.setClickable(false);
		RelativeLayout layEstante = (RelativeLayout) view
				.findViewById(R.id.homelayEstante);

		layEstante.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtil.isNetworkAvailable(getActivity())) {
					MyDialogs.showProgressDialog((BaseActivity) getActivity());
					// Loads the user's shelf thumbnails with the "estante" key; the progress
					// dialog is hidden inside each result branch, not at the top of the callback.
					ThumbTransaction thumbTransaction = new ThumbTransaction(
							getString(R.string.URL_RECUPERAR_ESTANTE),
							(BaseActivity) getActivity(), "estante", new MyAsynkMethods() {

						@Override
						public void onPostExecute(String result) {
							if (getActivity() == null) return;
							if (result.equalsIgnoreCase("sucesso")) {

								// The flag on FragmentDetalhesGeral is cleared before leaving for
								// the online shelf.
								FragmentDetalhesGeral.movedestante = false;

								AplicacaoNuvem application = (AplicacaoNuvem) getActivity()
										.getApplication();
								mTracker = application.getDefaultTracker();
								mTracker.setScreenName(getString(R.string.cat_menu_home_smart)
										+ " "
										+ getString(R.string.lab_menu_estante));
								mTracker.send(new HitBuilders.ScreenViewBuilder()
										.build());
								FragmentDetalhesGeral.movedestante = false;
								SocialUtils.setInt(getActivity(), "ESTANTE_OFF",
										0); // 1 - usado para ir pra estante
										// offline. 0 contrario
								MyDialogs.hideProgressMessage();
								((BaseActivity) getActivity())
										.changeFragment(
												FRAGMENTS.FRAGMENTO_INICIAL_NOVO,
												false, getActivity()
														.getString(R.string.minha_estante));

							} else {
								MyDialogs.hideProgressMessage();

								// A non-empty failure result is shown to the user as the message
								// itself; an empty one falls back to the generic retry text.
								if (!result.equalsIgnoreCase("")) {
									Toast.makeText((BaseActivity) getActivity(),
											result, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText((BaseActivity) getActivity(),
											R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
								}
							}
						}
					});
					thumbTransaction.execute((String[]) null);

				} else {
					// Offline, the local database is asked whether the logged-in subscriber has
					// downloaded content, and the shared connection is closed right after the
					// query.
					DAOConteudo daoConteudo = new DAOConteudo(getActivity());
					boolean existeDownload = daoConteudo
							.isExisteDownload(LoginTransaction.getInstance()
									.getSubscriber());
					DatabaseManager.getInstance().closeDatabase();

					// With downloads present, both preference flags are set to 1 and the downloads
					// fragment opens; with none, only a Toast appears, and no progress dialog was
					// shown in this branch.
					if (existeDownload) {
						SocialUtils.setInt(getActivity(), "ESTANTE_OFF", 1);
						SocialUtils.setInt(getActivity(),
								"AVISO_CONTEUDO_ESTANTE", 1);
						((BaseActivity) getActivity()).changeFragment(
								FRAGMENTS.FRAGMENTO_DOWNLOADS, false,
								getActivity().getString(R.string.minha_estante));

					} else {
						Toast.makeText(getActivity(), R.string.sem_download,
								Toast.LENGTH_LONG).show();
					}

				}
			}
		});

		final Button btnNoticias = (Button) view
				.findViewById(R.id.homebtnNoticias);
		MYFONTS.ROBOTO_REGULAR.setFontSize(btnNoticias);
		btnNoticias.setTextColor(getResources().getColor(R.color.azul));
		btnNoticias.setClickable(false);
		RelativeLayout layNoticias = (RelativeLayout) view
				.findViewById(R.id.homelayNoticias);

		layNoticias.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtil.isNetworkAvailable(getActivity())) {
					MyDialogs.showProgressDialog((BaseActivity) getActivity());
					// The editorials transaction takes no type key, unlike the list transactions
					// above.
					ListEditoriaisTransaction editoriaisT = new ListEditoriaisTransaction(
							getString(R.string.URL_LISTA_EDITORIAIS),
							(BaseActivity) getActivity(), new MyAsynkMethods() {

						@Override
						public void onPostExecute(String result) {
							if (getActivity() == null) return;
							if (result.equalsIgnoreCase("sucesso")) {
								AplicacaoNuvem application = (AplicacaoNuvem) getActivity()
										.getApplication();
								mTracker = application.getDefaultTracker();
								mTracker.setScreenName(getString(R.string.cat_menu_home_smart)
										+ " "
										+ getString(R.string.lab_menu_noticia));
								mTracker.send(new HitBuilders.ScreenViewBuilder()
										.build());
								MyDialogs.hideProgressMessage();
								((BaseActivity) getActivity())
										.changeFragment(
												FRAGMENTS.FRAGMENTO_INICIAL_NOVO,
												false, getActivity()
														.getString(R.string.editoriais));
							} else {
								MyDialogs.hideProgressMessage();
								// Matched as a substring, so any server message containing this
								// phrase maps to the "no editorials" text.
								if (result.contains("Não foram encontrad")) {
									Toast.makeText((BaseActivity) getActivity(),
											R.string.nao_ha_editoriais,
											Toast.LENGTH_LONG).show();
								} else if (result.equalsIgnoreCase("false")) {
									// A "false" result starts a second request for the preference
									// settings, so the progress dialog is shown again for it.
									MyDialogs
											.showProgressDialog((BaseActivity) getActivity());
									AgenciaConfigTransaction agenciaTransaction = new AgenciaConfigTransaction(
											getString(R.string.URL_LISTAR_PREFS),
											(BaseActivity) getActivity(), new MyAsynkMethods() {

										// This nested callback handles the preferences request;
										// its result parameter hides the outer one.
										@Override
										public void onPostExecute(String result) {
											MyDialogs.hideProgressMessage();
											if (getActivity() == null) return;
											if (result
													.equalsIgnoreCase("sucesso")) {
												// On success the user is told this is the
												// first-access setup and is sent to the
												// configuration fragment instead of the news list.
												Toast.makeText((BaseActivity) getActivity(),
														R.string.configuracao_primeiro_acesso,
														Toast.LENGTH_LONG).show();
												((BaseActivity) getActivity())
														.changeFragment(
																FRAGMENTS.FRAGMENTO_CONFIGURACOES,
																false,
																"Config. Notícias");

											} else {
												Toast.makeText(getActivity(),
														R.string.configuracao_indisponivel,
														Toast.LENGTH_LONG).show();
											}
										}
									});
									// Unlike the other transactions, this one also receives the
									// URL as its execute argument.
									agenciaTransaction
											.execute(getString(R.string.URL_LISTAR_PREFS));

								} else {

									if (!result.equalsIgnoreCase("")) {
										Toast.makeText((BaseActivity) getActivity(),
												result, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText((BaseActivity) getActivity(),
												R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
									}
								}

							}
						}
					});
					editoriaisT.execute((String[]) null);
				} else {
					MyDialogs.showMessageDialog(getActivity(),
							getString(R.string.seminternet),
							getString(R.string.atencao));
				}
			}
		});
		// Dismisses any progress dialog still held by MyDialogs at the point the home view is
		// built.
		MyDialogs.hideProgressMessage();
		return view;
	}

}
