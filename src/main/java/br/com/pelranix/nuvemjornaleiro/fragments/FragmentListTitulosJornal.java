/*
 * Lists the newspaper titles of the region chosen in FragmentJornalRegioes, reading them from
 * MyExtras under "conteudo_jornais" and using FragmentJornalRegioes.currentRegiao as the title.
 * The list is filled in a Runnable posted to the ListView; if the list is null or empty, the
 * fragment shows a no-content toast and goes back instead. Tapping a row stores the item in the
 * static jornal field and runs a ThumbTransaction for its id. On a "sucesso" result it sends a
 * screen view, saves "acao_jornais" under "tipo_acao" and opens the thumbnail shelf.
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

public class FragmentListTitulosJornal extends Fragment {

    /**
     * Set only inside the posted Runnable; rows exist only after that, so no row can be clicked
     * before this field has a value.
     */
    List<Revista> thumbjornais = null;
    ListView listView;
    /**
     * Static and public, so it holds the last clicked item for other code; it is assigned before
     * the connectivity check, so it changes even when the device is offline.
     */
    public static Revista jornal;
    private Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        BaseActivity.titulo = (FragmentJornalRegioes.currentRegiao);

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Read once when the view is created; the posted Runnable uses this same list.
        final List<Revista> jornaisconteudo = MyExtras.initListsConteudo(getActivity(), "conteudo_jornais");

        listView = (ListView) view.findViewById(R.id.listalvConteudo);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // position indexes straight into thumbjornais because the adapter is backed by
                // that same list.
                jornal = thumbjornais.get(position);

                if (MyUtil.isNetworkAvailable(getActivity())) {
                    MyDialogs.showProgressDialog((BaseActivity) getActivity());

                    new ThumbTransaction(getString(R.string.URL_LIST_CONTEUDOS)
                            + jornal.getIdRevista(),
                            (BaseActivity) getActivity(),
                            "jornal",
                            new MyAsynkMethods() {

                                @Override
                                public void onPostExecute(
                                        String resultado) {
                                    MyDialogs.hideProgressMessage();
                                    // If the fragment was detached while the request ran,
                                    // getActivity is null and the result is dropped after the
                                    // dialog has been hidden.
                                    if (getActivity() == null) return;

                                    if (resultado.equalsIgnoreCase("sucesso")) {

                                        AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
                                        mTracker = application.getDefaultTracker();
                                        mTracker.setScreenName(getString(R.string.cat_jornal) + " " + jornal.getNome());
                                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                        SocialUtils.saveListField(getActivity(), "tipo_acao", "acao_jornais");

                                        ((BaseActivity) getActivity())
                                                .changeFragment(
                                                        BaseActivity.FRAGMENTS.FRAGMENTO_ESTANTE_THUMB, false, jornal.getNome());
                                    } else {
                                        // An empty result gets the generic retry message; any
                                        // other text is shown as received.
                                        if (!resultado.equalsIgnoreCase(""))
                                            Toast.makeText((BaseActivity) getActivity(), resultado,
                                                    Toast.LENGTH_LONG).show();
                                        else
                                            Toast.makeText((BaseActivity) getActivity(), R.string.tente_novamente_em_alguns_instantes,
                                                    Toast.LENGTH_LONG).show();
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


        // Posting defers filling the list, and the possible onBackPressed, until the message queue
        // runs this after onCreateView has returned the view.
        listView.post(new Runnable() {

            @Override
            public void run() {
                if (jornaisconteudo != null && !jornaisconteudo.isEmpty()) {
                    thumbjornais = jornaisconteudo;
                    ListaCategoriaJornal adaptador = new ListaCategoriaJornal(getActivity(), thumbjornais);
                    listView.setAdapter(adaptador);
                } else {
                    Toast.makeText(getActivity(), R.string.sem_conteudo_regiao,
                            Toast.LENGTH_LONG).show();
                    ((BaseActivity) getActivity()).onBackPressed();
                }
            }
        });
        return view;

    }

    /**
     * Display-only adapter: rows show getNome and carry no listener of their own, because clicks
     * go through the ListView's item listener set above.
     */
    private class ListaCategoriaJornal extends ArrayAdapter<Revista> {

        List<Revista> itens;

        public ListaCategoriaJornal(Context context, List<Revista> objects) {
            super(context, R.layout.item_list_revistas, objects);
            itens = objects;
        }

        @Override
        public int getCount() {
            return itens.size();
        }

        @Override
        public Revista getItem(int position) {
            return itens.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getPosition(Revista item) {
            return itens.indexOf(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_list_revistas, null);
            }
            TextView tv = (TextView) rowView.findViewById(R.id.itemrevistatvItem);
            tv.setText(itens.get(position).getNome());
            return rowView;
        }

    }
}
