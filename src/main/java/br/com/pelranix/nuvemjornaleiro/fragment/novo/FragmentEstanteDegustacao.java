/*
 * Shows trial content thumbnails in a two-column grid whose first item spans both columns.
 * onCreateView only inflates the layout. onViewCreated then finds the RecyclerView through the
 * host activity, restyles that activity's action bar, stores the "titulos_acao" field, loads the
 * thumb list and, when the list is not null, builds the adapter from both. The host must be a
 * BaseActivityDegustacao, since the action bar calls cast to it.
 */
package br.com.pelranix.nuvemjornaleiro.fragment.novo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivityDegustacao;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.adapter.novo.AdapterListaConteudo;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import java.util.List;

public class FragmentEstanteDegustacao extends Fragment {

	private GridLayoutManager	layoutManager;
	private RecyclerView		listView;
	private AdapterListaConteudo	adapterDegustacao;
	private List<Thumb>	listDegustacao;
	
	public FragmentEstanteDegustacao() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_estante_degustacao, container, false);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initComponents(getActivity());

		// Alterando o Layout da ActionBar de Acordo com o Layout
		((BaseActivityDegustacao) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88276C")));
		((BaseActivityDegustacao) getActivity()).getSupportActionBar().setIcon(R.drawable.logo_nj_nav_bar);
		((BaseActivityDegustacao) getActivity()).getSupportActionBar().setTitle(com.jornaleiro.leitor.R.string.app_name);
		
		// Two spans per row. With the lookup below, position 0 takes both spans, so item 0 sits
		// alone on the first row and items 1 and 2 share the second.
		layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
		layoutManager.setSmoothScrollbarEnabled(true);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			
			@Override
			public int getSpanSize(int position) {
				if (position==0) {
					return 2;
				} else {
					return 1;
				}
			}
		});
		
		// Must run before the adapter is built, since the adapter is handed the "titulos_acao"
		// field read back right after this save.
		SocialUtils.saveListField(getActivity(), "titulos_acao", "titulos_acao_degustacao");
		listDegustacao = MyExtras.initListsThumbDegustacao(getActivity(), "list_thumbs_degustacao");
		// With a null list no adapter is attached and the grid stays empty; only the layout
		// manager below is applied.
		if (listDegustacao!=null) {
			adapterDegustacao = new AdapterListaConteudo(getActivity(), listDegustacao, SocialUtils.getListField(getActivity(), "titulos_acao"));
			// This new manager replaces the one above and keeps its span lookup, so with a list the
			// first item still fills both columns.
			GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
			layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
			layoutManager.setSmoothScrollbarEnabled(true);
			layoutManager.setSpanSizeLookup(spanSizeLookup);
			listView.setLayoutManager(layoutManager);
			listView.setAdapter(adapterDegustacao);
			adapterDegustacao.notifyDataSetChanged();
		}
		
		// Runs in both branches; when a list was loaded it sets the same manager a second time.
		listView.setLayoutManager(layoutManager);
	}

	private void initComponents(Activity activity) {
		// Searched in the activity's views rather than in the view passed to onViewCreated, so the
		// id must be reachable from the activity.
		listView = (RecyclerView) activity.findViewById(R.id.rv_act_estante_degustacao);
	}
}
