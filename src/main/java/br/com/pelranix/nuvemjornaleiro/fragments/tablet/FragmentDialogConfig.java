/*
 * Shows a settings dialog with four checkbox lists (countries, agencies, languages, editorials)
 * built from MyExtras configuration lists. Confirm requires at least one selection per list and
 * toasts only the first missing one. It then saves the choices with SalvarConfigAgencia and, on
 * "sucesso", loads the editorial list with ListEditoriaisTransaction. Only after both succeed is
 * the dialog closed and the activity switched to the editorials fragment. The context must be a
 * TabletBaseActivity, because the confirm path casts it.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.app.Dialog;
import android.content.Context;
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

public class FragmentDialogConfig {

	public static void showDialog(final Context act) {

		final Dialog dialog = new Dialog(act);
		dialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
		dialog.setTitle(R.string.configuracoes_noticias);
		dialog.setContentView(R.layout.agencia_tela_tablet);
		final ListView lvpais = (ListView) dialog.findViewById(R.id.configlvpais);
		final ListView lvidioma = (ListView) dialog.findViewById(R.id.configlvidioma);
		final ListView lveditorial = (ListView) dialog.findViewById(R.id.configlveditorial);
		final ListView lvagencia = (ListView) dialog.findViewById(R.id.configlvagencia);
		TextView tvConfirmar = (TextView) dialog.findViewById(R.id.configconfirm);
		lvpais.setAdapter(new ListaConfigs(act, MyExtras.initListsConfiguracao(act, "config_paises")));
		lvagencia.setAdapter(new ListaConfigs(act, MyExtras.initListsConfiguracao(act, "config_agencias")));
		lvidioma.setAdapter(new ListaConfigs(act, MyExtras.initListsConfiguracao(act, "config_idiomas")));
		lveditorial.setAdapter(new ListaConfigs(act, MyExtras.initListsConfiguracao(act, "config_editoriais")));

		MyUtil.setListViewHeightBasedOnChildren(lveditorial);
		MyUtil.setListViewHeightBasedOnChildren(lvpais);
		MyUtil.setListViewHeightBasedOnChildren(lvagencia);
		MyUtil.setListViewHeightBasedOnChildren(lvidioma);

		tvConfirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each string is built from the matching adapter; an empty result is treated below
				// as nothing chosen in that list.
				String paises = MyUtil.getConfiguracaoAdapter(lvpais.getAdapter()), agencia = MyUtil.getConfiguracaoAdapter(lvagencia.getAdapter()),
						editorial = MyUtil.getConfiguracaoAdapter(lveditorial.getAdapter()), idioma = MyUtil.getConfiguracaoAdapter(lvidioma.getAdapter());
				// Each later check also requires `finalizar`, so only one toast appears, in the
				// order agency, country, editorial, language. For example, with agency and
				// language both empty, only selecionar_agencia is shown.
				boolean finalizar = true;

				if (agencia.isEmpty()) {

					finalizar = false;

					Toast.makeText(act, R.string.selecionar_agencia,
							Toast.LENGTH_LONG).show();
				}
				if (paises.isEmpty() && finalizar) {

					finalizar = false;

					Toast.makeText(act, R.string.selecionar_pais,
							Toast.LENGTH_LONG).show();
				}
				if (editorial.isEmpty() && finalizar) {

					finalizar = false;

					Toast.makeText(act, R.string.selecionar_editorial,
							Toast.LENGTH_LONG).show();
				}
				if (idioma.isEmpty() && finalizar) {

					finalizar = false;

					Toast.makeText(act, R.string.selecionar_idioma,
							Toast.LENGTH_LONG).show();
				}
				if (finalizar) {
					// The cast throws ClassCastException if showDialog was given a Context that is
					// not a TabletBaseActivity.
					if (MyUtil.isNetworkAvailable((TabletBaseActivity) act)) {

						MyDialogs
								.showProgressDialog((TabletBaseActivity) act);
						new SalvarConfigAgencia(act.getString(R.string.URL_SALVAR_PREFS),
								(TabletBaseActivity) act, agencia, editorial, idioma, paises, new MyAsynkMethods() {
							
							@Override
							public void onPostExecute(String resultado) {
								// The progress dialog is hidden on every save result before the
								// result is checked.
								MyDialogs
								.hideProgressMessage();
								// Compared case-insensitively; any other result string is shown to
								// the user as it stands.
								if (resultado.equalsIgnoreCase("sucesso")) {
									// Network is checked again before the second request, since
									// time has passed during the save.
									if (MyUtil
											.isNetworkAvailable((TabletBaseActivity) act)) {

										MyDialogs
												.showProgressDialog((TabletBaseActivity) act);
										new ListEditoriaisTransaction(
												act.getString(R.string.URL_LISTA_EDITORIAIS),
												(TabletBaseActivity) act, 
												new MyAsynkMethods() {
													
													@Override
													public void onPostExecute(
															String resultadoLista) {
														// The progress dialog, the settings dialog and the
														// fragment switch are handled only after both
														// requests succeed; `operacao` is set before
														// changeFragment is called.
														if (resultadoLista
																.equalsIgnoreCase("sucesso")) {
															MyDialogs
																	.hideProgressMessage();
															dialog.dismiss();
															FragmentTabletPrincipal.operacao = "noticias";
															((TabletBaseActivity) act)
																	.changeFragment(
																			TabletBaseActivity.FRAGMENTS.FRAGMENTO_EDITORIAIS,
																			true,
																			act.getString(com.jornaleiro.leitor.R.string.app_name));
														} else {
															MyDialogs
																	.hideProgressMessage();
															// An empty result falls back to a generic retry
															// message; otherwise the returned text is shown.
															if (!resultadoLista
																	.equalsIgnoreCase("")) {

																Toast.makeText(
																		(TabletBaseActivity) act,
																		resultadoLista,
																		Toast.LENGTH_LONG)
																		.show();
															} else {

																Toast.makeText(
																		(TabletBaseActivity) act,
																		R.string.tente_novamente_em_alguns_instantes,
																		Toast.LENGTH_LONG)
																		.show();
															}
														}
													}
												}).execute((String[]) null);
									} else {
										MyDialogs
												.hideProgressMessage();
										MyDialogs
												.showMessageDialog(
														(TabletBaseActivity) act,
														(
														((TabletBaseActivity) act)
																.getString(R.string.seminternet)),
														((TabletBaseActivity) act)
																.getString(R.string.atencaoo));
									}
								} else {

									// On a failed save the dialog stays open, so the user can
									// adjust the choices and confirm again.
									Toast.makeText(act, resultado,
											Toast.LENGTH_LONG).show();
								}
							}
						}).execute(act.getString(R.string.URL_SALVAR_PREFS));
					} else {
						MyDialogs.showMessageDialog(
								(TabletBaseActivity) act,
								(((TabletBaseActivity) act)
										.getString(R.string.seminternet)),
								((TabletBaseActivity) act)
										.getString(R.string.atencaoo));
					}
				}
			}
		});

		dialog.show();
	}

	/**
	 * Array adapter whose rows are checkboxes. Clicks write the checked state straight into the
	 * Configuracao objects of `itens`, the same objects that getItem returns.
	 */
	private static class ListaConfigs extends ArrayAdapter<Configuracao> {
		List<Configuracao> itens;

		public ListaConfigs(Context context, List<Configuracao> itens) {
			super(context, R.layout.agencia_checks, itens);

			this.itens = itens;
		}

		@Override
		public int getCount() {
			return this.itens.size();
		}

		@Override
		public Configuracao getItem(int position) {
			return this.itens.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the row positions, so they change if the list order changes.
			return position;
		}

		@Override
		public int getPosition(Configuracao configuracao) {
			// Uses indexOf, so lookup follows Configuracao's equals and returns -1 when the item
			// is absent.
			return this.itens.indexOf(configuracao);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;

			// A recycled row is reused; a new one is inflated without a parent.
			if (vi == null) {

				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				vi = inflater.inflate(R.layout.agencia_checks, null);
			}

			CheckBox checkBox = (CheckBox) vi
					.findViewById(R.id.lvconfigcheckbox);

			checkBox.setText(getItem(position).getDescricao());

			checkBox.setTag(getItem(position));

			// The checked state is set from the model on every bind, so a recycled row does not
			// keep the previous item's tick.
			checkBox.setChecked(getItem(position).isCheck());

			// the tag holds the row position used by the click listener
			checkBox.setTag(position);
			// A new listener is attached on each bind; it reads the position from the tag at click
			// time, so a recycled row updates the item it currently shows.
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CheckBox checkBox = (CheckBox) v;
					// Copies the checkbox's new state into the model; nothing else records the
					// user's selection.
					itens.get((Integer) checkBox.getTag()).setCheck(
							checkBox.isChecked());
				}
			});

			return vi;
		}
	}
}
