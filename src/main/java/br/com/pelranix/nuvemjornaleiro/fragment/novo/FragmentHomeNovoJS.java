/*
 * Home screen that switches one two-column RecyclerView grid among four sections: magazines,
 * newspapers, news editorials and an offline shelf. Four buttons route through change, which reads
 * the cached list from MyExtras and refetches it through the transaction classes when it is
 * missing or stale. It then swaps adapter and layout manager, hides the tapped button, recolours
 * the action bar and swipe, binds that section's refresh listener and stores the section with
 * SocialUtils.setUltimaTela. onViewCreated reads that stored section to reopen it, and a
 * "fim-download" local broadcast updates the grid while the fragment is started. check runs a
 * dialog that matches content files on disk against the database and the server to fill the user's
 * shelf.
 */
package br.com.pelranix.nuvemjornaleiro.fragment.novo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.adapter.novo.AdapterListaConteudo;
import br.com.pelranix.nuvemjornaleiro.adapter.novo.AdapterListaConteudoAgencias;
import br.com.pelranix.nuvemjornaleiro.adapter.novo.AdapterListaConteudoJornais;
import br.com.pelranix.nuvemjornaleiro.adapter.novo.AdapterListaConteudoRevistas;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Editorial;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.Expiration;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FragmentHomeNovoJS extends Fragment {
    /**
     * Replaced by a new instance each time the grid is rebuilt. The shelf paths build it without a
     * span lookup, so every shelf item takes one of the two columns, while the other sections give
     * position 0 both columns.
     */
    private GridLayoutManager layoutManager;
    private RecyclerView listView;
   	/**
   	 * Found through the activity in initComponents. The button of the visible section is set GONE,
   	 * and showButtons makes all four visible again before the next switch.
   	 */
   	private Button btnRevistas, btnJornais, btnEstante, btnNoticias;
   	private SwipeRefreshLayout swipe;
	/**
	 * Static, so the value is shared by every instance of this fragment. check clears it on each
	 * acceptance and sets it to true once it sends a content request; the callback of that request
	 * then shows the shelf message.
	 */
	private static boolean download = false;

	/**
	 * Adapters are kept in fields so that the broadcast receiver can hand a finished item to the
	 * magazine or newspaper adapter that is currently bound.
	 */
	private AdapterListaConteudo adapterEstanteOFF;
	private AdapterListaConteudoRevistas adapterRevistas;
	private AdapterListaConteudoJornais adapterJornais;
	private AdapterListaConteudoAgencias adapterNoticias;

	/**
	 * Each list is reloaded from the MyExtras cache or the database right before its adapter is
	 * rebuilt, so these hold only the latest load.
	 */
	private List<Thumb> listEstanteOFF;
	private List<Revista> listRevistas;
	private List<Revista> listJornais;
	private List<Editorial> listNoticias;
	
	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with the unregister in onStop, so download broadcasts only reach
		// the receiver between onStart and onStop. The filter matches only the "fim-download"
		// action.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mReceiver, new IntentFilter("fim-download"));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Must use the same receiver instance that onStart registered, which is why mReceiver is a
		// field rather than created per call.
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mReceiver);
	}
	
	/**
	 * Branches on the section last stored by setUltimaTela. For the shelf it reloads
	 * listEstanteOFF and builds a new adapter and grid. For magazines or newspapers it passes the
	 * intent's "thumb" extra to the existing adapter's setItensBanco. For news no branch matches
	 * and nothing changes.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  String extra = intent.getStringExtra("thumb");
			  
			  if(SocialUtils.getUltimaTela(getActivity()).equalsIgnoreCase("acao_estante")) {
				  getConteudoEstante();
				  // The adapter also gets the title list stored under "titulos_acao", which
				  // listEstante sets to "titulos_acao_estante".
				  adapterEstanteOFF = new AdapterListaConteudo(getActivity(), listEstanteOFF, SocialUtils.getListField(getActivity(), "titulos_acao"));
				  layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
				  layoutManager.setSmoothScrollbarEnabled(true);
				  listView.setLayoutManager(layoutManager);
				  listView.setAdapter(adapterEstanteOFF);
				  adapterEstanteOFF.notifyDataSetChanged();
			  } else if(SocialUtils.getUltimaTela(getActivity()).equalsIgnoreCase("acao_revista")) {
				  adapterRevistas.setItensBanco(getActivity(), extra);
			  } else if(SocialUtils.getUltimaTela(getActivity()).equalsIgnoreCase("acao_jornais")) {
				  adapterJornais.setItensBanco(getActivity(), extra);
			  }
		  }
	};

	/**
	 * Downloads the editorial list. The result string picks the outcome: "sucesso" rebuilds the
	 * grid from the cache, a not-found message shows a fixed text, "false" starts the preferences
	 * request, any other text is shown as-is, and an empty string gets a retry message.
	 */
	public SwipeRefreshLayout.OnRefreshListener refreshNoticia = new SwipeRefreshLayout.OnRefreshListener() {
		public void onRefresh() {
			// The swipe spinner stops at once; the progress dialog from MyDialogs marks the
			// running request instead and is hidden in the callback.
			swipe.setRefreshing(false);
			if(MyUtil.isNetworkAvailable(getActivity())) {
				MyDialogs.showProgressDialog((BaseActivity) getActivity());
				String url = getString(R.string.URL_LISTA_EDITORIAIS);
				new ListEditoriaisTransaction(url, (BaseActivity) getActivity(),
						new MyAsynkMethods() {
					@Override
					public void onPostExecute(String result) {
						MyDialogs.hideProgressMessage();
						if(result.equalsIgnoreCase("sucesso")) {
							// On success the data is re-read from the MyExtras cache rather than
							// from the result string, which carries only the status word.
							listNoticias = MyExtras.initListsEditorial(getActivity());
							// A null or empty list leaves the current grid untouched.
							if(listNoticias != null && !listNoticias.isEmpty()) {
								adapterNoticias = new AdapterListaConteudoAgencias(getActivity(), listNoticias);
								layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
								layoutManager.setSmoothScrollbarEnabled(true);
								listView.setLayoutManager(layoutManager);
								// Position 0 spans both columns and every later item spans one, so
								// the first editorial shows as a wide header above pairs of cards.
								layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
								    @Override
								    public int getSpanSize(int position) {
								        switch(position) {
								            case 0:
								                return 2;
								            default:
								                return 1;
								        }
								    }
								});
								listView.setAdapter(adapterNoticias);
								adapterNoticias.notifyDataSetChanged();
							}
						}
						else if(result.contains("Não foram encontrad")) {
							Toast.makeText((BaseActivity) getActivity(), R.string.nao_ha_editoriais, Toast.LENGTH_LONG).show();
						} else if(result.equalsIgnoreCase("false")) {
							MyDialogs.showProgressDialog((BaseActivity) getActivity());
							new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), (BaseActivity) getActivity(), 
									new MyAsynkMethods() {
								@Override
								public void onPostExecute(String result) {
									MyDialogs.hideProgressMessage();
									if(result.equalsIgnoreCase("sucesso")) {
										Toast.makeText((BaseActivity) getActivity(), R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
										((BaseActivity) getActivity()).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_CONFIGURACOES_AGENCIAS, false, "Config. Notícias");
									} else {
										Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
									}
								}
							}).execute(getString(R.string.URL_LISTAR_PREFS));						
						} else if(!result.equalsIgnoreCase("")){
							Toast.makeText((BaseActivity) getActivity(),
									result, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText((BaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes, 
									Toast.LENGTH_LONG).show();
						}
					}
				}).execute((String[]) null);
			} else {
				MyDialogs.showMessageDialog(getActivity(),
						getString(R.string.seminternet), getString(R.string.atencao));
			}
		}
	};
	
	/**
	 * Runs two requests in sequence: newspaper titles, then newspaper regions started from the
	 * first callback. The first callback does not inspect its own result, so only the second
	 * result decides what is shown, and the progress dialog stays up until the second one
	 * finishes.
	 */
	public SwipeRefreshLayout.OnRefreshListener refreshJornal = new SwipeRefreshLayout.OnRefreshListener() {
		public void onRefresh() {
			swipe.setRefreshing(false);
			if(MyUtil.isNetworkAvailable(getActivity())) {
				MyDialogs.showProgressDialog((BaseActivity) getActivity());
				String url = getString(R.string.URL_LIST_TITULOS_JORNAIS);
				new ListsTransactions(url, (BaseActivity) getActivity(), "conteudo jornal", new MyAsynkMethods() {
					public void onPostExecute(String result) {
						String urlJornal = getString(R.string.URL_REGIOES_JORNAIS);
						new ListsTransactions(urlJornal, getActivity(), "jornal", new MyAsynkMethods() {
							public void onPostExecute(String result) {
								MyDialogs.hideProgressMessage();
								if(result.equalsIgnoreCase("sucesso")) {
									// Unlike the news path, only null is rejected here; an empty
									// cached list still gets a fresh adapter and an empty grid.
									listJornais = MyExtras.initListsConteudo(getActivity(), "conteudo_jornais");
									if(listJornais != null) {
										adapterJornais = new AdapterListaConteudoJornais(getActivity(), listJornais);
										layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
										layoutManager.setSmoothScrollbarEnabled(true);
										listView.setLayoutManager(layoutManager);
										layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
										    @Override
										    public int getSpanSize(int position) {
										        switch(position) {
										            case 0:
										                return 2;
										            default:
										                return 1;
										        }
										    }
										});
										listView.setAdapter(adapterJornais);
										adapterJornais.notifyDataSetChanged();
									}
								} else if(!result.equalsIgnoreCase("")){
									Toast.makeText((BaseActivity) getActivity(),
											result, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText((BaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes, 
											Toast.LENGTH_LONG).show();
								}
							}
						}).execute((String[]) null);
					}
				}).execute((String[]) null);
			} else {
				MyDialogs.showMessageDialog(getActivity(),
						getString(R.string.seminternet), getString(R.string.atencao));
			}
		}
	};

	/**
	 * Pulling down on the shelf reopens the import dialog of check instead of fetching a list.
	 */
	public SwipeRefreshLayout.OnRefreshListener refreshEstanteOff = new SwipeRefreshLayout.OnRefreshListener() {
		public void onRefresh() {
			swipe.setRefreshing(false);
			check(getActivity());
		}
	};

	/**
	 * Same two-step flow as refreshJornal: magazine titles first, then magazine categories. Only
	 * the second result drives the grid or the toast.
	 */
	public SwipeRefreshLayout.OnRefreshListener refreshRevista = new SwipeRefreshLayout.OnRefreshListener() {
		public void onRefresh() {
			swipe.setRefreshing(false);
			if (MyUtil.isNetworkAvailable(getActivity())) {
				MyDialogs.showProgressDialog((BaseActivity) getActivity());
				String url = getString(R.string.URL_LIST_TITULOS_REVISTAS);
				new ListsTransactions(url, (BaseActivity) getActivity(), "conteudo revista", new MyAsynkMethods() {
					public void onPostExecute(String result) {
						String urlRevista = getString(R.string.URL_CATEGORIAS_REVISTAS);
						new ListsTransactions(urlRevista, getActivity(), "revista", new MyAsynkMethods() {
							public void onPostExecute(String result) {
								MyDialogs.hideProgressMessage();
								if (result.equalsIgnoreCase("sucesso")) {
									listRevistas = MyExtras.initListsConteudo(getActivity(), "conteudo_revistas");
									if (listRevistas != null) {
										adapterRevistas = new AdapterListaConteudoRevistas(getActivity(),
												listRevistas);
										layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
										layoutManager.setSmoothScrollbarEnabled(true);
										listView.setLayoutManager(layoutManager);
										layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
										    @Override
										    public int getSpanSize(int position) {
										        switch(position) {
										            case 0:
										                return 2;
										            default:
										                return 1;
										        }
										    }
										});
										listView.setAdapter(adapterRevistas);
										adapterRevistas.notifyDataSetChanged();
									}
								} else if(!result.equalsIgnoreCase("")){
									Toast.makeText((BaseActivity) getActivity(),
											result, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText((BaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes, 
											Toast.LENGTH_LONG).show();
								}
							}
						}).execute((String[]) null);
					}
				}).execute((String[]) null);
			} else {
				MyDialogs.showMessageDialog(getActivity(),
						getString(R.string.seminternet), getString(R.string.atencao));
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_conteudo_novo_js, container, false);
	}
	
	/**
	 * Loads the shelf items and closes the database handle used by the load. It then sorts
	 * ascending by download status and reverses, so the highest status comes first. For example,
	 * statuses 1, 3, 2 sort to 1, 2, 3 and reverse to 3, 2, 1.
	 */
	public void getConteudoEstante() {
		List<Thumb> _listEstanteOff = MyUtil.carregarConteudoEstante(getActivity());
		DatabaseManager.getInstance().closeDatabase();
		Collections.sort(_listEstanteOff, new Comparator<Thumb>() {
			public int compare(Thumb o1, Thumb o2) {
				return o1.getStatusDownload().compareTo(o2.getStatusDownload());
			}
		});
		Collections.reverse(_listEstanteOff);

		// Offline, only content already available on the device is kept
		if(!MyUtil.isNetworkAvailable(getActivity())) {
			for (Iterator<Thumb> iterator = _listEstanteOff.iterator(); iterator.hasNext(); ) {
				Thumb thumb = iterator.next();
				// Removing through the iterator avoids the ConcurrentModificationException that
				// removing inside a for-each would throw. Items with a null status are dropped
				// along with any other status that is not DISPONIVEL_OFFLINE.
				if(!(thumb.getStatusDownload() != null && thumb.getStatusDownload().equals(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger())))
					iterator.remove();
			}
		}
		
		// The field is assigned only after filtering, so readers of listEstanteOFF never see the
		// unfiltered list.
		listEstanteOFF = _listEstanteOff;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Must run first, because every later line uses the swipe, the buttons or the grid that it
		// looks up.
		initComponents(getActivity());
		BaseActivity activity = (BaseActivity) getActivity();
		// Magazines are the default title and colour; the section restored below overwrites them
		// when its branch runs.
		BaseActivity.titulo = getActivity().getString(R.string.revista);
		activity.alterarTitulo(getActivity().getString(R.string.revista));
		activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#448CCB")));

		swipe.setColorSchemeColors(getResources().getColor(R.color.revistas_));
		
		// Wiring all four buttons before the performClick calls below is required, since those
		// clicks dispatch through these listeners.
		action(btnEstante);
		action(btnJornais);
		action(btnNoticias);
		action(btnRevistas);
		
		// This manager is used only when nothing below replaces the layoutManager field, for
		// example when the device is offline and the session is invalid.
		layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
		layoutManager.setSmoothScrollbarEnabled(true);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
		    @Override
		    public int getSpanSize(int position) {
		        switch(position) {
		            case 0:
		                return 2;
		            default:
		                return 1;
		        }
		    }
		});
		
		// Without network only the shelf can open, and only with a valid session; otherwise
		// sessionOffline takes over.
		if (!MyUtil.isNetworkAvailable(getActivity())) {
			if (MyUtil.isSessionValid(getActivity())) {
				btnEstante.performClick();
			} else {
				MyUtil.sessionOffline(getActivity());
			}
		} else {
			// Reopens the stored section. A non-empty cache is rendered through the button click,
			// while an empty or missing cache starts a network refresh instead.
			if(SocialUtils.getUltimaTela(getActivity()).equalsIgnoreCase("acao_revista")) {
				listRevistas = MyExtras.initListsConteudo(getActivity(), "conteudo_revistas");
				if(listRevistas != null && !listRevistas.isEmpty()) {
					btnRevistas.performClick();
				} else {
					refreshRevista.onRefresh();
				}
				// Set here as well because the refresh branch does not pass through change, which
				// is what normally binds the listener.
				swipe.setOnRefreshListener(refreshRevista);
				listView.setAdapter(adapterRevistas);
			} else if(SocialUtils.getUltimaTela(getActivity()).equalsIgnoreCase("acao_jornais")) {
				listJornais = MyExtras.initListsConteudo(getActivity(), "conteudo_jornais");
				if(listJornais != null && !listJornais.isEmpty()) {
					btnJornais.performClick();
				} else {
					refreshJornal.onRefresh();
				}
				swipe.setOnRefreshListener(refreshJornal);
				listView.setAdapter(adapterJornais);
			} else if(SocialUtils.getUltimaTela(getActivity()).equalsIgnoreCase("acao_noticia")) {
				listNoticias = MyExtras.initListsEditorial(getActivity());
				if(listNoticias != null && !listNoticias.isEmpty()) {
					btnNoticias.performClick();
				} else {
					refreshNoticia.onRefresh();
				}
				swipe.setOnRefreshListener(refreshNoticia);
				listView.setAdapter(adapterNoticias);
			} else if(SocialUtils.getUltimaTela(getActivity()).equalsIgnoreCase("acao_estante")) {
				btnEstante.performClick();
			}
		}
			
		// Reads the field, so a manager already rebuilt by a synchronous click above is set again
		// rather than the one built at the top of this method.
		listView.setLayoutManager(layoutManager);
	}
	
	/**
	 * Looks the views up through the activity rather than the fragment's own view, so these ids
	 * must be reachable from the activity's hierarchy when this runs.
	 */
	private void initComponents(Activity activity) {
		btnRevistas = (Button) activity.findViewById(R.id.btn_home_revista__menu_conteudo_fragment);
		btnJornais  = (Button) activity.findViewById(R.id.btn_home_jornais__menu_conteudo_fragment);
		btnNoticias = (Button) activity.findViewById(R.id.btn_home_noticias__menu_conteudo_fragment);
		btnEstante  = (Button) activity.findViewById(R.id.btn_home_estante__menu_conteudo_fragment);
		swipe 		= (SwipeRefreshLayout) activity.findViewById(R.id.swipe_fragment_conteudo_novo_js);
		listView = (RecyclerView) activity.findViewById(R.id.rv_fragment_conteudo_novo_js);
	}
	
	/**
	 * The button is final so the anonymous listener can pass it to change, which tells the
	 * sections apart by its id.
	 */
	private void action(final Button b) {
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				change(b);
			}
		});
	}
	
	/**
	 * Restores all four buttons, undoing the GONE that the previous section applied to its own
	 * button.
	 */
	private void showButtons() {
		btnRevistas.setVisibility(View.VISIBLE);
		btnJornais.setVisibility(View.VISIBLE);
		btnNoticias.setVisibility(View.VISIBLE);
		btnEstante.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the shelf. If the per-subscriber DOWNLOAD_MENSAGEM value is 0, it offers the import
	 * dialog from check; otherwise it shows the shelf message directly. It then builds the grid,
	 * recolours the bars and binds the shelf refresh.
	 */
	private void listEstante() {
		showButtons();

		SocialUtils.saveListField(getActivity(), "titulos_acao", "titulos_acao_estante");
		// Marks with 1 that the shelf has been opened, under a key shared across subscribers.
		SocialUtils.setInt(getActivity(), "AVISO_CONTEUDO_ESTANTE", 1);
		
		// The key is "DOWNLOAD_MENSAGEM" followed by the subscriber, the same key the dialog's
		// checkbox writes. Ticking it for one subscriber therefore skips the dialog only for that
		// subscriber.
		if (SocialUtils.getInt(getActivity(), "DOWNLOAD_MENSAGEM" + LoginTransaction
					.getInstance().getSubscriber()) == 0) {
			check(getActivity());
		} else {
			SocialUtils.exibirMensagemEstanteOff(getActivity(),
					LayoutInflater.from(getActivity()));
		}
		
		// check only shows a dialog and returns, so this load reflects the database before any
		// import. The import callback rebuilds the grid itself when rows are added.
		getConteudoEstante();
		
		if(listEstanteOFF != null) {
			adapterEstanteOFF = new AdapterListaConteudo(getActivity(), listEstanteOFF, SocialUtils.getListField(getActivity(), "titulos_acao"));
			// No span lookup is set, so every shelf item takes one column of two, including
			// position 0.
			layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
			layoutManager.setSmoothScrollbarEnabled(true);
			listView.setLayoutManager(layoutManager);
			listView.setAdapter(adapterEstanteOFF);
			adapterEstanteOFF.notifyDataSetChanged();
		}
		
		btnEstante.setVisibility(View.GONE);
		BaseActivity activity = (BaseActivity) getActivity();
		BaseActivity.titulo = btnEstante.getText().toString();
		activity.alterarTitulo(btnEstante.getText().toString());
		activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88276C")));
		
		swipe.setColorSchemeColors(getResources().getColor(R.color.estante_));
		swipe.setOnRefreshListener(refreshEstanteOff);

		// Stored last; onViewCreated and the broadcast receiver read this value to choose the
		// shelf branch.
		SocialUtils.setUltimaTela(getActivity(), "acao_estante");
	}
	
	/**
	 * Clears the refresh listener first. Each completed branch binds its own again, so on the
	 * offline path without a valid session the swipe is left with no listener.
	 */
	private void change(final Button b) {
		swipe.setOnRefreshListener(null);
		
		BaseActivity activity = (BaseActivity) getActivity();
		int id = b.getId();

		// Online, any section can open. Offline, only the shelf opens, and only with a valid
		// session.
		if (MyUtil.isNetworkAvailable(getActivity())) {
			showButtons();

			if (id == btnEstante.getId()) {
				listEstante();
			} else if (id == btnRevistas.getId()) {
				listRevistas = MyExtras.initListsConteudo(getActivity(), "conteudo_revistas");
				if(listRevistas != null) {
					// With a cached list, a refetch happens only when Expiration reports the
					// "conteudo_revistas" cache as old; otherwise the grid is built from the cache
					// at once.
					if(Expiration.isOldCache(getActivity(), "conteudo_revistas") && MyUtil.isNetworkAvailable(getActivity())) {
						refreshRevista.onRefresh();
					} else {
						adapterRevistas = new AdapterListaConteudoRevistas(getActivity(), listRevistas);
						layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
						layoutManager.setSmoothScrollbarEnabled(true);
						listView.setLayoutManager(layoutManager);
						layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						    @Override
						    public int getSpanSize(int position) {
						        switch(position) {
						            case 0:
						                return 2;
						            default:
						                return 1;
						        }
						    }
						});
						listView.setAdapter(adapterRevistas);
						adapterRevistas.notifyDataSetChanged();
					}
				} else {
					// A null cache always triggers a refetch. An empty but non-null list goes
					// through the expiry check like any other cached list.
					refreshRevista.onRefresh();
				}
				
				// These title and colour changes run at once even when a refresh is pending, so
				// the header switches before the data arrives.
				b.setVisibility(View.GONE);
				BaseActivity.titulo = b.getText().toString();
				activity.alterarTitulo(b.getText().toString());
				activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#448CCB")));
				
				swipe.setColorSchemeColors(getResources().getColor(R.color.revistas_));
				swipe.setOnRefreshListener(refreshRevista);

				SocialUtils.setUltimaTela(getActivity(), "acao_revista");

			} else if (id == btnJornais.getId()) {
				listJornais = MyExtras.initListsConteudo(getActivity(), "conteudo_jornais");
				if(listJornais != null) {
					// Same rule as magazines, with the expiry check made against the
					// "conteudo_jornais" cache.
					if(Expiration.isOldCache(getActivity(), "conteudo_jornais") && MyUtil.isNetworkAvailable(getActivity())) {
						refreshJornal.onRefresh();
					} else {
						adapterJornais = new AdapterListaConteudoJornais(getActivity(), listJornais);
						layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
						layoutManager.setSmoothScrollbarEnabled(true);
						listView.setLayoutManager(layoutManager);
						layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						    @Override
						    public int getSpanSize(int position) {
						        switch(position) {
						            case 0:
						                return 2;
						            default:
						                return 1;
						        }
						    }
						});
						listView.setAdapter(adapterJornais);
						adapterJornais.notifyDataSetChanged();
					}
				} else {
					refreshJornal.onRefresh();
				}
				
				b.setVisibility(View.GONE);
				BaseActivity.titulo = b.getText().toString();
				activity.alterarTitulo(b.getText().toString());
				// Each section has its own action-bar colour and matching swipe colour resource;
				// newspapers use green here.
				activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8DC540")));

				swipe.setColorSchemeColors(getResources().getColor(R.color.jornais_));
				swipe.setOnRefreshListener(refreshJornal);

				SocialUtils.setUltimaTela(getActivity(), "acao_jornais");
			} else if (id == btnNoticias.getId()) {
				listNoticias = MyExtras.initListsEditorial(getActivity());
				// News also treats an empty list as missing and refetches, while magazines and
				// newspapers only refetch on null.
				if(listNoticias != null && !listNoticias.isEmpty()) {
					// The expiry key for news is "list_editoriais", not the name of the list being
					// displayed.
					if(Expiration.isOldCache(getActivity(), "list_editoriais") && MyUtil.isNetworkAvailable(getActivity())) {
						refreshNoticia.onRefresh();
					} else {
						adapterNoticias = new AdapterListaConteudoAgencias(getActivity(), listNoticias);
						layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
						layoutManager.setSmoothScrollbarEnabled(true);
						listView.setLayoutManager(layoutManager);
						layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						    @Override
						    public int getSpanSize(int position) {
						        switch(position) {
						            case 0:
						                return 2;
						            default:
						                return 1;
						        }
						    }
						});
						listView.setAdapter(adapterNoticias);
						adapterNoticias.notifyDataSetChanged();
					}
				} else {
					refreshNoticia.onRefresh();
				}
				b.setVisibility(View.GONE);
				BaseActivity.titulo = b.getText().toString();
				activity.alterarTitulo(b.getText().toString());
				activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FB8521")));

				swipe.setColorSchemeColors(getResources().getColor(R.color.noticias_));
				swipe.setOnRefreshListener(refreshNoticia);

				SocialUtils.setUltimaTela(getActivity(), "acao_noticia");
			}
		} else if (id == btnEstante.getId() && MyUtil.isSessionValid(getActivity())) {
			listEstante();
		} else {
			MyUtil.sessionOffline(getActivity());
		}
	}
	
	// Offers to register content files already on the device in the current user's shelf
	@SuppressLint("InflateParams") private void check(final Activity context) {
		// Inflated with a null parent because the view becomes the dialog content; the method's
		// SuppressLint covers the lint warning for that.
		View view = context.getLayoutInflater().inflate(R.layout.dialog_download_mensagem, null);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_download_mensagem_checkbox);
		final AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.atencao_)
		.setView(view)
		.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Network is required because content files the database does not know are looked
				// up on the server.
				if(MyUtil.isNetworkAvailable(context)) {
					// Lists the files in the content folder that pass MyUtil's filter. A missing
					// folder gives null, and both null and an empty array go straight to the shelf
					// message.
					File[] lista = new File(MyUtil.getPath(context)).listFiles(MyUtil.retornaFiltroConteudo());
					if(lista != null && lista.length > 0) {
						HashMap<String, String> _lista = new HashMap<String, String>();
						// Reset on each acceptance so the message check at the end reflects only
						// this run.
						download = false;
						for (File file : lista) {
							// Drops the last four characters to get the id, so "1234.zip" becomes
							// "1234". The id is both key and value, so duplicate names collapse
							// into one entry.
							String idThumb = file.getName().substring(0, file.getName().length() - 4);
							_lista.put(idThumb, idThumb);
						}
	
						DAOConteudo daoConteudo = new DAOConteudo(context);
						// First lookup, filtered by the subscriber. Each id it finds that
						// isExisteIdUsuario does not yet link to this subscriber is inserted again
						// with the subscriber as owner and status DISPONIVEL.
						HashMap<String, Thumb> hashMap = daoConteudo.list(_lista, LoginTransaction.getInstance().getSubscriber().toString());
						if(hashMap.size() > 0) {
							for (String idThumb : _lista.values()) {
								if(hashMap.containsKey(idThumb) && !daoConteudo.isExisteIdUsuario(LoginTransaction.getInstance().getSubscriber(), hashMap.get(idThumb).getIdThumb().toString())) {
									Thumb thumb = hashMap.remove(idThumb);
									thumb.setIdUsuario(Integer.valueOf(LoginTransaction.getInstance().getSubscriber()));
									daoConteudo.insert(thumb, StatusEnum.DISPONIVEL.getValueInteger());
								}
							}
						}
						
						if(_lista.size() > 0) {							
							// Second lookup, without the subscriber: every id it finds is removed
							// from _lista, leaving only ids the database has no row for. For
							// example, files 1, 2 and 3 with rows for 1 and 2 leave only "3".
							HashMap<String, Thumb> hashMapThumbs = daoConteudo.list(_lista);
							if(hashMapThumbs.size() > 0) {
								// Iterates a clone so entries can be removed from the original map
								// without a ConcurrentModificationException.
								for (String idThumb : ((HashMap<String, String>) _lista.clone()).values()) {
									if(hashMapThumbs.containsKey(idThumb)) {
										_lista.remove(idThumb);
									}
								}
							}
							if(_lista.size() > 0) {
								download = true;
								// Joins the remaining ids with commas, for example ids 7 and 9
								// give "7,9". The order follows HashMap iteration, not numeric
								// order.
								String[] arrayStant = Arrays.copyOf(_lista.values().toArray(), _lista.values().toArray().length, String[].class);
								StringBuilder builder = new StringBuilder();
								for (int j = 0; j < arrayStant.length; j++) {
									if(j == 0)
										builder.append(arrayStant[j]);
									else {
										builder.append(",");
										builder.append(arrayStant[j]);
									}
								}
								MyDialogs.showProgressDialog(context);
								// Requests the unknown ids from the server. On "sucesso" the reply
								// is read from the list cached under "THUMBS_DOWNLOAD".
								new ThumbTransaction(context.getString(R.string.URL_LIST_CONTEUDOS),
										builder.toString(), context, "downloads", new MyAsynkMethods() {
									public void onPostExecute(String result) {
										MyDialogs.hideProgressMessage();
										if(result.equalsIgnoreCase("sucesso")) {
											
											List<Thumb> listThumbs = MyExtras.initListsThumb(context, "THUMBS_DOWNLOAD");
											DAOConteudo daoConteudo = new DAOConteudo(context);
											if(listThumbs != null) {
												for (Thumb _thumb : listThumbs) {
													_thumb.setIdUsuario(Integer.valueOf(LoginTransaction.getInstance().getSubscriber()));
													// The size is the byte length of <id>.zip in the
													// content folder, passed through a string and parsed
													// as Integer, so a 2048-byte file stores 2048.
													// File.length gives 0 when the file is absent.
													_thumb.setTamanho(Integer.valueOf(Long.valueOf(new File(MyUtil.getPath(context) + _thumb.getIdThumb().toString() + ".zip").length()).toString()));
													daoConteudo.insert(_thumb, StatusEnum.DISPONIVEL.getValueInteger());
												}
											}
											
											// Closes the handle used by the inserts before a new
											// DAO reads the subscriber's shelf, and closes again
											// after that read.
											DatabaseManager.getInstance().closeDatabase();
											DAOConteudo wOld = new DAOConteudo(getActivity());
											listEstanteOFF = wOld.list(LoginTransaction.getInstance().getSubscriber());
											DatabaseManager.getInstance().closeDatabase();
											
											// The grid shows the subscriber's full list from the
											// database here, without the status sort and offline
											// filter that getConteudoEstante applies.
											if(listEstanteOFF != null) {
												adapterEstanteOFF = new AdapterListaConteudo(getActivity(), listEstanteOFF, SocialUtils.getListField(getActivity(), "titulos_acao"));
												layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
												layoutManager.setSmoothScrollbarEnabled(true);
												listView.setLayoutManager(layoutManager);
												listView.setAdapter(adapterEstanteOFF);
												adapterEstanteOFF.notifyDataSetChanged();
											}
											
											SocialUtils.exibirMensagemEstanteOff(getActivity(),
													LayoutInflater.from(getActivity()));
										} else if(!result.equalsIgnoreCase("")){
											Toast.makeText(
													context, result,
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(context, R.string.tente_novamente_em_alguns_instantes,
													Toast.LENGTH_LONG).show();
										}
									}
								}).execute((String[]) null);
							}
						}
						// download stays false when no server request was sent, so the message is
						// shown here at once. When a request was sent, its callback shows the
						// message instead.
						if(!download) {
							SocialUtils.exibirMensagemEstanteOff(getActivity(),
									LayoutInflater.from(getActivity()));
						}
						// Closes the database after the synchronous DAO work above; the server
						// callback opens and closes its own handle.
						DatabaseManager.getInstance().closeDatabase();
					} else {
						SocialUtils.exibirMensagemEstanteOff(getActivity(),
								LayoutInflater.from(getActivity()));
					}
				} else {					
					 // Without network nothing is imported and only the "no internet" dialog is
					 // shown.
					 MyDialogs.showMessageDialog(context,
							 context.getString(R.string.seminternet), context.getString(R.string.atencao));
					 
				}
			}
		})
		.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining still shows the shelf message, so both buttons end with the same
				// message when nothing is imported.
				SocialUtils.exibirMensagemEstanteOff(getActivity(), LayoutInflater.from(getActivity()));
				dialog.dismiss();
			}
		})
		.setCancelable(false)
		.create();
 
 		// Writes 1 while ticked and 0 when unticked under the per-subscriber key that listEstante
 		// reads. The value is saved on each toggle, whichever button closes the dialog afterwards.
 		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SocialUtils.setInt(context,
						"DOWNLOAD_MENSAGEM" + LoginTransaction.getInstance()
								.getSubscriber().toString(), isChecked ? 1 : 0);
			}
		});
 
		// The dialog cannot be cancelled, so it closes only through one of its two buttons.
		dialog.show();
	}
}
