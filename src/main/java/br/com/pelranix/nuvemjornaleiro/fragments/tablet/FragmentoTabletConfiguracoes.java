/*
 * Shows four checkbox lists of settings (countries, agencies, languages and editorials) and saves
 * the checked choices when the confirm view is tapped. Each list is filled from
 * MyExtras.initListsConfiguracao and wrapped in the inner ListaConfigs adapter, whose checkbox
 * clicks write the checked state straight into the Configuracao items. On confirm,
 * MyUtil.getConfiguracaoAdapter reads those items back as strings and each list must have at least
 * one check. A network check and progress dialog then precede SalvarConfigAgencia; if that returns
 * "sucesso", ListEditoriaisTransaction runs and, if it also succeeds, the activity switches to the
 * editorials fragment.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Configuracao;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.SalvarConfigAgencia;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import java.util.List;

public class FragmentoTabletConfiguracoes extends Fragment {

	/**
	 * Assigned by iniciarcomponents, which must run before any adapter is attached.
	 */
	private ListView lvpais, lvagencia, lvidioma, lveditorial;
	private TextView imgOk;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.agencia_tela, container, false);
		// Binds the views first so the adapter and height calls below do not hit null fields.
		iniciarcomponents(v);
		
		// Lista de paises
		ListaConfigs listaconfigs = new ListaConfigs(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_paises"));
		lvpais.setAdapter(listaconfigs);
		
		// Lista de agencia
		ListaConfigs listaconfigsagencia = new ListaConfigs(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_agencias"));
		lvagencia.setAdapter(listaconfigsagencia);
		
		// Lista de Idioma
		ListaConfigs listaconfigsIdioma = new ListaConfigs(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_idiomas"));
		lvidioma.setAdapter(listaconfigsIdioma);
		
		// Lista de Editorial
		ListaConfigs listaconfigsEditorial = new ListaConfigs(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_editoriais"));
		lveditorial.setAdapter(listaconfigsEditorial);
		
		// Seta tamanhos da listviews para ficarem bem distribuídas na tela
		MyUtil.setListViewHeightBasedOnChildren(lveditorial);
		MyUtil.setListViewHeightBasedOnChildren(lvpais);
		MyUtil.setListViewHeightBasedOnChildren(lvagencia);
		MyUtil.setListViewHeightBasedOnChildren(lvidioma);
		
		imgOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Pega os resultados de cada lista de preferencia (apenas os checks verdadeiros)
		        final String txtpais = MyUtil.getConfiguracaoAdapter(lvpais.getAdapter());
				final String txtagencia = MyUtil.getConfiguracaoAdapter(lvagencia.getAdapter());
				final String txteditorial = MyUtil.getConfiguracaoAdapter(lveditorial.getAdapter());
				final String txtidioma = MyUtil.getConfiguracaoAdapter(lvidioma.getAdapter());
		        
		        boolean todosValidados = true;
		        
		        if (txtagencia.isEmpty()) {
		        	Toast.makeText(getActivity(), R.string.selecionar_agencia, Toast.LENGTH_LONG).show();
		        	todosValidados = false;
		        }
		        if (txtpais.isEmpty() && todosValidados) {
		        	Toast.makeText(getActivity(), R.string.selecionar_pais, Toast.LENGTH_LONG).show();
		        	todosValidados = false;
		        }
		        if (txteditorial.isEmpty() && todosValidados) {
		        	Toast.makeText(getActivity(), R.string.selecionar_editorial, Toast.LENGTH_LONG).show();
		        	todosValidados = false;
		        }
		        if (txtidioma.isEmpty() && todosValidados) {
		        	Toast.makeText(getActivity(), R.string.selecionar_idioma, Toast.LENGTH_LONG).show();
		        	todosValidados = false;
		        }
				
				if (todosValidados) {
					// Verificando se tem internet
					if (MyUtil.isNetworkAvailable(getActivity())) {

			    		// Mostrando progress dialog
				    	MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());

						// Sends the four selection strings to the save URL, and the callback below
						// runs with the request's result string.
						new SalvarConfigAgencia(getString(R.string.URL_SALVAR_PREFS), (TabletBaseActivity) getActivity(), txtagencia, txteditorial, txtidioma, txtpais, new MyAsynkMethods() {
							
							@Override
							public void onPostExecute(String result) {
								
								MyDialogs.hideProgressMessage();

								// Any result other than "sucesso" (ignoring case) is shown to the
								// user as-is in a toast.
								if (result.equalsIgnoreCase("sucesso")) {
									
									// Verificando se tem internet
									if (MyUtil.isNetworkAvailable(getActivity())) {

										// Mostrando progress dialog
								    	MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
								    	
								    	// Fazendo um request nas editoriais
										new ListEditoriaisTransaction(getString(R.string.URL_LISTA_EDITORIAIS), (TabletBaseActivity) getActivity(), new MyAsynkMethods() {
											
											@Override
											public void onPostExecute(String result) {
												
												// Reaching the editorials screen needs both requests
												// to succeed: the save and then the editorial list
												// fetch.
												if (result.equalsIgnoreCase("sucesso")) {

													// Setando a operação inicial
													FragmentTabletPrincipal.operacao = "noticias";
													
													// Mandando para o fragmento de editoriais.
													((TabletBaseActivity) getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_EDITORIAIS, true, getActivity().getString(com.jornaleiro.leitor.R.string.app_name));
												} else {
													// On failure the dialog shown before this request is
													// closed here before the message is shown.
													MyDialogs.hideProgressMessage();
													// A non-empty result is displayed as the error text;
													// an empty one falls back to the generic retry
													// message.
													if (!result.equalsIgnoreCase("")) {
														Toast.makeText((TabletBaseActivity) getActivity(), result, Toast.LENGTH_LONG).show();
													} else {
														Toast.makeText((TabletBaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
													}
												}
											}
										}).execute((String[]) null);
									} else {
										// The second request has its own connectivity check
										// because the network may drop between the two calls.
										MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
									}
								} else {
									Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
								}
							}
						}).execute(getString(R.string.URL_SALVAR_PREFS));
					} else {
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
					}
				}
			}
		});

		return v;
	}

	/**
	 * Looks up the four lists and the confirm view in the inflated layout; these ids must exist in
	 * agencia_tela.
	 */
	private void iniciarcomponents(View v) {
		lvpais = (ListView) v.findViewById(R.id.configlvpais);
		lvidioma = (ListView) v.findViewById(R.id.configlvidioma);
		lveditorial = (ListView) v.findViewById(R.id.configlveditorial);
		lvagencia = (ListView) v.findViewById(R.id.configlvagencia);

		imgOk = (TextView) v.findViewById(R.id.configconfirm);
	}

	/**
	 * Keeps the same list it was given in itens, so the changes the checkboxes make are the ones
	 * getConfiguracaoAdapter later reads from the adapter.
	 */
	private class ListaConfigs extends ArrayAdapter<Configuracao> {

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
		public int getPosition(Configuracao item) {
			return itens.indexOf(item);
		}

		@Override
		public long getItemId(int position) {
			// Row id is just the position; no id comes from Configuracao.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Rows are reused when convertView is given, so every field below is reset on each
			// bind to avoid showing another item's state.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.agencia_checks, null);
			}

			CheckBox comp = (CheckBox) v.findViewById(R.id.lvconfigcheckbox);
			comp.setText(getItem(position).getDescricao());
			comp.setTag(getItem(position));
			// Restores the stored check state, so a recycled row reflects its current item rather
			// than the previous one.
			comp.setChecked(getItem(position).isCheck());
			// This second setTag replaces the item tag, so the tag ends up holding the position as
			// an Integer, which the click listener casts back.
			comp.setTag(position);
			// The listener is reattached on each bind and writes the new checked state into the
			// item at the tagged position, e.g. ticking row 2 sets itens.get(2) to checked.
			comp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					final int posicao = (Integer) cb.getTag();
					itens.get(posicao).setCheck(cb.isChecked());
				}
			});
			return v;
		}
	}

}
