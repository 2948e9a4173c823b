/*
 * Magazine screen that uses one ListView in two modes: a category list (the default) and a list of
 * every title, switched by two buttons whose backgrounds mark the active mode. Categories are read
 * from MyExtras.initListsCategoriasRevistas when the view is created. The all-titles list is
 * fetched once through ListsTransactions, read back with MyExtras.initListsConteudo and kept in
 * thumbrevistas for later taps. Tapping a category or a title checks connectivity, shows a
 * progress dialog and runs a transaction. On "sucesso" it stores a shared static value, sends an
 * analytics screen view and asks BaseActivity to switch fragment; otherwise it shows a toast with
 * the returned text or a generic retry message.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Categoria;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class FragmentRevistasCategorias extends Fragment {

	Button btnCat, btnTodos;
	ListView listView;

	/**
	 * Static and shared by all instances; set to the chosen category's description just before
	 * switching to the titles fragment.
	 */
	public static String currentCategoria="";
	/**
	 * Stays null unless onCreateView receives a non-empty category list.
	 */
	List<Categoria> categorias=null;
	List<Revista> thumbrevistas=null;
	

	private Tracker mTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		BaseActivity.titulo = getActivity().getString(R.string.revista);

		View v = inflater.inflate(R.layout.fragment_revistas, container, false);

		listView = (ListView) v.findViewById(R.id.revistaslvRevistas);

		btnCat = (Button) v.findViewById(R.id.revistasbtnCategoria);

		// The category button is given half the width stored in BaseActivity.width, e.g. 1080
		// gives 540.
		ViewGroup.LayoutParams params = btnCat.getLayoutParams();
		params.width = BaseActivity.width / 2;
		btnCat.setLayoutParams(params);

		// Revistas por categorias
		btnCat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The category list needs no network: the adapter is rebuilt from the categories
				// already loaded in onCreateView.
				ListaCategoriaRevista adapter = new ListaCategoriaRevista(v.getContext(), categorias);
				listView.setAdapter(adapter);

				// The hover background marks the active mode; the other button goes back to its
				// plain background.
				btnCat.setBackgroundResource(R.drawable.menu_lista_categoria_hover);
				btnTodos.setBackgroundResource(R.drawable.menu_lista_todos);
			}
		});

		// Todas as revistas
		btnTodos = (Button) v.findViewById(R.id.revistasbtnTodos);
		btnTodos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				
				// The connectivity check wraps both branches, so a network connection is required
				// even when the cached list would be used.
				if(MyUtil.isNetworkAvailable(getActivity())){
				
					// First tap: fetch the list. Later taps fall through to the cached branch
					// below.
					if(thumbrevistas == null){

						MyDialogs.showProgressDialog(((BaseActivity) getActivity()));
						
						ListsTransactions t = new ListsTransactions(getString(R.string.URL_LIST_TITULOS_REVISTAS),(BaseActivity) getActivity(), "conteudo revista", new MyAsynkMethods() {
					
							@Override
							public void onPostExecute(String result) {
						
								MyDialogs.hideProgressMessage();
								// The fragment may have been detached while the request ran;
								// without an activity the steps below cannot run, so the callback
								// stops after hiding the progress.
								if(getActivity() == null) return;
								if(result.equalsIgnoreCase("sucesso")){

									// Storing the list here is what sends later taps down the
									// cached branch.
									thumbrevistas = MyExtras.initListsConteudo(getActivity(),"conteudo_revistas");
	
									// v is the clicked button, passed in as final so this callback
									// can use its context.
									ListaTodosTitulos a = new ListaTodosTitulos(v.getContext(), thumbrevistas);
									listView.setAdapter(a);
	
									btnTodos.setBackgroundResource(R.drawable.menu_lista_todos_hover);
									btnCat.setBackgroundResource(R.drawable.menu_lista_categoria);

								}else{
									if(!result.equalsIgnoreCase("")){
										Toast.makeText(((BaseActivity) getActivity()), result, Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(((BaseActivity) getActivity()), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
									}
								}

							}

						});
						t.execute((String[]) null);
					}else{
						ListaTodosTitulos a = new ListaTodosTitulos(v.getContext(), thumbrevistas);
						listView.setAdapter(a);
						
						btnTodos.setBackgroundResource(R.drawable.menu_lista_todos_hover);
						btnCat.setBackgroundResource(R.drawable.menu_lista_categoria);
					}
				}else{
					MyDialogs.showMessageDialog(FragmentRevistasCategorias.this.getActivity(), FragmentRevistasCategorias.this.getString(R.string.seminternet), FragmentRevistasCategorias.this.getString(R.string.atencao));
				}
				
			}
		});
		
		// Null or empty categories make the screen go back; the view is still built and returned,
		// so the adapter is only set below when categories is non-null.
		List<Categoria> temp = MyExtras.initListsCategoriasRevistas(getActivity());
		
		if(temp != null && !temp.isEmpty()){
			categorias = temp;
		}else{
			((BaseActivity) getActivity()).onBackPressed();
		}
		
		if(categorias != null){
			ListaCategoriaRevista lista = new ListaCategoriaRevista(v.getContext(), categorias);
			listView.setAdapter(lista);
		}

		return v;
	}

	/**
	 * Row adapter for the all-titles mode: each row shows the magazine name and, when tapped,
	 * fetches that magazine's content.
	 */
	private class ListaTodosTitulos extends ArrayAdapter<Revista> {

		List<Revista> itens;

		public ListaTodosTitulos(Context context, List<Revista> itens) {
			super(context, R.layout.item_list_revistas, itens);
			this.itens = itens;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View itemView = convertView;
			if (itemView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(R.layout.item_list_revistas, null);
			}

			RelativeLayout lay = (RelativeLayout) itemView.findViewById(R.id.itemrevistalay);
			final Revista revista = itens.get(position);
			// The row's tag holds the Revista for its current position, so the click listener
			// reads the right item even after the row view is recycled.
			lay.setTag(revista);
			lay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(MyUtil.isNetworkAvailable(getActivity())){
						
						final Revista revista = (Revista) v.getTag();
						MyDialogs.showProgressDialog(((BaseActivity) getActivity()));
						
						// The URL is the content-list resource with the magazine id appended; the
						// ThumbTransaction gets the activity and the "revista" label.
						ThumbTransaction t = new ThumbTransaction(getString(R.string.URL_LIST_CONTEUDOS)+ revista.getIdRevista(), (BaseActivity) getActivity(), "revista", new MyAsynkMethods() {
							
							@Override
							public void onPostExecute(String result) {
								
								MyDialogs.hideProgressMessage();
								if(getActivity() == null) return;
								if(result.equalsIgnoreCase("sucesso")){
									
									// The chosen magazine is placed in
									// FragmentListTitulosRevista's static field before the
									// fragment switch below.
									FragmentListTitulosRevista.revista=revista;
						
									AplicacaoNuvem application = ((AplicacaoNuvem) getActivity().getApplication());
									mTracker = application.getDefaultTracker();
							    	mTracker.setScreenName(getString(R.string.cat_revista)+" "+getString(R.string.act_todos)+" "+revista.getDescricao());
							    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
							    	
							    	// Saves "acao_revista" under the "tipo_acao" key through
							    	// SocialUtils before switching fragment.
							    	SocialUtils.saveListField(getActivity(), "tipo_acao", "acao_revista");
							    	
							    	((BaseActivity) getActivity()).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_ESTANTE_THUMB, false, revista.getNome());
								
								}else{
									if(!result.equalsIgnoreCase("")){
										Toast.makeText(((BaseActivity) getActivity()), result, Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(((BaseActivity) getActivity()), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
									}
								}
								
							}
						});
						
						t.execute((String[]) null);
					
					}else{
						MyDialogs.showMessageDialog(FragmentRevistasCategorias.this.getActivity(), FragmentRevistasCategorias.this.getString(R.string.seminternet), FragmentRevistasCategorias.this.getString(R.string.atencao));
					}
					
				}
			});

			TextView item = (TextView) itemView.findViewById(R.id.itemrevistatvItem);
			item.setText(itens.get(position).getNome());
			return itemView;
		}

		@Override
		public int getCount() {
			return itens.size();
		}

		@Override
		public Revista getItem(int index) {
			return itens.get(index);
		}

		@Override
		public int getPosition(Revista item) {
			return itens.indexOf(item);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Row adapter for the category mode. It reuses the magazine row layout and shows each
	 * category's description; the local variable named revista holds a Categoria.
	 */
	private class ListaCategoriaRevista extends ArrayAdapter<Categoria> {

		List<Categoria> itens;

		public ListaCategoriaRevista(Context context, List<Categoria> itens) {
			super(context, R.layout.item_list_revistas, itens);
			this.itens = itens;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View itemView = convertView;
			if (itemView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(R.layout.item_list_revistas, null);
			}

			RelativeLayout lay = (RelativeLayout) itemView.findViewById(R.id.itemrevistalay);
			final Categoria revista = itens.get(position);
			lay.setTag(revista);
			lay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(MyUtil.isNetworkAvailable(getActivity())){
						
						final Categoria revista = (Categoria) v.getTag();
						MyDialogs.showProgressDialog(((BaseActivity) getActivity()));
						
						// The category's getIdRevista value is appended directly to the
						// titles-list URL.
						ListsTransactions t = new ListsTransactions(getString(R.string.URL_LIST_TITULOS_REVISTAS )+ revista.getIdRevista(),	(BaseActivity) getActivity(), "conteudo revista", new MyAsynkMethods() {
							
							@Override
							public void onPostExecute(String result) {
						
								MyDialogs.hideProgressMessage();
								if(getActivity() == null) return;
								if(result.equalsIgnoreCase("sucesso")){
									
									// Set only on success, so a failed request leaves the previous
									// category in place.
									currentCategoria=revista.getDescricao();
									

									AplicacaoNuvem application = ((AplicacaoNuvem) getActivity().getApplication());
									mTracker = application.getDefaultTracker();
							    	mTracker.setScreenName(getString(R.string.cat_revista)+" "+getString(R.string.act_categoria)+" "+revista.getDescricao());
							    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
						
									((BaseActivity) getActivity()).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_TITULOS_REVISTA, false, revista.getDescricao());
								
								}else{
									if(!result.equalsIgnoreCase("")){
										Toast.makeText(((BaseActivity) getActivity()), result, Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(((BaseActivity) getActivity()), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
									}
								}
								
							}
						});
						t.execute((String[]) null);
					}else{
						MyDialogs.showMessageDialog(FragmentRevistasCategorias.this.getActivity(), FragmentRevistasCategorias.this.getString(R.string.seminternet), FragmentRevistasCategorias.this.getString(R.string.atencao));
					}
				}
			});

			TextView item = (TextView) itemView.findViewById(R.id.itemrevistatvItem);
			// The row text is the category description, the same text used as the next screen's
			// title and in the analytics name.
			item.setText(itens.get(position).getDescricao());
			return itemView;
		}

		@Override
		public int getCount() {
			return itens.size();
		}

		@Override
		public Categoria getItem(int index) {
			return itens.get(index);
		}

		@Override
		public int getPosition(Categoria item) {
			return itens.indexOf(item);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the row positions, as in the other adapter.
			return position;
		}

	}

}
