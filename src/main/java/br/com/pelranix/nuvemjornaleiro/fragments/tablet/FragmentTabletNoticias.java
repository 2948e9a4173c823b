/*
 * Builds the tablet news screen: it inflates the banca layout, fills a grid with news items loaded
 * through MyExtras, marks the news tab as the current one and attaches click handlers to the other
 * tabs. Each handler checks connectivity, shows a progress dialog and starts an asynchronous
 * transaction. Its onPostExecute callback then either switches TabletBaseActivity to another
 * fragment or hides the dialog and shows a toast. Before switching to the principal fragment, a
 * handler writes the static FragmentTabletPrincipal.operacao, so that shared field carries the
 * chosen section across the switch. onCreateView must look up the views through iniciarComponentes
 * before it touches the grid or attaches listeners.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.GeralNoticiaAdapter;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Noticia;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import java.util.List;

/**
 * Fragment holding the news tab; it keeps references to the tab views so the click handlers can
 * read them later.
 */
public class FragmentTabletNoticias extends Fragment {
	
	private View v;
	private LinearLayout layRevista, layJornal, layEstante, layNoticias;
	private ImageView imgRevista, imgJornal, imgEstante, imgNoticias;
	private TextView imgConfig;
	private Button imgVoltar;
	private TextView tvRevista, tvJornal, tvEstante, tvNoticias;
	/**
	 * Static, so the value is shared by every instance; itensporlinha is overwritten from
	 * TabletBaseActivity.noticiasporlinhas on each onCreateView.
	 */
	public static int qtdlinhas, itensporlinha;

	GridView lv;
	Spinner spinner;
	/**
	 * Remains null when the stored news list is null or empty, and the adapter is then built with
	 * that null.
	 */
	private List<Noticia> thumbs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		this.v = inflater.inflate(R.layout.activity_tab_banca, container, false);

		GeralNoticiaAdapter adapter;
		// Read on each creation so a changed column count in the activity reaches the new adapter.
		itensporlinha = TabletBaseActivity.noticiasporlinhas;
		
		List<Noticia> listaInterna = MyExtras.initListsNoticia(getActivity());
		// A null or empty list only produces a toast; the grid is still set up below.
		if ((listaInterna==null || listaInterna.isEmpty())) {
			Toast.makeText(getActivity(), R.string.sem_noticias_exibir, Toast.LENGTH_LONG).show();
		} else {
			thumbs = listaInterna;
		}
				
		// Must run before the grid and listener calls below, since lv and the tab views are null
		// until it assigns them.
		iniciarComponentes();
		
		// Grid cells are not clickable or focusable as a whole; the adapter receives the activity,
		// which lets item views handle their own input.
		lv.setClickable(false);
		lv.setFocusable(false);
		adapter = new GeralNoticiaAdapter(v.getContext(), thumbs, getActivity(), itensporlinha);
		lv.setAdapter(adapter);
		// Handlers are attached only after every view field has been assigned.
		iniciarListener();

		// Dismisses the progress dialog that another screen's handler left open while it navigated
		// here.
		MyDialogs.hideProgressMessage();
		return v;
	}

	/**
	 * The handlers share one pattern: check the network, show progress, run a transaction, then
	 * navigate on "sucesso" or hide progress and show a toast on any other result.
	 */
	private void iniciarListener() {
		layRevista.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				// Without a connection no transaction starts and only a message dialog is shown.
				if (MyUtil.isNetworkAvailable(getActivity())){
					MyDialogs.showProgressDialog((TabletBaseActivity)getActivity());

					// The (String[]) null argument starts the task with no varargs; the URL is
					// passed through the constructor.
					new ListsTransactions(getString(R.string.URL_LIST_TITULOS_REVISTAS), (TabletBaseActivity)getActivity(), "conteudo revista", new MyAsynkMethods() {
						public void onPostExecute(String result) {
							// The callback can arrive after the fragment has been detached;
							// getActivity() then returns null and the casts below would fail.
							if (getActivity() == null) return;
							if (result.equalsIgnoreCase("sucesso")) {
								// Set before changeFragment so the value is already in place when
								// the principal fragment is switched in.
								FragmentTabletPrincipal.operacao = "revista";
								((TabletBaseActivity)getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true, getString(com.jornaleiro.leitor.R.string.app_name));
							} else {
								MyDialogs.hideProgressMessage();
								// A result containing this fixed phrase is treated as an empty
								// listing, and any other failure text gets the generic retry
								// message.
								if(result.contains("Não foram encontrad")){
									Toast.makeText((TabletBaseActivity)getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText((TabletBaseActivity)getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
								}
							}
						};
					}).execute((String[]) null);
				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
			}
		});
		layJornal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (MyUtil.isNetworkAvailable(getActivity())){
					MyDialogs.showProgressDialog((TabletBaseActivity)getActivity());

					// First of two chained requests: the title list must succeed before the region
					// request starts.
					new ListsTransactions(getString(R.string.URL_LIST_TITULOS_JORNAIS), (TabletBaseActivity)getActivity(), "conteudo revista", new MyAsynkMethods() {
						public void onPostExecute(String result) {
							if (getActivity() == null) return;
							if (result.equalsIgnoreCase("sucesso")) {
								
								// The result string of this second request is not checked; success
								// is decided by whether stored content can be read back.
								new ListsTransactions(getString(R.string.URL_REGIOES_JORNAIS), (TabletBaseActivity)getActivity(), "jornal", new MyAsynkMethods() {
									public void onPostExecute(String result) {
										if (getActivity() == null) return;

										// Reads the content saved under "conteudo_revistas"; a
										// null value leads to the no-content toast instead of
										// navigation.
										Object listaRemota = MyExtras.initListsConteudo(getActivity(), "conteudo_revistas");
										
										if (listaRemota != null){
											FragmentTabletPrincipal.operacao = "jornal";
											((TabletBaseActivity)getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true, getString(com.jornaleiro.leitor.R.string.app_name));
										}else {
											MyDialogs.hideProgressMessage();
											Toast.makeText((TabletBaseActivity)getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
										}
										
									};
								}).execute((String[]) null);
							} else {
								MyDialogs.hideProgressMessage();
								if(result.contains("Não foram encontrad")){
									Toast.makeText((TabletBaseActivity)getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText((TabletBaseActivity)getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
								}
							}
						};
					}).execute((String[]) null);
				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
			}
		});
		layEstante.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyUtil.isNetworkAvailable(getActivity())){
					MyDialogs.showProgressDialog(getActivity());
					// Clears the stored shelf thumbnail list before the new request, so an earlier
					// shelf is not reused if the request fails.
					SocialUtils.saveListField(getActivity(), "list_thumbs_estante", null);
					// The shelf URL is the base address with the logged-in user's id appended, so
					// LoginTransaction must already hold a user.
					new ThumbTransaction(getString(R.string.URL_RECUPERAR_ESTANTE) + LoginTransaction.getInstance().getIdUsuario(), getActivity(), "estante", new MyAsynkMethods() {
						public void onPostExecute(String result) {
							if (result.equalsIgnoreCase("sucesso")) {
								FragmentTabletPrincipal.operacao = "estante";
								// Stores the action type before the switch to the titles fragment,
								// which opens titled "Minha Estante".
								SocialUtils.saveListField(getActivity(), "tipo_acao", "acao_estante");
								((TabletBaseActivity)getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_TITULOS, true, "Minha Estante");
							} else {
								MyDialogs.hideProgressMessage();
								if(result.contains("Não foram encontrad")){
									Toast.makeText(getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
								}
							}
						};
					}).execute((String[]) null);
				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
				
			}
		});
		imgConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MyUtil.isNetworkAvailable(getActivity()))
				{
					MyDialogs.showProgressDialog((TabletBaseActivity)getActivity());
					// The same URL is passed both to the constructor and to execute.
					new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), (TabletBaseActivity)getActivity(), new MyAsynkMethods() {
						public void onPostExecute(String result) {
							// The progress dialog is hidden before the result is checked, so it
							// closes on both success and failure.
							MyDialogs.hideProgressMessage();
							if (result.equalsIgnoreCase("sucesso")) {
								FragmentDialogConfig.showDialog(getActivity());
							} else {
								Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
							}
						};
					}).execute(getString(R.string.URL_LISTAR_PREFS));
				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
			}
		});
		layNoticias.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler does anything only when the tag on imgNoticias is unset or an id other
				// than noticias_hover; the Integer is unboxed for the comparison.
				Integer i = (Integer) imgNoticias.getTag();
				if(i == null || i != R.drawable.noticias_hover) {
					if (MyUtil.isNetworkAvailable(getActivity())) {
						MyDialogs.showProgressDialog(((TabletBaseActivity)getActivity()));
						new ListEditoriaisTransaction(getString(R.string.URL_LISTA_EDITORIAIS), ((TabletBaseActivity)getActivity()), new MyAsynkMethods() {
							@Override
							public void onPostExecute(String result) {
								// "sucesso" opens the editorials fragment, and "false" leads to
								// loading preferences and opening the configuration dialog. Any
								// other text is shown to the user verbatim.
								if (result.equalsIgnoreCase("sucesso")) {
									((TabletBaseActivity)getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_EDITORIAIS,
											true, getActivity().getString(com.jornaleiro.leitor.R.string.app_name));
								} else if (result.equalsIgnoreCase("false")) {
									// The dialog is shown again for the chained preferences
									// request; this callback has not hidden it.
									MyDialogs.showProgressDialog(((TabletBaseActivity)getActivity()));
									new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), ((TabletBaseActivity)getActivity()), new MyAsynkMethods() {
										@Override
										public void onPostExecute(String result) {
											MyDialogs.hideProgressMessage();
											if (result.equalsIgnoreCase("sucesso")) {
												// On success the first-access toast comes before the
												// configuration dialog so the user knows why
												// settings appear.
												Toast.makeText(((TabletBaseActivity)getActivity()), R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
												FragmentDialogConfig.showDialog(getActivity());
											} else {
												Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
											}
										}
									}).execute(getString(R.string.URL_LISTAR_PREFS));
								}else {
									// The raw result string from the transaction becomes the toast
									// text.
									MyDialogs.hideProgressMessage();
									Toast.makeText(((TabletBaseActivity)getActivity()),result, Toast.LENGTH_LONG).show();
								}
							}
						}).execute((String[]) null);
					} else {
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
					}
				}
				
			}
		});
		// The back button repeats the news handler's logic exactly, including the same tag guard
		// on imgNoticias.
		imgVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer i = (Integer) imgNoticias.getTag();
				if(i == null || i != R.drawable.noticias_hover) {
					if (MyUtil.isNetworkAvailable(getActivity())) {
						MyDialogs.showProgressDialog(((TabletBaseActivity)getActivity()));
						new ListEditoriaisTransaction(getString(R.string.URL_LISTA_EDITORIAIS), ((TabletBaseActivity)getActivity()), new MyAsynkMethods() {
							@Override
							public void onPostExecute(String result) {
								if (result.equalsIgnoreCase("sucesso")) {
									((TabletBaseActivity)getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_EDITORIAIS,
											true, getActivity().getString(com.jornaleiro.leitor.R.string.app_name));
								} else if (result.equalsIgnoreCase("false")) {
									MyDialogs.showProgressDialog(((TabletBaseActivity)getActivity()));
									new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), ((TabletBaseActivity)getActivity()), new MyAsynkMethods() {
										@Override
										public void onPostExecute(String result) {
											MyDialogs.hideProgressMessage();
											if (result.equalsIgnoreCase("sucesso")) {
												Toast.makeText(((TabletBaseActivity)getActivity()), R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
												FragmentDialogConfig.showDialog(getActivity());
											} else {
												Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
											}
										}
									}).execute(getString(R.string.URL_LISTAR_PREFS));
								}else {
									MyDialogs.hideProgressMessage();
									Toast.makeText(((TabletBaseActivity)getActivity()),result, Toast.LENGTH_LONG).show();
								}
							}
						}).execute((String[]) null);
					} else {
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
					}
				}
			}
		});
	}

	
	/**
	 * Looks up all views from the inflated root v and styles the tabs so that news appears
	 * selected.
	 */
	private void iniciarComponentes() {
		layRevista = (LinearLayout) v.findViewById(R.id.tbmainlayrevista);
		layJornal = (LinearLayout) v.findViewById(R.id.tbmainlayjornais);
		layEstante = (LinearLayout) v.findViewById(R.id.tbmainlayestante);
		layNoticias = (LinearLayout) v.findViewById(R.id.tbmainlaynoticias);
		
		imgRevista = (ImageView) v.findViewById(R.id.tbmainrevista);
		imgJornal = (ImageView) v.findViewById(R.id.tbmainjornal);
		imgEstante = (ImageView) v.findViewById(R.id.tbmainminhaestante);
		imgNoticias = (ImageView) v.findViewById(R.id.tbmainnoticias);
		imgConfig = (TextView) v.findViewById(R.id.tabmainiv_config_tab_banca);
		imgVoltar = (Button) v.findViewById(R.id.tabmainbtn_voltar_tab_banca);
		
		tvRevista = (TextView) v.findViewById(R.id.tbmaintvrevista);
		tvJornal = (TextView) v.findViewById(R.id.tbmaintvjornal);
		tvEstante = (TextView) v.findViewById(R.id.tbmaintvestante);
		tvNoticias = (TextView) v.findViewById(R.id.tbmaintvnoticias);

		lv = (GridView) v.findViewById(R.id.tabthumblistathumbs);
		// The grid is tagged with the string "revista" even though it shows news items.
		lv.setTag("revista");
		spinner = (Spinner) v.findViewById(R.id.tabmainspinner);
		
		// The three unselected tabs get blue text, while the news tab below gets white text on a
		// blue background.
		tvRevista.setTextColor(getResources().getColor(R.color.azul));
		tvJornal.setTextColor(getResources().getColor(R.color.azul));
		tvEstante.setTextColor(getResources().getColor(R.color.azul));
		tvNoticias.setTextColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));
		
		layNoticias.setBackgroundColor(getResources().getColor(R.color.azul));
		
		imgRevista.setBackgroundResource(R.drawable.revistas);
		imgJornal.setBackgroundResource(R.drawable.jornais);
		imgEstante.setBackgroundResource(R.drawable.meu_acervo);
		// Only the news icon uses its hover drawable, marking it as the active tab; the spinner is
		// removed from the layout on this screen.
		imgNoticias.setBackgroundResource(R.drawable.noticias_hover);
		spinner.setVisibility(View.GONE);
	}
}
