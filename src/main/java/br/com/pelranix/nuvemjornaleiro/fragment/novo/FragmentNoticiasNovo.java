/*
 * Shows the stored news list in a single-column RecyclerView. onViewCreated loads the list from
 * MyExtras, finds the view through the activity, then attaches the adapter and the layout manager.
 * onStart and onStop only call the superclass.
 */
package br.com.pelranix.nuvemjornaleiro.fragment.novo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.adapter.novo.AdapterListaNoticias;
import br.com.pelranix.nuvemjornaleiro.models.Noticia;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;

import java.util.List;

public class FragmentNoticiasNovo extends Fragment {

	private List<Noticia>			listaNoticia	= null;
	private GridLayoutManager	layoutManager;
	private RecyclerView			listView;
	private AdapterListaNoticias	adapter;

	public FragmentNoticiasNovo() {}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_conteudo_geral_novo_js, container, false);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listaNoticia = MyExtras.initListsNoticia(getActivity());
		// A null or empty list triggers a long toast and a back press; the method does not return
		// here, so the adapter below is still built with that list.
		if (listaNoticia==null||listaNoticia.isEmpty()) {
			Toast.makeText(getActivity(), R.string.sem_noticias_exibir, 1).show();
			getActivity().onBackPressed();
		}
		initComponents(getActivity());
		
		// One span per row makes the grid behave as a plain vertical list.
		layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
		layoutManager.setSmoothScrollbarEnabled(true);

		adapter = new AdapterListaNoticias(getActivity(), listaNoticia);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setLayoutManager(layoutManager);
	}

	private void initComponents(Activity activity) {
		// Looked up through the activity, not through the inflated fragment layout.
		listView = (RecyclerView) activity.findViewById(R.id.rv_fragment_conteudo_geral_novo_js);
	}

}
