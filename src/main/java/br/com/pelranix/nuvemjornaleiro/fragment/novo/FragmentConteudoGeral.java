/*
 * Shows a two-column grid of Thumb items and refreshes it on local "fim-download" broadcasts. The
 * stored "titulos_acao" field decides which stored list fills the grid. onStart also copies the
 * stored "title_conteudo" value into the static BaseActivity.titulo. The grid is built in
 * onViewCreated only when a network is available. Otherwise MyUtil.sessionOffline is called and
 * the adapter stays null, which the receiver checks before forwarding the broadcast's "thumb" key.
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

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.adapter.novo.AdapterListaConteudo;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import java.util.List;

public class FragmentConteudoGeral extends Fragment {
	
	private RecyclerView listView;
	private GridLayoutManager layoutManager;
	private AdapterListaConteudo adapter;
	private List<Thumb> listaThumb = null;

	public FragmentConteudoGeral(){
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Written on every start, overwriting whatever title another screen left in the shared
		// static field.
		BaseActivity.titulo = SocialUtils.getListField(getActivity(), "title_conteudo");
		
		// Registered here and removed in onStop, so broadcasts reach the adapter only while the
		// fragment is started.
		LocalBroadcastManager.
		getInstance(getActivity()).
			registerReceiver(mReceiver, new IntentFilter("fim-download"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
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
		
		if(MyUtil.isNetworkAvailable(getActivity())){
				
			//Inicia os componentes da View
			initComponents(getActivity());
			
			// Two columns, orientation 1 (vertical), not reversed.
			layoutManager = new GridLayoutManager(getActivity(), 2, 1, false);
			layoutManager.setSmoothScrollbarEnabled(true);
			
			String action = SocialUtils.getListField(getActivity(), "titulos_acao");
			
			// Stays empty, and listaThumb stays null, when the action is missing, empty or
			// unknown.
			String tipo = "";
			
			if(action != null && !action.isEmpty()){
				
				if(action.equalsIgnoreCase("titulos_acao_revista")){
					//Inicia a lista se forem Revistas
					listaThumb = MyExtras.initListsThumb(getActivity(), "list_thumbs_revistas");
					tipo = "titulos_acao_revista";
				}
				else if(action.equalsIgnoreCase("titulos_acao_jornais")){
					//Inicia a lista se forem Jornais
					listaThumb = MyExtras.initListsThumb(getActivity(), "list_thumbs_jornais");
					tipo = "titulos_acao_jornais";
				}
				else if(action.equalsIgnoreCase("titulos_acao_estante")){
					//Inicia a lista se forem Estante
					listaThumb = MyExtras.initListsThumb(getActivity(), "list_thumbs_estante");
					
					// Shelf items get type "e" before the adapter is built; an empty or null list
					// is skipped.
					if(listaThumb != null && !listaThumb.isEmpty())
						for(Thumb t: listaThumb)
							t.setType("e");
					
					tipo = "titulos_acao_estante";
				}
				else if(action.equalsIgnoreCase("titulos_acao_busca_r")){
					//Inicia a lista se forem da Busca
					listaThumb = MyExtras.initListsThumb(getActivity(), "list_thumbs_busca");
					// Both search actions read "list_thumbs_busca". Only the type string handed to
					// the adapter tells them apart.
					tipo = "titulos_acao_busca_r";
				}
				else if(action.equalsIgnoreCase("titulos_acao_busca_j")){
					//Inicia a lista se forem da Busca
					listaThumb = MyExtras.initListsThumb(getActivity(), "list_thumbs_busca");
					tipo = "titulos_acao_busca_j";
				}
			}
			
			adapter = new AdapterListaConteudo(getActivity(), listaThumb, tipo);
			listView.setAdapter(adapter);
		    adapter.notifyDataSetChanged();
		    listView.setLayoutManager(layoutManager);			
		}else
			MyUtil.sessionOffline(getActivity());
	}
	
	private void initComponents(Activity act){
		listView 	= (RecyclerView)act.findViewById(R.id.rv_fragment_conteudo_geral_novo_js);
	}
	
	// Broadcast
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String key = intent.getStringExtra("thumb");
			// The adapter is null when onViewCreated took the offline branch, so broadcasts are
			// then ignored rather than forwarded.
			if(adapter != null)
				adapter.setItensBanco(getActivity(), key);
		}
	};
	
}
