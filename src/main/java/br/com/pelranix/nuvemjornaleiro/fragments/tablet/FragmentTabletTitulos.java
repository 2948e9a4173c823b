/*
 * Tablet screen that shows a grid of magazine, newspaper, search or personal-shelf ("estante")
 * thumbnails. It also has header tabs and a spinner for switching section or filtering by category
 * or newspaper. The shared static FragmentTabletPrincipal.operacao names the active section. It is
 * read when the header and spinner are built, and by the two broadcast receivers, and each network
 * callback sets it before replacing the fragment through TabletBaseActivity.changeFragment. For
 * the shelf, verificarSincronizacao may open the check dialog. That dialog matches local content
 * files against the database and server before listaConteudoOff shows the locally stored shelf.
 * The receivers exist only between onStart and onStop.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.GeralThumbAdapter;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.SpinnerAdapter;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Categoria;
import br.com.pelranix.nuvemjornaleiro.models.Jornal;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FragmentTabletTitulos extends Fragment {

	/**
	 * Thumbnails-per-row value read in onCreateView from the THUMBPORLINHAS key and handed to
	 * every GeralThumbAdapter built here; being static, it is shared by all instances.
	 */
	public static int itensporlinha;
	public static int qtdlinhas;
	/**
	 * Receives the savedInstanceState passed to the latest onCreateView; static, so the last
	 * created instance wins.
	 */
	public static Bundle bundle;

	private View v;
	Spinner spinner;
	GeralThumbAdapter adapterGeral;
	SpinnerAdapter adapter;
	GridView lv;

	private ImageView imgRevista, imgJornal, imgEstante;
	private TextView tvRevista, tvJornal, tvEstante;
	private LinearLayout lay_linear;
	private LinearLayout layRevista;
	private LinearLayout layJornal;
	private LinearLayout layEstante;
	private LinearLayout layNoticias;
	private RelativeLayout lay_linearEstante;

	/**
	 * List currently backing the grid; replaced by listaConteudoOff and by the shelf reload in
	 * update.
	 */
	private List<Thumb> thumbs;
	private Button btnEstanteON;
	/**
	 * Reset to false by verificarSincronizacao and set to true in check once a server lookup for
	 * unmatched files starts, so check does not call listaConteudoOff itself when the lookup
	 * callback will.
	 */
	private static boolean download;
	/**
	 * Reset to true in onStart; the connectivity receiver skips the first broadcast after
	 * registration, because registering for the sticky CONNECTIVITY_ACTION delivers the current
	 * state at once.
	 */
	private Boolean isFirstTime = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_tab_banca, container, false);

		itensporlinha = SocialUtils.getInt(getActivity(), "THUMBPORLINHAS");

		// The stored action type picks which saved thumbnail list to load: acao_revista uses
		// list_thumbs_revistas, acao_jornais uses list_thumbs_jornais and acao_busca uses
		// list_thumbs_busca; acao_estante is handled after the views exist, and any other value
		// leaves the local list null.
		String tipo = SocialUtils.getListField(getActivity(), "tipo_acao");
		List<Thumb> thumbs = null;

		if (tipo != null && !tipo.isEmpty()) {
			if (tipo.equalsIgnoreCase("acao_revista")) {
				thumbs = MyExtras.initListsThumb(getActivity(), "list_thumbs_revistas");
			} else if (tipo.equalsIgnoreCase("acao_jornais")) {
				thumbs = MyExtras.initListsThumb(getActivity(), "list_thumbs_jornais");
			} else if (tipo.equalsIgnoreCase("acao_busca")){
				thumbs = MyExtras.initListsThumb(getActivity(), "list_thumbs_busca");
			}

		}

		// Must run before lv is used below, since it looks up the grid and the header views.
		iniciarComponentes();

		lv.setClickable(false);
		lv.setFocusable(false);

		// The shelf builds no adapter here; verificarSincronizacao ends either in listaConteudoOff
		// or in the offline-session handler.
		if(tipo != null && tipo.equalsIgnoreCase("acao_estante")){


			verificarSincronizacao();

		}else{

			// The field is replaced only by a non-empty list; otherwise it keeps its previous
			// value (null on a fresh instance), a toast is shown, and the adapter is still built
			// from that value.
			if(thumbs!=null && !thumbs.isEmpty()){

				this.thumbs = thumbs;

			}else{
				Toast.makeText(getActivity(), R.string.sem_conteudo_exibir, Toast.LENGTH_LONG).show();				
			}

			adapterGeral = new GeralThumbAdapter(v.getContext(), this.thumbs, getActivity(), itensporlinha);

			lv.setAdapter(adapterGeral);
		}

		// Pauses image loading both while scrolling and while flinging, so the grid stays
		// responsive.
		lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		// Closes the progress dialog that the navigating callbacks opened before replacing the
		// fragment.
		MyDialogs.hideProgressMessage();

		iniciarListener();

		bundle = savedInstanceState;

		return v;
	}

	/**
	 * Tag for the receiver start/stop logs in onStart and onStop.
	 */
	private static final String LOG_TAG = "DOWNLOAD-REC";
	
	/**
	 * When the shelf is the active section, a connectivity change after the first delivery replays
	 * a tap on the shelf tab. The tap's own tag check then decides whether the shelf is rebuilt.
	 */
	private BroadcastReceiver mReceiverInternet = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(!isFirstTime){
				
				if(FragmentTabletPrincipal.operacao != null && 
						FragmentTabletPrincipal.operacao.equalsIgnoreCase("estante")){				
					
					layEstante.performClick();
				}

			}

			isFirstTime =  false;

		}
	};
	
	/**
	 * Handles the local "fim-download" broadcast. With the shelf active, the offline list is
	 * reloaded. For jornal, revista or a null section, the "thumb" extra is passed to the
	 * adapter's setItensBanco. Because none of those later branches matches "estante", the shelf
	 * case only reloads.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String thumb = intent.getStringExtra("thumb");						

			if(FragmentTabletPrincipal.operacao != null &&
					FragmentTabletPrincipal.operacao.equalsIgnoreCase("estante")){

				listaConteudoOff();								

			}	

			if(FragmentTabletPrincipal.operacao != null &&
					FragmentTabletPrincipal.operacao.equalsIgnoreCase("jornal")){

				adapterGeral.setItensBanco(getActivity(), thumb);

			}else if(FragmentTabletPrincipal.operacao != null && 
					FragmentTabletPrincipal.operacao.equalsIgnoreCase("revista")){

				adapterGeral.setItensBanco(getActivity(),thumb);
			}else if(FragmentTabletPrincipal.operacao == null){

				adapterGeral.setItensBanco(getActivity(), thumb);

			}			

		}
	};
	@Override
	public void onStart() {
		super.onStart();
		Log.w(LOG_TAG, "Titulo: START Receiver");
		isFirstTime = true;
		// Download completion arrives through the app-local broadcast manager, while connectivity
		// is a system broadcast registered on the activity; onStop must unregister each from the
		// same source.
		LocalBroadcastManager.getInstance(v.getContext()).registerReceiver(mReceiver, new IntentFilter("fim-download"));
		getActivity().registerReceiver(mReceiverInternet, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.w(LOG_TAG, "Titulo: STOP Receiver");
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		getActivity().unregisterReceiver(mReceiverInternet);
	}



	/**
	 * Analytics tracker taken from the application on each successful navigation; each one sends a
	 * screen view named from the home-category string plus the section label.
	 */
	private static Tracker mTracker;

	/**
	 * Exibe o conteudo da estante salvo no aparelho.
	 */	
	public void listaConteudoOff() {

		// Loads the shelf in the order MyUtil returns, and the adapter's extra "estante" argument
		// builds it in shelf mode. The spinner is hidden because filters do not apply to the
		// shelf. This method is the end point of every sync path in check, of
		// verificarSincronizacao and of mReceiver.
		thumbs = MyUtil.carregarEstanteOrdernado(getActivity());				
		adapterGeral = new GeralThumbAdapter(v.getContext(), thumbs, getActivity(), itensporlinha, "estante");
		lv.setAdapter(adapterGeral);	

		spinner.setVisibility(View.GONE);

		MyDialogs.hideProgressMessage();

		// Records AVISO_CONTEUDO_ESTANTE as 1 before the offline-shelf notice is displayed.
		SocialUtils.setInt(getActivity(), "AVISO_CONTEUDO_ESTANTE", 1);
		SocialUtils.exibirMensagemEstanteOff(getActivity(), getActivity().getLayoutInflater());

	}

	private void verificarSincronizacao(){

		// An invalid session stops here and is handed to the tablet offline-session handler; no
		// grid is loaded in that case.
		if(!MyUtil.isSessionValid(getActivity())){
			MyUtil.sessionOfflineTablet(getActivity());
			return ;
		}

		// Cleared before every check so a value left over from an earlier sync cannot suppress the
		// direct listaConteudoOff call in check.
		download  = false;

		// The key is per subscriber; for subscriber 42 it reads "DOWNLOAD_MENSAGEM42", which the
		// check dialog's checkbox sets to 1 ("don't ask again") or 0. With 1 the question is
		// skipped and the offline shelf shown; otherwise the dialog appears only when a network is
		// available.
		if(SocialUtils.getInt(getActivity(),
				"DOWNLOAD_MENSAGEM" + LoginTransaction.getInstance().getSubscriber()).intValue() == 1){
			
			listaConteudoOff();

		}else{							

			if(MyUtil.isNetworkAvailable(getActivity())){

				check(getActivity(), this);	

			}else{

				listaConteudoOff();

			}

		}

	}

	// Dialog para sincronizar conteudo
	public void update(final Dialog dialog, final Activity act){
				
		// Adds a dismiss handler to the given dialog. If a network is available, the shelf is
		// active and FragmentTabletConteudosBaixados.changed is true, the handler reloads the
		// shelf from the server and clears the flag on success. In every other case it calls
		// dismiss on the dialog again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface idialog) {

				if(MyUtil.isNetworkAvailable(act)){

					if(FragmentTabletPrincipal.operacao.equalsIgnoreCase("estante") 
							&& FragmentTabletConteudosBaixados.changed){

						MyDialogs.showProgressDialog((TabletBaseActivity) act);

						new ThumbTransaction(act.getString(R.string.URL_RECUPERAR_ESTANTE), (TabletBaseActivity)act,
								"estante", new MyAsynkMethods() {

							public void onPostExecute(String resultado) {

								MyDialogs.hideProgressMessage();
								// On success, the grid is rebuilt from the list_thumbs_estante
								// list, presumably saved by the transaction; the shelf-mode
								// adapter argument is not passed here.
								if(resultado.equalsIgnoreCase("sucesso")) {

									FragmentTabletPrincipal.operacao = "estante";

									thumbs = MyExtras.initListsThumb(act, "list_thumbs_estante");
									adapterGeral = new GeralThumbAdapter(v.getContext(), thumbs, getActivity(), itensporlinha);
									lv.setAdapter(adapterGeral);

									FragmentTabletConteudosBaixados.changed = false;

								} else{

									MyDialogs.hideProgressMessage();
									// A server message containing this text means the shelf is
									// empty. The user is told, and the magazine titles are loaded
									// instead; on success the main fragment is reopened with the
									// section set to revista.
									if(resultado.contains("Não foram encontrad")){
										Toast.makeText((TabletBaseActivity)act, R.string.sem_conteudo_estante, Toast.LENGTH_LONG).show();
										MyDialogs.showProgressDialog((TabletBaseActivity)act);

										//Carrega Conteudo Banca
										new ListsTransactions(act.getString(R.string.URL_LIST_TITULOS_REVISTAS), (TabletBaseActivity) act, "conteudo revista",
												new MyAsynkMethods() {

											public void onPostExecute(String resultado) {

												if(resultado.equalsIgnoreCase("sucesso")) {

													FragmentTabletPrincipal.operacao = "revista";						

													((TabletBaseActivity) act).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true, act.getString(com.jornaleiro.leitor.R.string.app_name));

												} else{

													MyDialogs.hideProgressMessage();
													// Failure toasts show the server's text when there
													// is any, and the generic try-again string when it
													// is empty; the same pattern repeats throughout the
													// file.
													if(!resultado.equalsIgnoreCase("")){
														Toast.makeText((TabletBaseActivity) act, resultado, Toast.LENGTH_LONG).show();
													}else{
														Toast.makeText((TabletBaseActivity) act, R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
													}

												}							

											}

										}).execute((String[])null);
									}else{

										if(!resultado.equalsIgnoreCase("")){
											Toast.makeText((TabletBaseActivity)act, resultado, Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText((TabletBaseActivity)act, R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
										}
									}									
								}

							}

						}).execute((String[])null);			

					}else{

						idialog.dismiss();

					}

				}else{

					idialog.dismiss();

				}
			}

		});
	}

	/*
	 * Método utilizado para montar dialog contendo a funcao checkbox (nao mostrar novamente),
	 * assim como exibir a opção de atualizar ou não o conteudo baixado.
	 * */
	@SuppressLint("InflateParams")
	public static void check(final Activity context, final FragmentTabletTitulos frag) {

		// The view is inflated without a parent because the AlertDialog supplies one, which is why
		// the InflateParams lint warning is suppressed.
		View view = context.getLayoutInflater().inflate(R.layout.dialog_download_mensagem, null);
		final CheckBox checkBox = (CheckBox)view.findViewById(R.id.dialog_download_mensagem_checkbox);

		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle("Atenção!")
		.setView(view)
		.setPositiveButton("Sim",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				if(MyUtil.isNetworkAvailable(context)){

					// Lists the content folder through MyUtil's file filter. Each matching file
					// name becomes both key and value of hashNomes.
					File[] arr = new File(MyUtil.getPath(context)).listFiles(MyUtil.retornaFiltroConteudo());

					if(arr.length > 0){
						HashMap<String, String> hashNomes = new HashMap<String, String>();

						for (File file : arr) {

							// Drops the last four characters, the extension, so "1234.zip" becomes
							// "1234"; this matches the path rebuilt with ".zip" when sizes are
							// read after the server lookup.
							String unico = file.getName().substring(0,file.getName().length() - 4);								
							hashNomes.put(unico, unico);

						}

						DAOConteudo dao = new DAOConteudo(context);
						// Looks up the file names for the current subscriber. Each match whose
						// thumb id is not yet linked to this user is removed from the result and
						// inserted for this user with DISPONIVEL status. hashNomes itself is not
						// reduced in this step.
						HashMap<String, Thumb> hash = dao.list(hashNomes, LoginTransaction.getInstance().getSubscriber().toString());

						if(hash.size() > 0){

							Iterator<String> iterator = hashNomes.values().iterator();
							String arquivo;

							while (iterator.hasNext()) {									

								arquivo = iterator.next();
								if(hash.containsKey(arquivo)){

									if(!dao.isExisteIdUsuario(LoginTransaction.getInstance().getSubscriber(), hash.get(arquivo).getIdThumb().toString())){

										Thumb th = hash.remove(arquivo);
										th.setIdUsuario(Integer.valueOf(LoginTransaction.getInstance().getSubscriber()));
										dao.insert(th, StatusEnum.DISPONIVEL.getValueInteger());

									}


								}

							}										
						}

						if(hashNomes.size() > 0){

							/*Faz uma pesquisa no banco passando o hash produzida a partir
							   dos arquivos zips encontrados na pasta.							 
							 */
							HashMap<String, Thumb> hashLocal = dao.list(hashNomes);

							if(hashLocal.size() > 0){

								// Iterates over a clone because removing entries from hashNomes
								// while iterating its own values would throw
								// ConcurrentModificationException.
								HashMap<String, String> cloneHash = (HashMap<String, String>) hashNomes.clone();

								Iterator<String> iterator = cloneHash.values().iterator();

								while (iterator.hasNext()) {									

									String arquivo = iterator.next();
									if(hashLocal.containsKey(arquivo)){

										hashNomes.remove(arquivo);

									}

								}

							}										

							if(hashNomes.size() > 0){

								download = true;
								// Remaining names are joined with commas, for example {"12","57"}
								// becomes "12,57", in HashMap iteration order, which is
								// unspecified.
								String[] chaveHash = Arrays.copyOf(hashNomes.values().toArray(), hashNomes.values().toArray().length, String[].class);

								StringBuilder builder = new StringBuilder();

								for (int i = 0; i < chaveHash.length; i++) {

									if(i == 0){

										builder.append(chaveHash[i]);

									}else{

										builder.append(",");
										builder.append(chaveHash[i]);

									}

								}

								//Busca Thumbs conforme ids repassados por parametro
								MyDialogs.showProgressDialog(context);
								// Asks the server for thumbs matching those ids. The callback
								// reads the THUMBS_DOWNLOAD list and inserts each thumb for this
								// user with DISPONIVEL status. It then closes the database and
								// shows the shelf.
								new ThumbTransaction(context.getString(R.string.URL_LIST_CONTEUDOS), 
										builder.toString(), context,"downloads", new MyAsynkMethods() {

											public void onPostExecute(String msg) {
												MyDialogs.hideProgressMessage();
												if(msg.equalsIgnoreCase("sucesso")) {

													List<Thumb> thumbs = MyExtras.initListsThumb(context, "THUMBS_DOWNLOAD");								

													DAOConteudo dao = new DAOConteudo(context);								
													if(thumbs != null){
														for (Thumb thumb : thumbs) {

															thumb.setIdUsuario(Integer.valueOf(LoginTransaction.getInstance().getSubscriber()));
															// The stored size is the local zip length in bytes,
															// converted long to String to Integer; a
															// 2,500,000-byte file stores 2500000.
															thumb.setTamanho(Integer.valueOf(Long.valueOf(new File(MyUtil.getPath(context) + thumb.getIdThumb().toString() + ".zip").length()).toString()));
															dao.insert(thumb, StatusEnum.DISPONIVEL.getValueInteger());

														}
													}

													DatabaseManager.getInstance().closeDatabase();													

													frag.listaConteudoOff();													

												} else{

													if(!msg.equalsIgnoreCase("")){
														Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
													}else{
														Toast.makeText(context, R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
													}

												}

											}

								}).execute((String[])null);

							}

						}

						// When no server lookup was started, the shelf is shown now; otherwise the
						// lookup callback shows it after inserting the records.
						if(!download){

							frag.listaConteudoOff();
						}

						// Runs immediately after the synchronous DAO work, before any started
						// lookup returns; that callback closes the database again after its own
						// inserts.
						DatabaseManager.getInstance().closeDatabase();

					}else{

						// An empty content folder needs no syncing, so the shelf is shown straight
						// away.
						frag.listaConteudoOff();

					}

				}else{
					// Answering yes without a network only shows the no-internet message; no grid
					// is loaded on this path.
					MyDialogs.showMessageDialog(context, context.getString(R.string.seminternet), context.getString(R.string.atencao));

				}
			}
		}).setNegativeButton("Não",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// Answering no skips syncing and shows whatever the local shelf already holds.
				frag.listaConteudoOff();

			}
		}).setCancelable(false).create();

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Written as soon as the box changes, whichever button is pressed afterwards; 1
				// makes verificarSincronizacao skip this dialog for the current subscriber.
				SocialUtils.setInt(context, "DOWNLOAD_MENSAGEM" + LoginTransaction.getInstance().getSubscriber().toString(), isChecked?1:0);		
			}
		});		

		dialog.show();

	}

	/**
	 * Método utilizado para dar comportamento a interface gráfica.
	 * Ex: Ao clicar no botao estante, destaca a fonte com a cor branca
	 * */
	private void iniciarListener() {

		// With a network, loads magazine titles. On success it sends a screen view, sets the
		// section to revista, resets the spinner and replaces the main fragment. The progress
		// dialog is left open on that path; failures close it and show a message.
		layRevista.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if(MyUtil.isNetworkAvailable(getActivity())){

					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
					new ListsTransactions(getString(R.string.URL_LIST_TITULOS_REVISTAS), (TabletBaseActivity) getActivity(), "conteudo revista",
							new MyAsynkMethods() {

						public void onPostExecute(String resultado) {
							// The fragment may be detached while the request runs; returning early
							// avoids using a null activity in the code below.
							if (getActivity() == null) return;

							if(resultado.equalsIgnoreCase("sucesso")) {

								mTracker = ((AplicacaoNuvem) getActivity().getApplication()).getDefaultTracker();		
								mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_revista));
								mTracker.send(new HitBuilders.ScreenViewBuilder().build());

								FragmentTabletPrincipal.operacao = "revista";							
								spinner.setSelection(0);
								((TabletBaseActivity) getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true, getString(com.jornaleiro.leitor.R.string.app_name));

							} else{

								MyDialogs.hideProgressMessage();

								if(resultado.contains("Não foram encontrad")){
									Toast.makeText((TabletBaseActivity)getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText((TabletBaseActivity)getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
								}	
								spinner.setSelection(0);
							}

						}

					}).execute((String[])null);

				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}

			}

		});

		// Newspapers need two chained requests: titles first, then regions. The second succeeds
		// only when the conteudo_revistas list can be read, and only then is the section set to
		// jornal and the fragment replaced.
		layJornal.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if(MyUtil.isNetworkAvailable(getActivity())){

					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

					//Carrega Conteudo Banca
					new ListsTransactions(getString(R.string.URL_LIST_TITULOS_JORNAIS), (TabletBaseActivity) getActivity(), "conteudo revista",
							new MyAsynkMethods() {

						public void onPostExecute(String resultado) {
							if (getActivity() == null) return;

							if(resultado.equalsIgnoreCase("sucesso")) {

								new ListsTransactions(getString(R.string.URL_REGIOES_JORNAIS), (TabletBaseActivity) getActivity(), "jornal",
										new MyAsynkMethods() {

									public void onPostExecute(String resultado) {
										if (getActivity() == null) return;

										//Carrega Conteudo Banca
										if(MyExtras.initListsConteudo(getActivity(), "conteudo_revistas")!=null){

											mTracker = ((AplicacaoNuvem) getActivity().getApplication()).getDefaultTracker();		
											mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_jornal));
											mTracker.send(new HitBuilders.ScreenViewBuilder().build());

											FragmentTabletPrincipal.operacao = "jornal";								
											((TabletBaseActivity) getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true, getString(com.jornaleiro.leitor.R.string.app_name));

										}else{

											MyDialogs.hideProgressMessage();
											Toast.makeText((TabletBaseActivity)getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();

										}

									}

								}).execute((String[])null);

							} else{

								MyDialogs.hideProgressMessage();

								if(resultado.contains("Não foram encontrad")){
									Toast.makeText((TabletBaseActivity)getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText((TabletBaseActivity)getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
								}									

							}	
							// Resets the spinner after either outcome of the first request,
							// whereas the magazine tab resets it inside each branch.
							spinner.setSelection(0);

						}

					}).execute((String[])null);

				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}

			}

		});

		layEstante.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Proceeds when the shelf image has no tag or a tag other than the hover drawable
				// id. It then marks the shelf active, restyles the header and runs the sync
				// decision, whose end points close the progress dialog.
				if(imgEstante.getTag() == null
						|| ((Integer)imgEstante.getTag()).intValue() != R.drawable.minha_estante_hover){

					FragmentTabletPrincipal.operacao = "estante";
					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

					montarSelecaoEstante();
					verificarSincronizacao();
				}
			}

		});


		// Loads editorials. "sucesso" opens the editorials fragment with the section set to
		// noticias. "false" fetches agency preferences and opens the first-access configuration
		// dialog. Any other result is shown as a toast.
		layNoticias.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if(MyUtil.isNetworkAvailable(getActivity())){

					MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
					new ListEditoriaisTransaction(getString(R.string.URL_LISTA_EDITORIAIS), (TabletBaseActivity) getActivity(),
							new MyAsynkMethods() {

						public void onPostExecute(String resultado) {

							if(resultado.equalsIgnoreCase("sucesso")) {

								mTracker = ((AplicacaoNuvem) getActivity().getApplication()).getDefaultTracker();		
								mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_noticia));
								mTracker.send(new HitBuilders.ScreenViewBuilder().build());

								FragmentTabletPrincipal.operacao = "noticias";
								((TabletBaseActivity)getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_EDITORIAIS, true, getActivity().getString(com.jornaleiro.leitor.R.string.app_name));

							} else if(resultado.equalsIgnoreCase("false")) {

								// Progress is shown again for the preferences request; its
								// callback is the one that hides it.
								MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

								new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), (TabletBaseActivity) getActivity(),
										new MyAsynkMethods() {

									public void onPostExecute(String resultado) {

										MyDialogs.hideProgressMessage();
										if(resultado.equalsIgnoreCase("sucesso")) {

											Toast.makeText((TabletBaseActivity)getActivity(), R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
											FragmentDialogConfig.showDialog(getActivity());

										} else{

											Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();

										}		

									}

								}).execute(getString(R.string.URL_LISTAR_PREFS));

							} else{

								MyDialogs.hideProgressMessage();
								Toast.makeText((TabletBaseActivity) getActivity(), resultado, Toast.LENGTH_LONG).show();

							}	

						}

					}).execute((String[])null);

				}else{
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}

			}

		});

		// Position 0 is the placeholder that iniciarComponentes adds, so it is ignored. This also
		// makes each setSelection(0) in the callbacks a harmless reset. The spinner tag set in
		// iniciarComponentes tells whether the item is a Categoria or a Jornal.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, final View v, int pos, long id) {

				if(pos > 0){

					if(spinner.getTag().equals("categoria")){

						if(MyUtil.isNetworkAvailable(getActivity())){

							final Categoria cat = (Categoria) spinner.getSelectedItem();

							MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
							// The category id is appended to the titles URL, so category 7
							// requests the base URL followed by "7"; the category description
							// becomes the new fragment's title.
							new ListsTransactions(getString(R.string.URL_LIST_TITULOS_REVISTAS) + cat.getIdRevista(), (TabletBaseActivity) getActivity(), "conteudo revista",
									new MyAsynkMethods() {

								public void onPostExecute(String resultado) {
									if (getActivity() == null) return;

									if(resultado.equalsIgnoreCase("sucesso")) {

										FragmentTabletPrincipal.operacao = "revista";
										spinner.setSelection(0);
										((TabletBaseActivity) getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true, cat.getDescricao());

									} else{

										MyDialogs.hideProgressMessage();

										spinner.setSelection(0);
										if(resultado.contains("Não foram encontrad")){
											Toast.makeText((TabletBaseActivity) getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText((TabletBaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
										}

									}	

								}


							}).execute((String[])null);


						}else{
							MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
						}

					}else if(spinner.getTag().equals("jornal")){

						if(MyUtil.isNetworkAvailable(getActivity())){

							final Jornal jor = (Jornal) spinner.getSelectedItem();

							MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
							// Same pattern for newspapers: the newspaper id is appended to the
							// titles URL. Regions are then fetched, and the newspaper's
							// description is used as the title.
							new ListsTransactions(getString(R.string.URL_LIST_TITULOS_JORNAIS) + jor.getIdJornal(), (TabletBaseActivity) getActivity(), "conteudo revista",
									new MyAsynkMethods() {

								public void onPostExecute(String resultado) {
									if (getActivity() == null) return;

									if(resultado.equalsIgnoreCase("sucesso")) {

										new ListsTransactions(getString(R.string.URL_REGIOES_JORNAIS), (TabletBaseActivity) getActivity(), "jornal",
												new MyAsynkMethods() {

											public void onPostExecute(String resultado) {
												if (getActivity() == null) return;

												spinner.setSelection(0);

												//Carrega Conteudo Banca
												if(MyExtras.initListsConteudo(getActivity(), "conteudo_revistas")!=null){

													FragmentTabletPrincipal.operacao = "jornal";
													((TabletBaseActivity) getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true, jor.getDescricao());									

												}else{

													MyDialogs.hideProgressMessage();
													Toast.makeText((TabletBaseActivity)getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();								

												}

											}

										}).execute((String[])null);  

									} else{

										MyDialogs.hideProgressMessage();
										spinner.setSelection(0);

										if(resultado.contains("Não foram encontrad")){
											Toast.makeText((TabletBaseActivity) getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText((TabletBaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
										}

									}	

								}

							}).execute((String[])null);


						}else{
							MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
						}

					}

				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	/**
	 * Método utilizado na inicialização de componentes.
	 * Ele carrega os elementos da tela para dar vida a classe
	 * */
	private void iniciarComponentes() {

		layRevista = (LinearLayout) v.findViewById(R.id.tbmainlayrevista);
		layJornal = (LinearLayout) v.findViewById(R.id.tbmainlayjornais);
		layEstante = (LinearLayout) v.findViewById(R.id.tbmainlayestante);
		layNoticias =  (LinearLayout) v.findViewById(R.id.tbmainlaynoticias);

		imgRevista = (ImageView) v.findViewById(R.id.tbmainrevista);
		imgJornal = (ImageView) v.findViewById(R.id.tbmainjornal);
		imgEstante = (ImageView) v.findViewById(R.id.tbmainminhaestante);

		tvRevista = (TextView) v.findViewById(R.id.tbmaintvrevista);
		tvJornal = (TextView) v.findViewById(R.id.tbmaintvjornal);
		tvEstante = (TextView) v.findViewById(R.id.tbmaintvestante);

		lv = (GridView) v.findViewById(R.id.tabthumblistathumbs);
		// Tags the grid with "revista" whatever section is being built.
		lv.setTag("revista");
		spinner = (Spinner) v.findViewById(R.id.tabmainspinner);		
		btnEstanteON = (Button) v.findViewById(R.id.tabmainbtn_EstanteON);
		lay_linear = (LinearLayout) v.findViewById(R.id.tabmainlay_linear);
		lay_linearEstante = (RelativeLayout) v.findViewById(R.id.tabmainlay_linearEstante);

		// The active section picks the header and spinner: estante builds the shelf header, jornal
		// a newspaper spinner, and anything else, including null, a magazine-category spinner.
		if(FragmentTabletPrincipal.operacao != null && 
				FragmentTabletPrincipal.operacao.equalsIgnoreCase("estante")){

			montarSelecaoEstante();

		}else if(FragmentTabletPrincipal.operacao != null &&
				FragmentTabletPrincipal.operacao.equalsIgnoreCase("jornal")){

			montarSelecaoJornal();

			// When no stored newspaper list exists, a background fetch is started, but its
			// callback is empty, so this spinner keeps only the placeholder.
			List<Jornal> jornais = MyExtras.initListsCategoriasJornais(getActivity());
			if(jornais==null){
				buscarRegioes();
			}

			List<Jornal> itens = new ArrayList<Jornal>();			
			// Placeholder with id 0 at index 0, the position the item listener ignores.
			itens.add(new Jornal(Integer.valueOf(0), getResources().getString(R.string.combo_jornais)));
			if(jornais != null){
				itens.addAll(jornais);
			}			

			ArrayAdapter<Jornal> dataAdapter = new ArrayAdapter<Jornal>(getActivity(), R.layout.textviewspinner, itens);
			dataAdapter.setDropDownViewResource(R.layout.textviewspinnerdrop);
			spinner.setAdapter(dataAdapter);
			spinner.setTag("jornal");

		} else {

			montarSelecaoRevista();

			List<Categoria> categorias = MyExtras.initListsCategoriasRevistas(getActivity());
			if(categorias==null){
				buscarCategorias();
			}

			List<Categoria> itens = new ArrayList<Categoria>();			
			// Magazine placeholder; like the newspaper one it sits at index 0, so selecting it
			// triggers no request.
			itens.add(new Categoria(Integer.valueOf(0), "Categorias"));
			if(categorias != null){
				itens.addAll(categorias);
			}			

			ArrayAdapter<Categoria> dataAdapter = new ArrayAdapter<Categoria>(getActivity(), R.layout.textviewspinner, itens);
			dataAdapter.setDropDownViewResource(R.layout.textviewspinnerdrop);
			spinner.setAdapter(dataAdapter);
			spinner.setTag("categoria");
			spinner.setSelection(0);

		}

	}

	/**
	 * Método utilizado troca o conteudo do linear layout para montar
	 * dinamicamente o botao Minha Estante
	 * */
	private void montarSelecaoEstante() {

		// Highlights the shelf tab and resets the other two tabs to white backgrounds and blue
		// text. It also hides the spinner, the shelf button and the filter row, and shows the
		// shelf layout.
		tvRevista.setTextColor(getResources().getColor(R.color.azul));
		tvJornal.setTextColor(getResources().getColor(R.color.azul));
		tvEstante.setTextColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));

		layEstante.setBackgroundColor(getResources().getColor(R.color.azul));
		layRevista.setBackgroundColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));
		layJornal.setBackgroundColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));		

		imgRevista.setBackgroundResource(R.drawable.revistas);
		imgJornal.setBackgroundResource(R.drawable.jornais);
		imgEstante.setBackgroundResource(R.drawable.meu_acervo_hover);		

		spinner.setVisibility(View.GONE);
		btnEstanteON.setVisibility(View.INVISIBLE);
		lay_linear.setVisibility(View.GONE);
		lay_linearEstante.setVisibility(View.VISIBLE);

	}

	private void montarSelecaoJornal() {

		// Highlights the newspaper tab. It only sets its own background and changes no visibility;
		// it is called only from iniciarComponentes on a freshly inflated view, so the other tabs
		// keep their layout defaults.
		tvRevista.setTextColor(getResources().getColor(R.color.azul));
		tvJornal.setTextColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));
		tvEstante.setTextColor(getResources().getColor(R.color.azul));

		layJornal.setBackgroundColor(getResources().getColor(R.color.azul));		

		imgRevista.setBackgroundResource(R.drawable.revistas);
		imgJornal.setBackgroundResource(R.drawable.jornais_hover);
		imgEstante.setBackgroundResource(R.drawable.meu_acervo);

	}

	private void montarSelecaoRevista() {

		// Highlights the magazine tab the same way as montarSelecaoJornal, and is likewise called
		// only on a freshly inflated view.
		tvRevista.setTextColor(getResources().getColor(com.jornaleiro.leitor.R.color.branco));
		tvJornal.setTextColor(getResources().getColor(R.color.azul));
		tvEstante.setTextColor(getResources().getColor(R.color.azul));

		layRevista.setBackgroundColor(getResources().getColor(R.color.azul));		

		imgRevista.setBackgroundResource(R.drawable.revistas_hover);
		imgJornal.setBackgroundResource(R.drawable.jornais);
		imgEstante.setBackgroundResource(R.drawable.meu_acervo);

	}

	private void buscarCategorias() {

		if(MyUtil.isNetworkAvailable(getActivity())){

			// Requests magazine categories under the "revista" tag; the empty callback leaves the
			// spinner already built with only its placeholder.
			new ListsTransactions(getString(R.string.URL_CATEGORIAS_REVISTAS), (TabletBaseActivity) getActivity(), "revista",
					new MyAsynkMethods() {

				public void onPostExecute(String resultado) {}

			}).execute((String[])null);

		}else{
			MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
		}

	}

	private void buscarRegioes() {

		if(MyUtil.isNetworkAvailable(getActivity())){

			// Requests newspaper regions under the "jornal" tag; as with categories, the callback
			// does nothing, so the current spinner is not refreshed.
			new ListsTransactions(getString(R.string.URL_REGIOES_JORNAIS), (TabletBaseActivity) getActivity(), "jornal",
					new MyAsynkMethods() {

				public void onPostExecute(String resultado) {}

			}).execute((String[])null);

		}else{
			MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
		}

	}

}
