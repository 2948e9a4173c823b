/*
 * Shows a two-column grid of Revista items and refreshes it when a local "fim-download" broadcast
 * arrives. The stored "categorias_acao" field decides which stored list fills the grid.
 * onViewCreated builds the adapter once. The receiver is registered only between onStart and
 * onStop, and it forwards the broadcast's "thumb" key to that adapter.
 */
package br.com.pelranix.nuvemjornaleiro.fragment.novo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.adapter.novo.AdapterListaConteudoCategoria;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import java.util.List;

public class FragmentCategoriasGeral extends Fragment {
	
	/**
	 * Stays null when the action field is missing or empty, or matches none of the four branches.
	 * In that case it is handed to the adapter as is.
	 */
	private List<Revista> listaRevista = null;
	private RecyclerView listView;
	private GridLayoutManager layoutManager;
	private AdapterListaConteudoCategoria adapter;
	
	@Override
	public void onStart() {
		super.onStart();
		
		LocalBroadcastManager.
		getInstance(getActivity()).
			registerReceiver(mReceiver, new IntentFilter("fim-download"));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		LocalBroadcastManager.
		getInstance(getActivity()).
			unregisterReceiver(mReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		return inflater.inflate(R.layout.fragment_conteudo_geral_novo_js, container,false);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//Inicia os componentes da View
		initComponents(getActivity());
		
		// Two spans, orientation 1 (vertical), and no reverse layout.
		layoutManager = new GridLayoutManager(getActivity(), 2, 1, false);
		layoutManager.setSmoothScrollbarEnabled(true);
		
		String action = SocialUtils.getListField(getActivity(), "categorias_acao");
		
		// Stays empty unless a branch matches; when one does, the adapter receives the matched
		// action string as its type.
		String tipo = "";
		
		if(action != null && !action.isEmpty()){
			if(action.equalsIgnoreCase("categorias_acao_revista")){
				//Inicia a lista se forem Revistas
				listaRevista = MyExtras.initListsConteudo(getActivity(), "list_thumbs_categorias_revistas");
				tipo = "categorias_acao_revista";
			}
			else if(action.equalsIgnoreCase("categorias_acao_jornais")){
				//Inicia a lista se forem Jornais
				listaRevista = MyExtras.initListsConteudo(getActivity(), "list_thumbs_categorias_jornais");
				tipo = "categorias_acao_jornais";
			}
			else if(action.equalsIgnoreCase("categorias_acao_estante")){
				//Inicia a lista se forem Estante
				listaRevista = MyExtras.initListsConteudo(getActivity(), "list_thumbs_estante");
				
				// Marks every shelf item with type "e" before the adapter is built. Items from the
				// other sources keep whatever type initListsConteudo gave them.
				if(listaRevista != null && !listaRevista.isEmpty())
					for(Revista r: listaRevista)
						r.setTipo("e");
				
				tipo = "categorias_acao_estante";
			}
			else if(action.equalsIgnoreCase("categorias_acao_busca")){
				//Inicia a lista se forem da Busca
				listaRevista = MyExtras.initListsConteudo(getActivity(), "list_thumbs_busca");
				tipo = "categorias_acao_busca";
			}
		}
		
		adapter = new AdapterListaConteudoCategoria(getActivity(), listaRevista, tipo);
		listView.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    listView.setLayoutManager(layoutManager);
	}
	
	private void initComponents(Activity act){
		// Looks the RecyclerView up in the activity's view hierarchy, not in the view passed to
		// onViewCreated.
		listView 	= (RecyclerView)act.findViewById(R.id.rv_fragment_conteudo_geral_novo_js);
	}
	
	
	// Broadcast
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Runs for each local "fim-download" broadcast received while the fragment is started. The
		// "thumb" extra is null if the sender left it out, and it goes to setItensBanco along with
		// the current activity.
		@Override
		public void onReceive(Context context, Intent intent) {
			String key = intent.getStringExtra("thumb");
			adapter.setItensBanco(getActivity(),key);	
		}
	};
	

}
