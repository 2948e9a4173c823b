/*
 * Configuration screen where the user ticks countries, agencies, languages and editorials, each
 * list filled from MyExtras under its own key. Checkbox clicks write the new state into the row's
 * Configuracao, and the confirm button passes each ListView's adapter to
 * MyUtil.getConfiguracaoAdapter to get the selection as a string. After checks for an empty
 * selection and for network, three requests are chained through MyAsynkMethods callbacks. The
 * preferences are saved first, then the editorials are loaded and their screen opened; when that
 * load answers "false", the stored preferences are reloaded and this screen reopened instead.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.annotation.SuppressLint;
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

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Configuracao;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.SalvarConfigAgencia;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import java.util.List;

public class FragmentConfiguracoes extends Fragment {

	private ListView lvpais;
	private ListView lvagencia;
	private ListView lvidioma;
	private ListView lveditorial;
	private TextView imgOk;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.agencia_tela, container, false);

		iniciarcomponents(v);

		// One adapter variable is reused, but each ListView keeps its own ListaConfigs instance.
		ListaConfigs adapter = new ListaConfigs(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_paises"));
		lvpais.setAdapter(adapter);

		adapter = new ListaConfigs(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_agencias"));
		lvagencia.setAdapter(adapter);

		adapter = new ListaConfigs(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_idiomas"));
		lvidioma.setAdapter(adapter);

		adapter = new ListaConfigs(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_editoriais"));
		lveditorial.setAdapter(adapter);

		
		MyUtil.setListViewHeightBasedOnChildren(lveditorial);
		MyUtil.setListViewHeightBasedOnChildren(lvpais);
		MyUtil.setListViewHeightBasedOnChildren(lvagencia);
		MyUtil.setListViewHeightBasedOnChildren(lvidioma);
		
		imgOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String paises = MyUtil.getConfiguracaoAdapter(lvpais.getAdapter());
				String agencias = MyUtil.getConfiguracaoAdapter(lvagencia.getAdapter());
				String editoriais = MyUtil.getConfiguracaoAdapter(lveditorial.getAdapter());
				String idiomas = MyUtil.getConfiguracaoAdapter(lvidioma.getAdapter());
				// pode stops later checks once one fails, so only the first missing choice is
				// reported. The order is agency, country, editorial, language: with no agency and
				// no country, only the agency toast appears.
				boolean pode = true;
				if (agencias.isEmpty()) {
					Toast.makeText(getActivity(), R.string.selecionar_agencia, Toast.LENGTH_LONG).show();
					pode = false;
				}
				if (paises.isEmpty() && pode) {
					Toast.makeText(getActivity(), R.string.selecionar_pais, Toast.LENGTH_LONG).show();
					pode = false;
				}
				if (editoriais.isEmpty() && pode) {
					Toast.makeText(getActivity(), R.string.selecionar_editorial, Toast.LENGTH_LONG).show();
					pode = false;
				}
				if (idiomas.isEmpty() && pode) {
					Toast.makeText(getActivity(), R.string.selecionar_idioma, Toast.LENGTH_LONG).show();
					pode = false;
				}

				if (pode) {
					if (MyUtil.isNetworkAvailable(getActivity())) {
						// The dialog shown here is hidden first thing in the save callback.
						MyDialogs.showProgressDialog((BaseActivity) getActivity());
						new SalvarConfigAgencia(getString(R.string.URL_SALVAR_PREFS), (BaseActivity) getActivity(), agencias, editoriais, idiomas, paises, new MyAsynkMethods() {

							@Override
							public void onPostExecute(String result) {

								MyDialogs.hideProgressMessage();
								// The fragment may be detached by the time the answer arrives, and
								// every step below needs getActivity.
								if (getActivity() == null) return;
								// Only "sucesso", in any letter case, moves on to loading
								// editorials; any other answer is shown as-is in a toast.
								if (result.equalsIgnoreCase("sucesso")) {
									MyDialogs.showProgressDialog((BaseActivity) getActivity());
									// Unlike the other two requests, this one is executed with a
									// null parameter array; its URL goes only through the
									// constructor.
									new ListEditoriaisTransaction(getString(R.string.URL_LISTA_EDITORIAIS), (BaseActivity) getActivity(), new MyAsynkMethods() {

										@Override
										public void onPostExecute(String result) {
											
											// On success the editorials screen is opened; every
											// other answer first hides the dialog, then picks a
											// message.
											if (result.equalsIgnoreCase("sucesso")) {

												((BaseActivity) getActivity()).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_EDITORIAIS, true, "Editoriais");
											} else {
												MyDialogs.hideProgressMessage();
												// Answers are matched in order. Text containing "Não
												// foram encontrad" gives the no-editorials toast,
												// "false" fetches the stored preferences, other
												// non-empty text is shown verbatim, and an empty
												// answer asks the user to try again later.
												if (result.contains("Não foram encontrad")) {
													Toast.makeText(((BaseActivity) getActivity()), R.string.nao_ha_editoriais, Toast.LENGTH_LONG).show();
												} else if (result.equalsIgnoreCase("false")) {
													MyDialogs.showProgressDialog((BaseActivity) getActivity());
													// On success this tells the user it is a first
													// access and opens the configuration screen again;
													// otherwise it reports the configuration as
													// unavailable.
													new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS), (BaseActivity) getActivity(), new MyAsynkMethods() {

														@Override
														public void onPostExecute(String result) {
															MyDialogs.hideProgressMessage();
															if (result.equalsIgnoreCase("sucesso")) {
																Toast.makeText(((BaseActivity) getActivity()), R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
																((BaseActivity) getActivity()).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_CONFIGURACOES, false, "Config. Notícias");
															} else {
																Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
															}

														}
													}).execute(getString(R.string.URL_LISTAR_PREFS));
												} else if (!result.equalsIgnoreCase("")) {
													Toast.makeText(((BaseActivity) getActivity()), result, Toast.LENGTH_LONG).show();
												} else {
													Toast.makeText(((BaseActivity) getActivity()), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
												}
											}

										}
									}).execute((String[]) null);
								} else {
									Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
								}

							}
						}).execute(getString(R.string.URL_SALVAR_PREFS));
					} else {
						// Without network no request starts, and the user only gets the
						// no-internet message dialog.
						MyDialogs.hideProgressMessage();
						MyDialogs.showMessageDialog(((BaseActivity) getActivity()), getString(R.string.seminternet), getString(R.string.atencaoo));
					}
				}
			}
		});

		return v;
	}

	private void iniciarcomponents(View v) {

		lvpais = (ListView) v.findViewById(R.id.configlvpais);
		lvidioma = (ListView) v.findViewById(R.id.configlvidioma);
		lveditorial = (ListView) v.findViewById(R.id.configlveditorial);
		lvagencia = (ListView) v.findViewById(R.id.configlvagencia);
		imgOk = (TextView) v.findViewById(R.id.configconfirm);

	}

	/**
	 * Adapter over the Configuracao items that keeps its own reference to the list. The checkbox
	 * clicks modify those same items, and that is the state the confirm button later reads through
	 * the adapter.
	 */
	private class ListaConfigs extends ArrayAdapter<Configuracao> {

		List<Configuracao> itens;

		public ListaConfigs(Context context, List<Configuracao> itens) {
			super(context, R.layout.agencia_checks, itens);
			this.itens = itens;

		}

		public int getCount() {
			return this.itens.size();
		}

		public Configuracao getItem(int position) {
			return this.itens.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Relies on Configuracao's equals and returns -1 when the item is absent.
		 */
		public int getPosition(Configuracao item) {
			return itens.indexOf(item);
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// Recycled rows keep a previous item's checkbox, which is why the text and checked
			// state are set again on every call.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, which the InflateParams suppression covers.
				view = inflater.inflate(R.layout.agencia_checks, null);
			}

			CheckBox item = (CheckBox) view.findViewById(R.id.lvconfigcheckbox);

			item.setText(getItem(position).getDescricao());
			// This tag is overwritten just below, so the checkbox ends up tagged with the position
			// only.
			item.setTag(getItem(position));

			item.setChecked(getItem(position).isCheck());

			// the tag holds the row position so the click handler can update the matching item
			item.setTag(position);
			// A fresh listener is set on each bind, and it reads the position from the tag.
			item.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					CheckBox cb = (CheckBox) v;
					// By the time onClick runs the CheckBox has already toggled, so isChecked is
					// the new state; for example, unticking row 2 sets item 2's check to false.
					itens.get((Integer) cb.getTag()).setCheck(cb.isChecked());
				}
			});

			return view;
		}
	}
}
