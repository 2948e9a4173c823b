/*
 * Shows the magazine titles read from the stored extras under "conteudo_revistas" as a list, and
 * when one is tapped, fetches that title's contents before opening the shelf-thumb fragment.
 * onCreateView reads the list once and hands it to the inner adapter. The click listener indexes
 * the same thumbrevistas list by position, both for the request URL and for the chosen Revista.
 * The chosen title is published through the static revista field, which is set only when the fetch
 * reports "sucesso".
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class FragmentListTitulosRevista extends Fragment {
	ListView listView;

	List<Revista> thumbrevistas = null;

	private Tracker mTracker;

	public static Revista revista;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The title bar text comes from the static current category of FragmentRevistasCategorias,
		// so that value must be set before this fragment is created.
		BaseActivity.titulo = FragmentRevistasCategorias.currentCategoria;

		View view = inflater.inflate(R.layout.fragment_list, container, false);

		List<Revista> conteudos = MyExtras.initListsConteudo(getActivity(),
				"conteudo_revistas");

		// On a null or empty list the activity is sent back, but the view is still built and
		// returned; thumbrevistas then stays null, and the adapter's getCount treats null as zero
		// rows.
		if (conteudos == null || conteudos.isEmpty()) {

			((BaseActivity) getActivity()).onBackPressed();

		} else {
			thumbrevistas = conteudos;
		}

		listView = (ListView) view.findViewById(R.id.listalvConteudo);
		ListaCategoriaRevista categoriasAdapter = new ListaCategoriaRevista(
				view.getContext(), thumbrevistas);
		listView.setAdapter(categoriasAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				// Without a connection no request starts, and an alert is shown instead.
				if (MyUtil.isNetworkAvailable(getActivity())) {

					MyDialogs.showProgressDialog((BaseActivity) getActivity());
					// The request URL is the configured base string with the title's id appended
					// directly, with no separator added here; for example, id 12 yields the base
					// followed by "12".
					new ThumbTransaction(getString(R.string.URL_LIST_CONTEUDOS)
							+ thumbrevistas.get(position).getIdRevista(),
							(BaseActivity) getActivity(), "revista",
							new MyAsynkMethods() {
								@Override
								public void onPostExecute(String result) {
									// The progress dialog shown before the request is hidden
									// first, whatever the result.
									MyDialogs.hideProgressMessage();
									// There are three outcomes: "sucesso" (in any case) opens the
									// shelf; any other non-empty text is shown as the message
									// itself in a long toast; an empty string falls back to a
									// generic retry dialog.
									if (result.equalsIgnoreCase("sucesso")) {
										revista = thumbrevistas.get(position);

										AplicacaoNuvem application = (AplicacaoNuvem) getActivity()
												.getApplication();
										mTracker = application
												.getDefaultTracker();
										// The screen name is the magazine category label, a space,
										// and the chosen title's name.
										mTracker.setScreenName(getString(R.string.cat_revista)
												+ " "
												+ revista.getNome()
												);
										mTracker.send(new HitBuilders.ScreenViewBuilder()
												.build());

										// Stores "acao_revista" under "tipo_acao" before the
										// fragment switch, so the value is already saved when the
										// shelf fragment is created.
										SocialUtils.saveListField(getActivity(), "tipo_acao", "acao_revista");
										((BaseActivity) getActivity())
												.changeFragment(
														BaseActivity.FRAGMENTS.FRAGMENTO_ESTANTE_THUMB,
														false,
														thumbrevistas.get(
																position)
																.getNome());
									} else if (!result.equalsIgnoreCase("")) {
										Toast.makeText(
												(BaseActivity) getActivity(),
												result, Toast.LENGTH_LONG)
												.show();
									} else {

										MyDialogs.showMessageDialog(
												(BaseActivity) getActivity(),
												getActivity()
														.getString(
																R.string.tente_novamente_em_alguns_instantes),
												getActivity()
														.getString(
																R.string.erro_login));

									}
								}
							}).execute((String[]) null);

				} else {
					MyDialogs.showMessageDialog(getActivity(),
							getString(R.string.seminternet),
							getString(R.string.atencao));
				}

			}
		});

		return view;
	}

	/**
	 * The adapter reads the same list object the fragment holds, and each row shows only the
	 * title's name.
	 */
	private class ListaCategoriaRevista extends ArrayAdapter<Revista> {

		List<Revista> itens;

		public ListaCategoriaRevista(Context ctx, List<Revista> itens) {
			super(ctx, R.layout.item_list_revistas, itens);
			this.itens = itens;
		}

		@Override
		public int getCount() {
			// no content loaded: the fragment is already leaving
			return itens == null ? 0 : itens.size();
		}

		@Override
		public Revista getItem(int position) {
			return itens.get(position);
		}

		@Override
		public int getPosition(Revista item) {
			// Relies on indexOf, so the lookup depends on Revista.equals and gives -1 for an item
			// that is not in the list.
			return itens.indexOf(item);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so an id identifies a title only while the list
			// order is unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row only when the ListView supplies no recycled one; the name is set
			// on every call, so a reused row never keeps an earlier title.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_list_revistas,
						null);
			}

			TextView title = (TextView) convertView
					.findViewById(R.id.itemrevistatvItem);
			title.setText(itens.get(position).getNome());

			return convertView;
		}
	}
}
