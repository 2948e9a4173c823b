/*
 * Builds the tablet home screen, which shows a grid of editorial items beside four section tiles,
 * and sends each tile tap through a network load that, on success, switches the host activity's
 * fragment. onCreateView reads the stored editorial list, binds the views in iniciarComponentes
 * and only then attaches handlers in iniciarListener, because the handlers use the bound fields.
 * Each tile handler checks the network, shows a progress dialog and runs a transaction. Its
 * callback compares the response with "sucesso", records a screen view, sets the static
 * FragmentTabletPrincipal.operacao and calls changeFragment; on failure it hides progress and
 * shows a toast. The config text opens a dialog of four lists whose adapters write selections into
 * Configuracao items; confirming saves them and reloads the grid.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.EditorialAdapter;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.SpinnerAdapter;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Configuracao;
import br.com.pelranix.nuvemjornaleiro.models.Editorial;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.SalvarConfigAgencia;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Every getActivity() cast to TabletBaseActivity below requires the host activity to be that type.
 */
public class FragmentTabletEditoriais extends Fragment {
	
	/**
	 * Root of the inflated layout. The save callback in showDialogLocal also uses it for the new
	 * adapter's context, so it must stay set after onCreateView.
	 */
	private View v;
	/**
	 * Static, so the value is shared by all instances. itensporlinha is reread from SocialUtils
	 * under "THUMBPORLINHAS" on each onCreateView and passed to every EditorialAdapter built here.
	 */
	public static int itensporlinha, qtdlinhas;
	
	private LinearLayout layEstante, layRevista, layJornal, layNoticia;
	private ImageView imgRevista, imgJornal, imgEstante, imgNoticias;
	private TextView tvRevista, tvJornal, tvEstante, tvNoticias, imgConfig;
	
	Button btnVoltar;
	GridView lv;
	Spinner spinner;
	SpinnerAdapter adapter;
    /**
     * Stays unset when the stored list is null or empty, so the first EditorialAdapter then
     * receives null. It is replaced after a successful settings save.
     */
    private List<Editorial> editoriais;
	
	/**
	 * Reassigned from the application's default tracker in each success callback before a screen
	 * view is sent.
	 */
	private Tracker mTracker;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		// Inflated without attaching; the container only supplies layout parameters.
		v = inflater.inflate(R.layout.activity_tab_banca, container, false);
		
		itensporlinha  = SocialUtils.getInt(getActivity(), "THUMBPORLINHAS");
		
		// Reads the stored list up to three times, once for the null test, once for the empty test
		// and once for the assignment.
		if(MyExtras.initListsEditorial(getActivity()) != null && !MyExtras.initListsEditorial(getActivity()).isEmpty()){
			editoriais = MyExtras.initListsEditorial(getActivity());
		} else {
			Toast.makeText(getActivity(), R.string.sem_noticias_exibir, Toast.LENGTH_LONG).show();
		}
		
		// Must run before lv is used on the next lines and before iniciarListener, or those calls
		// would hit null fields.
		iniciarComponentes();
		
		// The grid itself takes neither clicks nor focus; anything interactive lives in the views
		// the adapter creates.
		lv.setClickable(false);
		lv.setFocusable(false);
		
        EditorialAdapter adapter = new EditorialAdapter(v.getContext(), editoriais, getActivity(), itensporlinha);
        lv.setAdapter(adapter);
        
		iniciarListener();
		
		
		 // Closes any progress dialog still on screen, such as one a tile handler leaves open when
		 // it switches fragments on success.
		 MyDialogs.hideProgressMessage();
		
		return v;
	}

	/**
	 * Attaches one handler to each of the four section tiles and to the config text. Every handler
	 * that loads data checks the network first and shows the seminternet message dialog when it is
	 * offline.
	 */
	private void iniciarListener() {
		
		
		/*********************************************
		 * LAYOUT NOTICIAS - SEM ACAO
		 *********************************************/
		layNoticia.setOnClickListener(new OnClickListener() {

			// This is the tile for the current screen, highlighted in iniciarComponentes, so
			// tapping it does nothing.
			@Override
			public void onClick(View v) {
			}
		});
		
		/*********************************************
		 * LAYOUT REVISTAS - CHAMA FRAGMENTO
		 *********************************************/
		layRevista.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(MyUtil.isNetworkAvailable(getActivity())){
					
					MyDialogs.showProgressDialog(((TabletBaseActivity)getActivity()));
					// The URL goes into the constructor, so execute receives a null String array.
					// The result comes back through onPostExecute as a status string.
					new ListsTransactions(getString(R.string.URL_LIST_TITULOS_REVISTAS), ((TabletBaseActivity)getActivity()), "conteudo revista", new MyAsynkMethods() {
						
						@Override
						public void onPostExecute(String resp) {
							// The load can finish after the fragment is detached. In that case
							// nothing more runs, and the progress dialog is not hidden here.
							if (getActivity() == null) return;
										
							// The match ignores case. Any other reply is split by its text: one
							// containing "Não foram encontrad" shows sem_conteudo, and anything
							// else shows the retry-later message.
							if(resp.equalsIgnoreCase("sucesso")){
								
								// Static field set before the fragment switch so the value is
								// already in place when FRAGMENTO_PRINCIPAL is shown.
								FragmentTabletPrincipal.operacao = "revista";
								
								//Google Analytics
								
								AplicacaoNuvem applicationContext = (AplicacaoNuvem) getActivity().getApplicationContext();
								mTracker = applicationContext.getDefaultTracker();
								mTracker.setScreenName(getString(R.string.cat_menu_home_tablet)+" "+getString(R.string.lab_menu_revista));
								mTracker.send(new HitBuilders.ScreenViewBuilder().build());
								
								((TabletBaseActivity) getActivity())
								.changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true,
								getString(com.jornaleiro.leitor.R.string.app_name));
								
								
							
							} else {
							
								// Progress is hidden only on failure. On success the dialog stays
								// open across the fragment switch.
								MyDialogs.hideProgressMessage();
								
								if(resp.contains("Não foram encontrad")){
									Toast.makeText(((TabletBaseActivity)getActivity()), R.string.sem_conteudo, Toast.LENGTH_LONG).show();								
								} else {
									Toast.makeText(((TabletBaseActivity)getActivity()), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
								}
								
							}
						}
					}).execute((String[]) null);
					
				} else {
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
				
				
			}
		});
		
		/*********************************************
		 * LAYOUT JORNAL - CHAMA FRAGMENTO
		 *********************************************/
		layJornal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
								
				if(MyUtil.isNetworkAvailable(getActivity())){
					
					MyDialogs.showProgressDialog(((TabletBaseActivity)getActivity()));
					// The newspaper tile chains two loads: first the newspaper titles, then the
					// regions. The second starts only when the first reply is "sucesso".
					new ListsTransactions(getString(R.string.URL_LIST_TITULOS_JORNAIS), ((TabletBaseActivity)getActivity()), "conteudo revista", new MyAsynkMethods() {
						
						@Override
						public void onPostExecute(String resp) {
							if (getActivity() == null) return;
											
							if(resp.equalsIgnoreCase("sucesso")){

								// The second load fetches newspaper regions under the key
								// "jornal". Its callback checks getActivity() again, because the
								// fragment can detach between the two replies.
								new ListsTransactions(getString(R.string.URL_REGIOES_JORNAIS), ((TabletBaseActivity)getActivity()),"jornal", new MyAsynkMethods() {

									@Override
									public void onPostExecute(String resposta) {
										if (getActivity() == null) return;
										
										// Success needs the second response to be "sucesso" and
										// the stored "conteudo_revistas" list to be non-null.
										if(resposta.equalsIgnoreCase("sucesso") && MyExtras.initListsConteudo(getActivity(), "conteudo_revistas") != null){
											
											//Google Analytics
											
											AplicacaoNuvem applicationContext = (AplicacaoNuvem) getActivity().getApplicationContext();
											mTracker = applicationContext.getDefaultTracker();
											mTracker.setScreenName(getString(R.string.cat_menu_home_tablet)+" "+getString(R.string.lab_menu_jornal));
											mTracker.send(new HitBuilders.ScreenViewBuilder().build());
											
											FragmentTabletPrincipal.operacao = "jornal";
											
											((TabletBaseActivity) getActivity())
													.changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true,
															getString(com.jornaleiro.leitor.R.string.app_name));
										} else {
											// Any failure of the second step shows sem_conteudo,
											// whatever text came back.
											MyDialogs.hideProgressMessage();
											Toast.makeText(((TabletBaseActivity)getActivity()), R.string.sem_conteudo, Toast.LENGTH_LONG).show();	
										}
										
									}
								}).execute((String[]) null);
							
							} else {
							
								MyDialogs.hideProgressMessage();
								
								if(resp.contains("Não foram encontrad")){
									Toast.makeText(((TabletBaseActivity)getActivity()), R.string.sem_conteudo, Toast.LENGTH_LONG).show();								
								} else {
									Toast.makeText(((TabletBaseActivity)getActivity()), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
								}
								
							}
						}
					}).execute((String[]) null);
					
				} else {
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
			}
		});
		
		/*********************************************
		 * LAYOUT ESTANTE - CHAMA FRAGMENTO
		 *********************************************/
		layEstante.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(MyUtil.isNetworkAvailable(getActivity())){
					
					MyDialogs.showProgressDialog(((TabletBaseActivity)getActivity()));

					// Loads the user's shelf through ThumbTransaction. On success the host
					// switches to FRAGMENTO_TITULOS with the title "Minha Estante" rather than to
					// the principal fragment.
					new ThumbTransaction(getString(R.string.URL_RECUPERAR_ESTANTE), ((TabletBaseActivity) getActivity()), "estante", new MyAsynkMethods() {
						
						@Override
						public void onPostExecute(String resp) {
							if(resp.equalsIgnoreCase("sucesso")){
							
								
								//Google Analytics
								
								AplicacaoNuvem applicationContext = (AplicacaoNuvem) getActivity().getApplicationContext();
								mTracker = applicationContext.getDefaultTracker();
								mTracker.setScreenName(getString(R.string.cat_menu_home_tablet)+" "+getString(R.string.lab_menu_estante));
								mTracker.send(new HitBuilders.ScreenViewBuilder().build());
								
								
								FragmentTabletPrincipal.operacao = "estante";
								// Stores "acao_estante" under "tipo_acao" before the switch, so
								// the value is saved before the titles fragment appears.
								SocialUtils.saveListField(getActivity(), "tipo_acao", "acao_estante");								
								((TabletBaseActivity) getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_TITULOS, true, "Minha Estante");
							} else { 
								
								MyDialogs.hideProgressMessage();
								
								if(resp.contains("Não foram encontrad")){
									// Uses the shelf-specific empty message, unlike the other
									// tiles, which use sem_conteudo.
									Toast.makeText(((TabletBaseActivity)getActivity()), R.string.sem_conteudo_estante, Toast.LENGTH_LONG).show();								
								} else {
									Toast.makeText(((TabletBaseActivity)getActivity()), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
								}
								
							}
						}
					}).execute((String[]) null);
				} else {
					
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
				
			}
		});
		
		/*********************************************
		 * LAYOUT PREFS - CHAMA DIALOG LOCAL
		 *********************************************/
		
		imgConfig.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				if(MyUtil.isNetworkAvailable(getActivity())){
					
					MyDialogs.showProgressDialog(((TabletBaseActivity)getActivity()));
				
					// The preferences URL is passed both to the constructor and to execute.
					new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), ((TabletBaseActivity) getActivity()), new MyAsynkMethods() {
						
						@Override
						public void onPostExecute(String resp) {
							
							// Unlike the tile handlers, this one hides progress before branching,
							// so neither outcome leaves the dialog open.
							MyDialogs.hideProgressMessage();
							
							if(resp.equalsIgnoreCase("sucesso")){
								// Opens the settings dialog, which builds its lists from the
								// config_* lists that MyExtras returns.
								showDialogLocal(getActivity());
							} else {					
								Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
							}
						}
					}).execute(getString(R.string.URL_LISTAR_PREFS));
				}  else {
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}				
			}
		});
		
		
	}

	/**
	 * Looks up every view in the inflated layout and sets the tiles' initial look. It must run
	 * after v is inflated.
	 */
	private void iniciarComponentes() {
		
		layRevista = (LinearLayout) v.findViewById(R.id.tbmainlayrevista);
		layJornal = (LinearLayout) v.findViewById(R.id.tbmainlayjornais);
		layEstante = (LinearLayout) v.findViewById(R.id.tbmainlayestante);
		layNoticia = (LinearLayout) v.findViewById(R.id.tbmainlaynoticias);
		
		imgRevista = (ImageView) v.findViewById(R.id.tbmainrevista);
		imgJornal = (ImageView) v.findViewById(R.id.tbmainjornal);
		imgEstante = (ImageView) v.findViewById(R.id.tbmainminhaestante);
		imgNoticias = (ImageView) v.findViewById(R.id.tbmainnoticias);
		
		tvRevista = (TextView) v.findViewById(R.id.tbmaintvrevista);
		tvJornal = (TextView) v.findViewById(R.id.tbmaintvjornal);
		tvEstante = (TextView) v.findViewById(R.id.tbmaintvestante);
		tvNoticias = (TextView) v.findViewById(R.id.tbmaintvnoticias);
		
		btnVoltar = (Button)v.findViewById(R.id.tabmainbtn_voltar_tab_banca);
		imgConfig = (TextView) v.findViewById(R.id.tabmainiv_config_tab_banca);
		
		lv = (GridView)v.findViewById(R.id.tabthumblistathumbs); 
		
		// Tags the grid with "revista" before any adapter is attached.
		lv.setTag("revista");
		
		spinner = (Spinner) v.findViewById(R.id.tabmainspinner);
		
		// Marks the news tile as the selected section with white text on a blue background and the
		// hover icon. The other three tiles keep blue text and their normal icons.
		tvRevista.setTextColor(getResources().getColor(R.color.azul));
		tvJornal.setTextColor(getResources().getColor(R.color.azul));
		tvEstante.setTextColor(getResources().getColor(R.color.azul));
		tvNoticias.setTextColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));
		layNoticia.setBackgroundColor(getResources().getColor(R.color.azul));
		
		imgRevista.setBackgroundResource(R.drawable.revistas);
		imgJornal.setBackgroundResource(R.drawable.jornais);
		imgEstante.setBackgroundResource(R.drawable.meu_acervo);
		imgNoticias.setBackgroundResource(R.drawable.noticias_hover);
		
		// On this screen the spinner is hidden and the config text is shown.
		spinner.setVisibility(View.GONE);
		
		imgConfig.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Builds and shows the settings dialog. Countries use checkboxes, editorials and languages use
	 * toggles, and agencies use images. A confirmed save is followed by a reload of the editorial
	 * grid.
	 */
	public void showDialogLocal(final Activity act){
		
		final Dialog dialog = new Dialog(act);
		dialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
		dialog.setTitle(R.string.configuracoes_noticias);
		dialog.setContentView(R.layout.agencia_tela_tablet);
		
		final ListView lvpais = (ListView)dialog.findViewById(R.id.configlvpais);
		final ListView lvidioma = (ListView)dialog.findViewById(R.id.configlvidioma);
		final ListView lveditorial = (ListView)dialog.findViewById(R.id.configlveditorial);
		final ListView lvagencia = (ListView)dialog.findViewById(R.id.configlvagencia);
		
		TextView txtConfirmar = (TextView)dialog.findViewById(R.id.configconfirm);		
		
		
		// act and getActivity() refer to the same activity when this is called from the config
		// handler, so the mixed use gives the same context.
		lvpais.setAdapter(new ListaConfigs(act, MyExtras.initListsConfiguracao(act, "config_paises")));
		lveditorial.setAdapter(new ListaConfigsToggle(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_editoriais")));
		lvagencia.setAdapter(new ListaConfigsImagem(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_agencias")));
		lvidioma.setAdapter(new ListaConfigsToggle(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_idiomas")));
		
		// Called after the adapters are set, since each list's height is based on its adapter's
		// children.
		MyUtil.setListViewHeightBasedOnChildren(lveditorial);
		MyUtil.setListViewHeightBasedOnChildren(lvpais);
		MyUtil.setListViewHeightBasedOnChildren(lvagencia);
		MyUtil.setListViewHeightBasedOnChildren(lvidioma);		
		
		txtConfirmar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Each string is built from the current adapter items. An empty string is treated
				// as nothing selected in that list.
				String configPais = MyUtil.getConfiguracaoAdapter(lvpais.getAdapter());
				String configAgencia = MyUtil.getConfiguracaoAdapter(lvagencia.getAdapter());
				String configEditorial = MyUtil.getConfiguracaoAdapter(lveditorial.getAdapter());
				String configIdioma = MyUtil.getConfiguracaoAdapter(lvidioma.getAdapter());				
				
				
				// only the first missing selection is reported
				boolean is = true;
				
				// Checks run in the order agency, country, editorial, language. For example, if
				// the agency and language lists are both empty, only selecionar_agencia is shown,
				// and the dialog stays open for another try.
				if(configAgencia.isEmpty()){
					Toast.makeText(act, R.string.selecionar_agencia, Toast.LENGTH_LONG).show();
					is = false;
				}
				
				if(configPais.isEmpty() && is){
					Toast.makeText(act, R.string.selecionar_pais, Toast.LENGTH_LONG).show();
					is = false;
				}
				
				if(configEditorial.isEmpty() && is){
					Toast.makeText(act, R.string.selecionar_editorial, Toast.LENGTH_LONG).show();
					is = false;
				}
				
				if(configIdioma.isEmpty() && is){
					Toast.makeText(act, R.string.selecionar_idioma, Toast.LENGTH_LONG).show();
					is = false;
				}
				
				// The dialog closes only when all four strings are non-empty. It closes right
				// after the save starts, or when the device is offline, without waiting for the
				// reply.
				if(is){					
						
										
					if(MyUtil.isNetworkAvailable((TabletBaseActivity)act)){
						
						MyDialogs.showProgressDialog(((TabletBaseActivity)act));
						
						// The selections are passed in the order agency, editorial, language,
						// country, and the URL is also passed to execute.
						new SalvarConfigAgencia(act.getString(R.string.URL_SALVAR_PREFS),(TabletBaseActivity)act, configAgencia, configEditorial, configIdioma, configPais, 
								new MyAsynkMethods() {
							
							@Override
							public void onPostExecute(String resposta) {
								
								// Hidden first, so the reload below can open a fresh progress
								// dialog of its own.
								MyDialogs.hideProgressMessage();
								
								if(resposta.equalsIgnoreCase("sucesso")){

									// After a successful save, the network is checked again before
									// the editorial list is refetched.
									if (MyUtil.isNetworkAvailable(((TabletBaseActivity) act))) {

											MyDialogs.showProgressDialog(((TabletBaseActivity) act));

											new ListEditoriaisTransaction(act.getString(R.string.URL_LISTA_EDITORIAIS),((TabletBaseActivity) act), new MyAsynkMethods() {

												@Override
												public void onPostExecute(String resposta) {
													
													if(resposta.equalsIgnoreCase("sucesso")){				
														
														// Rereads the stored editorial list and replaces the
														// grid adapter, so the grid shows the newly saved
														// settings. This relies on v and lv from
														// onCreateView still being set.
														editoriais = MyExtras.initListsEditorial(getActivity());
														
														EditorialAdapter adapter = new EditorialAdapter(v.getContext(), editoriais, getActivity(), itensporlinha);
												        lv.setAdapter(adapter);
												        
														MyDialogs.hideProgressMessage();
													
													} else {																	
														
														MyDialogs.hideProgressMessage();
														
														if(resposta.contains("Não foram encontrad")){
															
															// Here the server's own text is shown, not a string
															// resource.
															Toast.makeText(((TabletBaseActivity)act), resposta, Toast.LENGTH_LONG).show();
															
														} else {
															Toast.makeText(((TabletBaseActivity)act), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
														}
													}
												}
											}).execute((String[]) null);

									} else {
										
										MyDialogs.hideProgressMessage();
										MyDialogs.showMessageDialog(((TabletBaseActivity)act), ((TabletBaseActivity)act).getString(R.string.seminternet), ((TabletBaseActivity)act).getString(R.string.atencaoo));
									}
									
									} else { 
										
										MyDialogs.hideProgressMessage();
										// A failed save shows the reply text as it came back.
										Toast.makeText(act, resposta, Toast.LENGTH_LONG).show();
									}
										
								}
							}).execute(act.getString(R.string.URL_SALVAR_PREFS));					
	
					} else {
						
							MyDialogs.hideProgressMessage();
							MyDialogs.showMessageDialog(((TabletBaseActivity)act), ((TabletBaseActivity)act).getString(R.string.seminternet), ((TabletBaseActivity)act).getString(R.string.atencaoo));
					}
					
					dialog.dismiss();
				}
	}
});
		
		dialog.show();
		
	}
	
	/**
	 * Static row adapter for countries, one checkbox per item. Checkbox state is written into the
	 * Configuracao objects in itens, the same list handed to ArrayAdapter.
	 */
	private static class ListaConfigs extends ArrayAdapter<Configuracao> {
		List<Configuracao> itens;

		
		public ListaConfigs(Context context, List<Configuracao> objects) {
			super(context, R.layout.agencia_checks, objects);
			itens = objects;
		}
		
		@Override
		public int getCount() {
			return itens.size();
		}
		
		@Override
		public Configuracao getItem(int position) {
			return itens.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getPosition(Configuracao item) {
			return itens.indexOf(item);
		}

     /**
      * Holds the row view from the most recent getView call.
      */
     View v;
		
		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			// Reuses the recycled row when one is passed in and inflates a new one only when it is
			// null.
			v = view;

            
            if( v == null)  {
                LayoutInflater layoutInflater = 
                (LayoutInflater)getContext().getSystemService
                  (Context.LAYOUT_INFLATER_SERVICE); 
                v = layoutInflater.inflate(R.layout.agencia_checks, null);
            }
            
            final CheckBox checkBox = (CheckBox)v.findViewById(R.id.lvconfigcheckbox);

            
           checkBox.setText(getItem(position).getDescricao());

            checkBox.setTag(getItem(position));
            
            // The checked state is restored from the item on every bind, so a recycled row shows
            // its new item's state rather than the old one's.
            checkBox.setChecked(getItem(position).isCheck());

            // the tag holds the item position for the click handler
            checkBox.setTag(position);
            checkBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb  = (CheckBox) v;
										
					// Writes the box's new checked state into the item at the tagged position.
					Integer pos = (Integer) cb.getTag();		
					itens.get(pos).setCheck(cb.isChecked());
				}
			});
            
            	

            return v;
		}
	}
	
	/**
	 * Non-static because it calls getActivity() for colours. It backs both the editorial and
	 * language lists, with one toggle per item.
	 */
	private class ListaConfigsToggle extends ArrayAdapter<Configuracao> {
		List<Configuracao> itens;

		public ListaConfigsToggle(Context context, List<Configuracao> itens) {
			super(context, R.layout.agencia_toggle, itens);
			this.itens = itens;
		}
		
		@Override
		public int getCount() {
			return itens.size();
		}
		
		@Override
		public Configuracao getItem(int position) {
			return itens.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getPosition(Configuracao item) {
			return itens.indexOf(item);
		}

     View v;
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			v = view;

            
            if( v == null)  {
                LayoutInflater layoutInflater = 
                (LayoutInflater)getContext().getSystemService
                  (Context.LAYOUT_INFLATER_SERVICE); 
                v = layoutInflater.inflate(R.layout.agencia_toggle, null);
                
            }
            
            final ToggleButton toggleButton = (ToggleButton)v.findViewById(R.id.lvconfigcheckbox);
            
           // On, off and current text are all set to the same description, so the label does not
           // change when the toggle flips.
           toggleButton.setTextOn(getItem(position).getDescricao());
           toggleButton.setTextOff(getItem(position).getDescricao());
           toggleButton.setText(getItem(position).getDescricao());

            toggleButton.setTag(getItem(position));
            
            // The row's look follows the item: the darker noticias colour and pressed when
            // checked, the lighter colour and not pressed otherwise. This resets recycled rows.
            if(getItem(position).isCheck()){
            	toggleButton.setChecked(true);
            	toggleButton.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_dark_20p));
            	toggleButton.setPressed(true);
            } else {
            	toggleButton.setChecked(false);
            	toggleButton.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_));
            	toggleButton.setPressed(false);
            }

            // the tag holds the item position for the click handler
            toggleButton.setTag(position);
            toggleButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					ToggleButton toggleButton  = (ToggleButton) v;
										
					Integer pos = (Integer) toggleButton.getTag();		
					// Saves the toggle's new state into the item first, then recolours the toggle
					// to match.
					itens.get(pos).setCheck(toggleButton.isChecked());
					
					if(toggleButton.isChecked()){											
						
						toggleButton.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_dark_20p));
						
						ImageView imgcheck = new ImageView(getActivity());
						
					} else {
						
						toggleButton.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_));
					}
					
					toggleButton.setPressed(toggleButton.isPressed());	
					
				
				}
			});
            
            return v;
		}
	}
	
	/**
	 * Agency adapter. Each row is an image whose background colour shows whether the item is
	 * selected. The icon is loaded from the item's URL.
	 */
	private class ListaConfigsImagem extends ArrayAdapter<Configuracao> {
		List<Configuracao> itens;
		View v;
		
			
		public ListaConfigsImagem(Context context, List<Configuracao> objects) {
			super(context, R.layout.agencia_image, objects);
			itens = objects;
		}
		
		@Override
		public int getCount() {
			return itens.size();
		}
		
		@Override
		public Configuracao getItem(int position) {
			return itens.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getPosition(Configuracao item) {
			return itens.indexOf(item);
		}
		
		@SuppressLint("InflateParams")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			v = view;
			
            // Tests the view that was passed in; v holds the same reference at this point.
            if( view == null)  {
                LayoutInflater layoutInflater = 
                (LayoutInflater)getContext().getSystemService
                  (Context.LAYOUT_INFLATER_SERVICE); 
                v = layoutInflater.inflate(R.layout.agencia_image, null);
                
            }   
            
            final ImageView checkBox = (ImageView)v.findViewById(R.id.lvconfigcheckbox);
            
           if(getItem(position).isCheck()){
        	   checkBox.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_dark_20p));
           } else {
        	   checkBox.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_));
           }         
            
           // the tag holds the current checked state
           checkBox.setTag(getItem(position).isCheck());
           
           checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Flips the state. For example, an item with check true has tag true; a tap sets
				// check to false, switches to the lighter colour and stores tag false, and the
				// next tap reverses all three.
				if((boolean)checkBox.getTag()){
					
					getItem(position).setCheck(false);
					
					checkBox.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_));
					checkBox.setTag(getItem(position).isCheck());
					
				} else {
					
					getItem(position).setCheck(true);
					checkBox.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_dark_20p));
					checkBox.setTag(getItem(position).isCheck());
				}
			} 			
           
        });
           
            // The icon is loaded only when it is non-null, not blank and a valid URL. Otherwise
            // the row shows only its background colour.
            if(getItem(position).getIcon() != null && !getItem(position).getIcon().trim().isEmpty() && URLUtil.isValidUrl(getItem(position).getIcon())){
            	
               Picasso.with(getActivity())
            	.load(getItem(position).getIcon())
            	.into(checkBox);
   				
   			}            
            
			return v;			
		}
	}
	
}
