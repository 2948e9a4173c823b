/*
 * Builds the tablet home screen: a row of four section tabs (magazines, newspapers, shelf, news),
 * a filter spinner and a thumbnail grid fed by GeralRevistaAdapter. Tab taps start network
 * transactions, and each success callback reads the freshly cached lists back through MyExtras
 * before it rebuilds the spinner and the grid adapter. The active tab is tracked in two places:
 * the static operacao string, which outlives the fragment and picks the starting tab in
 * iniciarComponentes, and the drawable ids stored as tags on the tab ImageViews, which the click
 * guards and the download receiver compare against. The spinner's tag ("categoria" or "jornal")
 * tells its selection listener which filtered request to send.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.GeralRevistaAdapter;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Categoria;
import br.com.pelranix.nuvemjornaleiro.models.Jornal;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabletPrincipal extends Fragment {
	
	/**
	 * Root view inflated in onCreateView; onStart and iniciarComponentes read it, so both depend
	 * on onCreateView having run first.
	 */
	private View v;
	public static int qtdlinhas;
	/**
	 * Thumbnails per grid row, read from the "THUMBPORLINHAS" preference in onCreateView and
	 * passed to every GeralRevistaAdapter built here.
	 */
	public static int itensporlinha;
	
	/**
	 * List currently shown in the grid; every branch that changes it also builds a new adapter,
	 * because the adapter receives the list when it is constructed.
	 */
	private List<Revista> thumbinicial;
	/**
	 * Static, so the value outlives this fragment instance: "revista", "jornal", "estante" or
	 * "noticias" as set below, or null before any of them. iniciarComponentes reads it to choose
	 * the starting tab, and each new adapter receives the value it holds at that moment.
	 */
	public static String operacao;
	GridView lv;
	/**
	 * Filter combo; index 0 always holds a placeholder (id 0) and the tag string picks the request
	 * the selection listener sends.
	 */
	Spinner spinner; 
	
	private LinearLayout layRevista;
	private LinearLayout layJornal;
	private LinearLayout layEstante;
	private LinearLayout layNoticias;
	
	/**
	 * Each tab image carries a drawable id as its tag; the "_hover" id marks the selected tab, and
	 * the click guards skip a tap on the tab that already carries it.
	 */
	private ImageView imgRevista;
	private ImageView imgJornal;
	private ImageView imgEstante;
	private ImageView imgNoticias;
	
	private TextView tvRevista;
	private TextView tvJornal;
	private TextView tvEstante;
	private TextView tvNoticias;
	
	/**
	 * Analytics tracker, fetched again from the application before each screen-view hit.
	 */
	private Tracker mTracker;
	
	  /**
	   * Registers for the local "fim-download" broadcast while the fragment is started; it uses v,
	   * so it depends on onCreateView having run before onStart.
	   */
	  @Override
	public void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(v.getContext())
								.registerReceiver(mReceiver, new IntentFilter("fim-download"));
	}
	  
	  /**
	   * Unregisters the same receiver instance, so broadcasts sent while the fragment is stopped
	   * are not delivered to it.
	   */
	  @Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity())
								.unregisterReceiver(mReceiver);
	}
	  
	  // Reloads the grid from the cached content of the selected tab when a download finishes
	  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The newspapers check comes first; a tab whose tag was set to 0 by a spinner filter
			// matches neither branch, so in that state the grid is left as it is.
			if (imgJornal.getTag() != null && ((Integer) imgJornal.getTag()).intValue() == R.drawable.jornais_hover) {
				// Reads the newspaper list back from the cache under the "conteudo_jornais" key
				// and rebinds the grid with a new adapter.
				thumbinicial = MyExtras.initListsConteudo(getActivity(), "conteudo_jornais");
				GeralRevistaAdapter adapter = new GeralRevistaAdapter(v.getContext(), thumbinicial, (TabletBaseActivity) getActivity(), itensporlinha, operacao, spinner);
				lv.setAdapter(adapter);
			} else if (imgRevista.getTag() != null && ((Integer) imgRevista.getTag()).intValue() == R.drawable.revistas_hover) {
				// Same reload for the magazines tab, using the "conteudo_revistas" cache key.
				thumbinicial = MyExtras.initListsConteudo(getActivity(), "conteudo_revistas");
				GeralRevistaAdapter adapter = new GeralRevistaAdapter(v.getContext(), thumbinicial, (TabletBaseActivity) getActivity(), itensporlinha, operacao, spinner);
				lv.setAdapter(adapter);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The dialog is shown and hidden within this one synchronous call, around the view setup
		// and the cache reads.
		MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
		
		TabletBaseActivity.titulo = getActivity().getString(com.jornaleiro.leitor.R.string.app_name);
		// v must be assigned before iniciarComponentes, which looks up every child view through
		// it.
		v = inflater.inflate(R.layout.activity_tab_banca,
				container, false);
		
		// Sets the tab styling, spinner contents and spinner tag from the static operacao; when
		// operacao is "jornal" it also loads thumbinicial from the newspapers cache.
		iniciarComponentes();
		
		// Must be read before the adapter below is built, because the adapter takes the row size
		// when it is constructed.
		itensporlinha = SocialUtils.getInt(v.getContext(), "THUMBPORLINHAS");
		
		((TabletBaseActivity) getActivity()).enableDrawer();
		((TabletBaseActivity) getActivity()).enableHome();
		
        // Reads the cached magazine list no matter which tab iniciarComponentes selected.
        List<Revista> revistasconteudo = MyExtras.initListsConteudo(getActivity(), "conteudo_revistas");
        
		// Only when online and the cache is non-empty does the magazine list replace thumbinicial;
		// otherwise thumbinicial keeps its current value, which is null on first creation or the
		// newspaper list if montarSelecaoJornal just ran.
		if (MyUtil.isNetworkAvailable(getActivity())) {
			if (revistasconteudo != null && !(revistasconteudo.isEmpty())) {
				thumbinicial = revistasconteudo;
			}else{
				// Online with a null or empty magazine cache: warn and leave the grid list
				// unchanged.
				Toast.makeText(getActivity(), R.string.sem_revistas_exibir, Toast.LENGTH_LONG).show();
			}
		}else{
			MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
		}
		
		// The grid itself is made non-clickable and non-focusable; item handling is left to
		// GeralRevistaAdapter, which receives the activity and the spinner.
		lv.setClickable(false);
		lv.setFocusable(false);
		
		// Listeners go on after iniciarComponentes so the tab views and the spinner already exist.
		iniciarListener();
		
		// thumbinicial may still be null here (offline on first creation); it is passed to the
		// adapter as is.
		GeralRevistaAdapter adapter = new GeralRevistaAdapter(v.getContext(), thumbinicial, (TabletBaseActivity) getActivity(), itensporlinha, operacao, spinner);
		
		lv.setAdapter(adapter);
		// Universal Image Loader pauses loading while the grid scrolls and while it flings, then
		// resumes when scrolling stops.
		lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
		        true, true));
		
		MyDialogs.hideProgressMessage();
		
		return v;
	}
	
	/**
	 * Wires the four tabs and the spinner. Revista, Jornal and Noticias each need a network check
	 * and at least one async transaction; Estante switches fragment at once, with no network
	 * check.
	 */
	private void iniciarListener() {
		
		layRevista.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null tag or any id other than revistas_hover lets the tap through; a tag of 0,
				// set by a category filter, also passes, so tapping again reloads the unfiltered
				// list.
				if (imgRevista.getTag() == null || ((Integer) imgRevista.getTag()).intValue() != R.drawable.revistas_hover) {
					if (MyUtil.isNetworkAvailable(getActivity())) {
						MyDialogs.showProgressDialog((TabletBaseActivity)getActivity());
						
						// The v used inside this callback is the onClick parameter (the tapped
						// layout), not the root-view field, which it shadows.
						new ListsTransactions(getString(R.string.URL_LIST_TITULOS_REVISTAS),(TabletBaseActivity)getActivity(), "conteudo revista", new MyAsynkMethods() {
							
							@Override
							public void onPostExecute(String result) {
								// Only the exact word "sucesso", in any case, counts as success;
								// any other text is treated as an error message.
								if (result.equalsIgnoreCase("sucesso")) {
									
									AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
								    mTracker = application.getDefaultTracker();
								    mTracker.setScreenName(getString(R.string.cat_menu_home_tablet)+" "+getString(R.string.lab_menu_revista));
								    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
								    
									// Sets the tab tags and colours and operacao = "revista"
									// before the adapter below reads operacao.
									montarSelecaoRevista();
									List<Object> listcat = new ArrayList<Object>();
									// Placeholder at index 0 with id 0; the spinner listener
									// ignores position 0, so setting the selection to it never
									// starts a fetch.
									listcat.add(new Categoria(0, getActivity().getString(R.string.categorias)));
									
									List<Categoria> categoriasrevistas = MyExtras.initListsCategoriasRevistas(getActivity());
									
									// A null category list still gives a spinner holding only the
									// placeholder.
									if (categoriasrevistas != null){
										listcat.addAll(categoriasrevistas);
									}
									
									 ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(getActivity(), R.layout.textviewspinner, listcat);
									 dataAdapter.setDropDownViewResource(R.layout.textviewspinnerdrop);
									  spinner.setAdapter(dataAdapter);
									  spinner.setSelection(0);
									
									
									// This tag steers the spinner listener to the
									// magazine-category request.
									spinner.setTag("categoria");
									// Reads back what the transaction just stored, so the grid
									// shows the server list rather than an older copy.
									thumbinicial = MyExtras.initListsConteudo(getActivity(), "conteudo_revistas");
									
									GeralRevistaAdapter adapter = new GeralRevistaAdapter(v.getContext(), thumbinicial, (TabletBaseActivity) getActivity(), itensporlinha, operacao, spinner);
									lv.setAdapter(adapter);
									((TabletBaseActivity)getActivity()).alterarTitulo(getString(com.jornaleiro.leitor.R.string.app_name));
									MyDialogs.hideProgressMessage();
									
								} else {
									MyDialogs.hideProgressMessage();
									spinner.setSelection(0);
									// Error results that contain this server phrase get the
									// no-content toast; any other failure gets the try-again
									// toast.
									if (result.contains("Não foram encontrad")) {
										Toast.makeText((TabletBaseActivity) getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText((TabletBaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
									}
								}
							}
						}).execute((String[]) null);
					}else{
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
					}
				}
			}
		});
		
		layJornal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as the magazines tab, using jornais_hover.
				if (imgJornal.getTag() == null || ((Integer) imgJornal.getTag()).intValue() != R.drawable.jornais_hover) {
					if (MyUtil.isNetworkAvailable(getActivity())) {
						MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
						
						// Two requests run in a chain: the newspaper titles first, then, only if
						// that succeeds, the region list for the spinner.
						new ListsTransactions(getString(R.string.URL_LIST_TITULOS_JORNAIS),(TabletBaseActivity)getActivity(), "conteudo jornal", new MyAsynkMethods() {
							
							@Override
							public void onPostExecute(String result) {
								if (result.equalsIgnoreCase("sucesso")) {
									
									new ListsTransactions(getString(R.string.URL_REGIOES_JORNAIS), (TabletBaseActivity) getActivity(), "jornal", new MyAsynkMethods() {
										
										@Override
										public void onPostExecute(String result) {
											if (result.equalsIgnoreCase("sucesso")) {
												
												AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
											    mTracker = application.getDefaultTracker();
											    mTracker.setScreenName(getString(R.string.cat_menu_home_tablet)+" "+getString(R.string.lab_menu_jornal));
											    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
											    
												// montarSelecaoJornal loads thumbinicial from
												// "conteudo_jornais" and sets operacao, so it must
												// run before the adapter below is built.
												montarSelecaoJornal();
												
												List<Object> listcat = new ArrayList<Object>();
												// Jornal placeholder with id 0 at index 0, followed
												// by the cached regions; a null region list leaves
												// only the placeholder.
												listcat.add(new Jornal(0, getResources().getString(R.string.combo_jornais)));
												
												List<Jornal> jornaisregioes = MyExtras.initListsCategoriasJornais(getActivity());
												if (jornaisregioes != null){
													listcat.addAll(jornaisregioes);
												}
												
												
												ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(getActivity(), R.layout.textviewspinner, listcat);
												dataAdapter.setDropDownViewResource(R.layout.textviewspinnerdrop);
												spinner.setAdapter(dataAdapter);
												spinner.setTag("jornal");
												
												
												GeralRevistaAdapter adapter = new GeralRevistaAdapter(v.getContext(), thumbinicial, (TabletBaseActivity) getActivity(), itensporlinha, operacao, spinner);
												lv.setAdapter(adapter);
												// The selection is reset after the adapter is
												// rebound; position 0 is ignored by the listener.
												spinner.setSelection(0);
												
												((TabletBaseActivity)getActivity()).alterarTitulo(getString(com.jornaleiro.leitor.R.string.app_name));
												MyDialogs.hideProgressMessage();
												
											} else {
												// The titles request succeeded but the region
												// request failed; the try-again toast is the only
												// feedback, and tabs, spinner and grid stay as they
												// were.
												MyDialogs.hideProgressMessage();
												Toast.makeText((TabletBaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
											}
										}
									}).execute((String[]) null);
									
								} else {
									MyDialogs.hideProgressMessage();
									spinner.setSelection(0);
									if (result.contains("Não foram encontrad")) {
										Toast.makeText((TabletBaseActivity) getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText((TabletBaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
									}
								}
							}
						}).execute((String[]) null);
					}else{
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
					}
				}
			}
		});
		
		layEstante.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Shelf tap: operacao is set and the action type is saved before switching
				// fragments, so FRAGMENTO_TITULOS can read them.
				if (imgEstante.getTag() == null || ((Integer) imgEstante.getTag()).intValue() != R.drawable.minha_estante_hover) {
					
						MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
						
						operacao = "estante";
						// Persists the action type under "tipo_acao" through SocialUtils.
						SocialUtils.saveListField(getActivity(), "tipo_acao", "acao_estante");
						
						AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
					    mTracker = application.getDefaultTracker();
					    mTracker.setScreenName(getString(R.string.cat_menu_home_tablet)+" "+getString(R.string.lab_menu_estante)+" Estante");
					    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
					    
						((TabletBaseActivity)getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_TITULOS, true, "Minha Estante");
				}
			}
		});
		
		layNoticias.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// News tab: the editorials request has three outcomes: "sucesso" opens the
				// editorials fragment, "false" starts the agency-configuration flow, and any other
				// text is shown as a toast.
				if (imgNoticias.getTag() == null || ((Integer) imgNoticias.getTag()).intValue() != R.drawable.noticias_hover) {
					if (MyUtil.isNetworkAvailable(getActivity())) {
						MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
						
						new ListEditoriaisTransaction(getString(R.string.URL_LISTA_EDITORIAIS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {
							
							@Override
							public void onPostExecute(String result) {
								if (result.equalsIgnoreCase("sucesso")) {
									
									AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
								    mTracker = application.getDefaultTracker();
								    mTracker.setScreenName(getString(R.string.cat_menu_home_tablet)+" "+getString(R.string.lab_menu_noticia));
								    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
								    
									// Set before changeFragment so a later recreation of this
									// fragment sees "noticias"; iniciarComponentes has no branch
									// for that value.
									operacao = "noticias";
									((TabletBaseActivity)getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_EDITORIAIS, true, getActivity().getString(com.jornaleiro.leitor.R.string.app_name));
								} else if(result.equalsIgnoreCase("false")){
									MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
									new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {
										
										@Override
										public void onPostExecute(String result) {
											MyDialogs.hideProgressMessage();
											if (result.equalsIgnoreCase("sucesso")) {
												
												// Preferences loaded: the user is told to configure
												// on first access and FragmentDialogConfig is shown.
												Toast.makeText((TabletBaseActivity) getActivity(), R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
												FragmentDialogConfig.showDialog(getActivity());
												
											}else{
												Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
											}
										}
									}).execute(getString(R.string.URL_LISTAR_PREFS));
								} else{
									MyDialogs.hideProgressMessage();
									// Any other result string is shown to the user as it came
									// back.
									Toast.makeText((TabletBaseActivity) getActivity(), result, Toast.LENGTH_LONG).show();
								}
							}
						}).execute((String[]) null);
					}else{
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
					}
				}
			}
		});
		
		// The listener is attached in a posted Runnable, so it goes on only after the work already
		// queued on the spinner's thread has run.
		spinner.post(new Runnable() {
			
			@Override
			public void run() {
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView arg0, View v,
							int arg2, long arg3) {
						
						// Position 0 is the placeholder, so choosing it, or resetting to it with
						// setSelection(0), never sends a request.
						if (arg2>0) {
							
							// The string cast assumes a tag has been set; iniciarComponentes sets
							// one only for operacao null, "jornal", "revista" or "estante".
							if (((String)spinner.getTag()).equals("categoria")) {
							
								if(MyUtil.isNetworkAvailable(getActivity())){
									
									final Categoria cat = (Categoria) spinner.getSelectedItem();
									
									MyDialogs.showProgressDialog((TabletBaseActivity)getActivity());
									
									// Category filter: the category id is appended to the magazine
									// titles URL. For id 12 the request is that URL followed by
									// "12".
									new ListsTransactions(getString(R.string.URL_LIST_TITULOS_REVISTAS)+cat.getIdRevista(),(TabletBaseActivity)getActivity(), "conteudo revista", new MyAsynkMethods() {
										
										@Override
										public void onPostExecute(String result) {
											
											// The cache is read before the result is checked; the
											// grid is updated only when the result is "sucesso"
											// and this list is non-null.
											List<Revista> revistasconteudo = MyExtras.initListsConteudo(getActivity(), "conteudo_revistas");
											
											if (result.equalsIgnoreCase("sucesso")) {
												
												if (revistasconteudo != null) {
													// The tag becomes 0 rather than revistas_hover, so
													// the Revistas tab guard lets a later tap through to
													// reload the unfiltered list.
													imgRevista.setTag(0);
													tvRevista.setTextColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));
													imgJornal.setTag(R.drawable.jornais);
													imgNoticias.setTag(R.drawable.noticias);
													tvJornal.setTextColor(getResources().getColor(R.color.azul));
													imgEstante.setTag(R.drawable.meu_acervo);
													tvEstante.setTextColor(getResources().getColor(R.color.azul));
													tvNoticias.setTextColor(getResources().getColor(R.color.azul));
													// The tab is restyled by hand instead of through
													// montarSelecaoRevista, which keeps the 0 tag set
													// just above.
													layRevista.setBackgroundColor(getResources().getColor(R.color.azul));
													
													imgRevista.setBackgroundResource(R.drawable.revistas_hover);
													imgJornal.setBackgroundResource(R.drawable.jornais);
													imgEstante.setBackgroundResource(R.drawable.meu_acervo);
													imgNoticias.setBackgroundResource(R.drawable.noticias);
													
													operacao = "revista";
													
													spinner.setTag("categoria");
													thumbinicial = revistasconteudo;
													GeralRevistaAdapter adapter = new GeralRevistaAdapter(v.getContext(), thumbinicial, (TabletBaseActivity) getActivity(), itensporlinha, operacao, spinner);
													
													((TabletBaseActivity)getActivity()).alterarTitulo(cat.getDescricao());
													lv.setAdapter(adapter);
													
													// Returns the spinner to the placeholder; that
													// selection is ignored, so it starts no second
													// fetch.
													spinner.setSelection(0);
													MyDialogs.hideProgressMessage();
												}
											} else {
												
												MyDialogs.hideProgressMessage();
												spinner.setSelection(0);
												if (result.contains("Não foram encontrad")) {
													Toast.makeText((TabletBaseActivity) getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
												}else{
													Toast.makeText((TabletBaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
												}
											}
										}
									}).execute((String[]) null);
								}else{
									
									MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
									
								}
				
							}else if (((String)spinner.getTag()).equals("jornal")) {
								
								if(MyUtil.isNetworkAvailable(getActivity())){
									
									// Newspaper region filter: the selected Jornal's id is
									// appended to the newspaper titles URL.
									final Jornal rev = (Jornal)spinner.getSelectedItem();
									
									MyDialogs.showProgressDialog((TabletBaseActivity)getActivity());
									
														// The request is given the "conteudo revista" key,
														// and its result is read back below from the
														// "conteudo_revistas" cache.
														new ListsTransactions(getString(R.string.URL_LIST_TITULOS_JORNAIS)+rev.getIdJornal(),(TabletBaseActivity)getActivity(), "conteudo revista", new MyAsynkMethods() {
															
															@Override
															public void onPostExecute(String result) {
																
																// Declared final so the nested region-request
																// callback can read it.
																final List<Revista> revistasconteudo = MyExtras.initListsConteudo(getActivity(), "conteudo_revistas");
																
																if (result.equalsIgnoreCase("sucesso")) {
																	// After a successful filtered request the region
																	// list is fetched again; its result string is not
																	// checked, and only the cached list decides what
																	// happens next.
																	new ListsTransactions(getString(R.string.URL_REGIOES_JORNAIS),(TabletBaseActivity)getActivity(), "jornal", new MyAsynkMethods() {
																		
																		@Override
																		public void onPostExecute(String result) {
																			if (revistasconteudo != null) {
																				imgRevista.setTag(R.drawable.revistas);
																				// The tag becomes 0 rather than jornais_hover, so
																				// both the Jornais tap guard and the download
																				// receiver treat this tab as not selected.
																				imgJornal.setTag(0);
																				imgEstante.setTag(R.drawable.minha_estante);
																				imgNoticias.setTag(R.drawable.noticias);
																				tvRevista.setTextColor(getResources().getColor(R.color.azul));
																				tvJornal.setTextColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));
																				tvEstante.setTextColor(getResources().getColor(R.color.azul));
																				tvNoticias.setTextColor(getResources().getColor(R.color.azul));
																				layJornal.setBackgroundColor(getResources().getColor(R.color.azul));
																				
																				imgRevista.setBackgroundResource(R.drawable.revistas);
																				imgJornal.setBackgroundResource(R.drawable.jornais_hover);
																				imgEstante.setBackgroundResource(R.drawable.minha_estante);
																				imgNoticias.setBackgroundResource(R.drawable.noticias);
																				
																				
																				
																				thumbinicial = revistasconteudo;
																				operacao = "jornal";
																				spinner.setTag("jornal");
																				
																				GeralRevistaAdapter adapter = new GeralRevistaAdapter(v.getContext(), thumbinicial, (TabletBaseActivity) getActivity(), itensporlinha, operacao, spinner);
																				lv.setAdapter(adapter);
																				((TabletBaseActivity)getActivity()).alterarTitulo(rev.getDescricao());
																				
																				MyDialogs.hideProgressMessage();
																			}else{
																				MyDialogs.hideProgressMessage();
																				// A null cached list reports no content and leaves
																				// the grid unchanged.
																				Toast.makeText((TabletBaseActivity) getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
																			}
																		}
																	}).execute((String[]) null);
																} else {
																	
																	MyDialogs.hideProgressMessage();
																	if (result.contains("Não foram encontrad")) {
																		Toast.makeText((TabletBaseActivity) getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
																	}else{
																		Toast.makeText((TabletBaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
																	}
																	
																}
																// Runs once the first request finishes, whatever its
																// result; on success that is before the nested
																// region request completes.
																spinner.setSelection(0);
															}
														}).execute((String[]) null);
													
									
								}else{
									MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
								}
				
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
			}
		});
	}
	
	/**
	 * Looks up every child view of v and sets up the tab styling, spinner items and spinner tag
	 * for the current operacao. Null (first creation) is handled like "revista"; a value with no
	 * branch here leaves the spinner without an adapter or tag.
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
		
		tvRevista = (TextView) v.findViewById(R.id.tbmaintvrevista);
		tvJornal = (TextView) v.findViewById(R.id.tbmaintvjornal);
		tvEstante = (TextView) v.findViewById(R.id.tbmaintvestante);
		tvNoticias = (TextView) v.findViewById(R.id.tbmaintvnoticias);
		
		lv = (GridView) v.findViewById(R.id.tabthumblistathumbs);
		// The grid's tag is set to "revista" here, whatever operacao holds.
		lv.setTag("revista");
		
		spinner = (Spinner)v.findViewById(R.id.tabmainspinner);
		
		// operacao is static and still null before any tab has been chosen, so this is the state
		// on first launch.
		if (operacao == null) {
			
			montarSelecaoRevista();
			
			List<Object> listcat = new ArrayList<Object>();
			// Placeholder category with id 0 at position 0, followed by the cached categories.
			listcat.add(new Categoria(0, getActivity().getString(R.string.categorias)));
			
			List<Categoria> categoriasrevistas = MyExtras.initListsCategoriasRevistas(getActivity());
			
			if (categoriasrevistas != null) {
				listcat.addAll(categoriasrevistas);
			}
			
			 ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(getActivity(), R.layout.textviewspinner, listcat);
			 dataAdapter.setDropDownViewResource(R.layout.textviewspinnerdrop);
			  spinner.setAdapter(dataAdapter);
			  
			  spinner.setTag("categoria");
		}else{
			// Restores the newspaper state; montarSelecaoJornal also loads thumbinicial, which
			// onCreateView may then replace.
			if (operacao.equalsIgnoreCase("jornal")) {
				
				montarSelecaoJornal();
				
				List<Object> listcat = new ArrayList<Object>();
				
				
				listcat.add(new Jornal(0, getResources().getString(R.string.combo_jornais)));
				
				List<Jornal> jornaisregioes = MyExtras.initListsCategoriasJornais(getActivity());
				
				if (jornaisregioes != null){
					listcat.addAll(jornaisregioes);
				}
				
				ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(getActivity(), R.layout.textviewspinner, listcat);
				dataAdapter.setDropDownViewResource(R.layout.textviewspinnerdrop);
				 spinner.setAdapter(dataAdapter);
				 spinner.setTag("jornal");
				
			}else if(operacao.equalsIgnoreCase("revista")){
				
				montarSelecaoRevista();
				
				List<Object> listcat = new ArrayList<Object>();
				listcat.add(new Categoria(0, getActivity().getString(R.string.categorias)));
				
				List<Categoria> categoriasrevistas = MyExtras.initListsCategoriasRevistas(getActivity());
				
				if (categoriasrevistas != null) {
					listcat.addAll(categoriasrevistas);
				}
				
				ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(getActivity(), R.layout.textviewspinner, listcat);
				dataAdapter.setDropDownViewResource(R.layout.textviewspinnerdrop);
				spinner.setAdapter(dataAdapter);
				spinner.setTag("categoria");
				
			}else if(operacao.equalsIgnoreCase("estante")){
				
				// Shelf restore: the spinner gets the magazine categories and the "categoria" tag,
				// the same as the magazines tab.
				montarSelecaoEstante();
				
				List<Object> listcat = new ArrayList<Object>();
				listcat.add(new Categoria(0, getActivity().getString(R.string.categorias)));
				
				List<Categoria> categoriasrevistas = MyExtras.initListsCategoriasRevistas(getActivity());
				
				if (categoriasrevistas != null) {
					listcat.addAll(categoriasrevistas);
				}
				
				ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(getActivity(), R.layout.textviewspinner, listcat);
				dataAdapter.setDropDownViewResource(R.layout.textviewspinnerdrop);
				spinner.setAdapter(dataAdapter);
				spinner.setTag("categoria");
			}
		}
	}

	/**
	 * Applies the same tab tags, colours and backgrounds as montarSelecaoRevista, so the Revistas
	 * tab shows as selected; only operacao differs.
	 */
	private void montarSelecaoEstante() {
		imgRevista.setTag(R.drawable.revistas_hover);
		imgJornal.setTag(R.drawable.jornais);
		imgEstante.setTag(R.drawable.minha_estante);
		imgNoticias.setTag(R.drawable.noticias);
		// Text colours are applied before the backgrounds; layJornal's background is reset here,
		// while layEstante's and layNoticias's are not changed.
		tvRevista.setTextColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));
		tvJornal.setTextColor(getResources().getColor(R.color.azul));
		tvEstante.setTextColor(getResources().getColor(R.color.azul));
		tvNoticias.setTextColor(getResources().getColor(R.color.azul));
		layRevista.setBackgroundColor(getResources().getColor(R.color.azul));
		layJornal.setBackgroundColor(getResources().getColor(com.jornaleiro.leitor.R.color.quasebranco));

		imgRevista.setBackgroundResource(R.drawable.revistas_hover);
		imgJornal.setBackgroundResource(R.drawable.jornais);
		imgEstante.setBackgroundResource(R.drawable.meu_acervo);
		imgNoticias.setBackgroundResource(R.drawable.noticias);
		
		// This leaves operacao as "estante", so a recreated fragment goes back through the shelf
		// branch.
		operacao = "estante";
	}
	
	/**
	 * Selects the magazines tab: the tags follow the rule in the imgRevista field note, so
	 * afterwards a tap on Revistas is ignored while a tap on Jornais proceeds.
	 */
	private void montarSelecaoRevista() {
		imgRevista.setTag(R.drawable.revistas_hover);
		imgJornal.setTag(R.drawable.jornais);
		imgEstante.setTag(R.drawable.minha_estante);
		imgNoticias.setTag(R.drawable.noticias);
		tvRevista.setTextColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));
		tvJornal.setTextColor(getResources().getColor(R.color.azul));
		tvEstante.setTextColor(getResources().getColor(R.color.azul));
		tvNoticias.setTextColor(getResources().getColor(R.color.azul));
		layRevista.setBackgroundColor(getResources().getColor(R.color.azul));
		layJornal.setBackgroundColor(getResources().getColor(com.jornaleiro.leitor.R.color.quasebranco));

		imgRevista.setBackgroundResource(R.drawable.revistas_hover);
		imgJornal.setBackgroundResource(R.drawable.jornais);
		imgEstante.setBackgroundResource(R.drawable.meu_acervo);
		imgNoticias.setBackgroundResource(R.drawable.noticias);
		
		// This value is set before any adapter built afterwards reads operacao.
		operacao = "revista";
	}
	
	/**
	 * Selects the newspapers tab and, unlike the other selectors, also reloads the grid list from
	 * the newspapers cache.
	 */
	private void montarSelecaoJornal() {
		
		imgRevista.setTag(R.drawable.revistas);
		imgJornal.setTag(R.drawable.jornais_hover);
		imgEstante.setTag(R.drawable.minha_estante);
		imgNoticias.setTag(R.drawable.noticias);
		tvRevista.setTextColor(getResources().getColor(R.color.azul));
		tvJornal.setTextColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));
		tvEstante.setTextColor(getResources().getColor(R.color.azul));
		tvNoticias.setTextColor(getResources().getColor(R.color.azul));
		layJornal.setBackgroundColor(getResources().getColor(R.color.azul));
		layRevista.setBackgroundColor(getResources().getColor(com.jornaleiro.leitor.R.color.quasebranco));
		
		imgRevista.setBackgroundResource(R.drawable.revistas);
		imgJornal.setBackgroundResource(R.drawable.jornais_hover);
		imgEstante.setBackgroundResource(R.drawable.meu_acervo);
		imgNoticias.setBackgroundResource(R.drawable.noticias);
		
		// Reads the cached newspaper list; callers that build an adapter afterwards get this list
		// without reading the cache themselves.
		thumbinicial = MyExtras.initListsConteudo(getActivity(), "conteudo_jornais");
		// Set last; onCreateView, the Jornal tab callback and the download receiver all depend on
		// these tags and on operacao.
		operacao = "jornal";
		
	}
}
