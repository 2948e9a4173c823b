/*
 * Shows the newspaper section as one list with two modes, switched by a pair of buttons. One mode
 * lists regions, which are Jornal entries from MyExtras.initListsCategoriasJornais. The other
 * lists all titles, which are Revista entries fetched once and then cached. Tapping a region row
 * runs a ListsTransactions for that region and, on a "sucesso" result, stores the region name in
 * the static currentRegiao, sends an analytics screen view and opens the newspaper-titles
 * fragment, which uses that name as its title. Tapping a title row runs a ThumbTransaction, passes
 * the item to FragmentListTitulosRevista through its static field and opens the thumbnail shelf.
 * Each network action first checks connectivity, shows a progress dialog, and hides it when the
 * callback arrives.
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
import br.com.pelranix.nuvemjornaleiro.models.Jornal;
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

public class FragmentJornalRegioes extends Fragment {

    /**
     * Region list shown in the default mode; if the local list is empty it stays null and the
     * fragment backs out before any button can be used.
     */
    List<Jornal> jornais = null;
    /**
     * Cache for the all-titles mode: null means not yet loaded, so the first tap on btnTodos
     * fetches it and later taps reuse it without a network call.
     */
    List<Revista> thumbrevistas = null;
    ListView listView;
    Button btnCat;
    Button btnTodos;
    /**
     * Static so FragmentListTitulosJornal can read it as its title; it starts as an empty string
     * and is set only after a region's transaction reports success.
     */
    public static String currentRegiao = "";
    /**
     * Reassigned from the application's default tracker each time before a screen view is sent.
     */
    private Tracker mTracker;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets the shared title before the view is built; FragmentListTitulosJornal later replaces
        // it with currentRegiao.
        BaseActivity.titulo = (getActivity().getString(R.string.jornais_));

        View view = inflater.inflate(R.layout.fragment_revistas, container, false);
        listView = (ListView) view.findViewById(R.id.revistaslvRevistas);

        btnCat = (Button) view.findViewById(R.id.revistasbtnCategoria);
        btnCat.setText("Estados");

        // Each button takes half of BaseActivity.width, e.g. 1080 gives 540 apiece; btnCat edits
        // its layout params, while btnTodos below uses setWidth.
        ViewGroup.LayoutParams params = btnCat.getLayoutParams();
        params.width = BaseActivity.width / 2;
        btnCat.setLayoutParams(params);
        // Switches back to region mode from the in-memory jornais list with no network call, and
        // swaps the backgrounds so the pressed button shows its hover state. btnTodos is
        // referenced here before it is assigned below, which works because the listener only runs
        // on a click after onCreateView has finished.
        btnCat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListaCategoriaJornal adaptador = new ListaCategoriaJornal(v.getContext(), jornais);
                listView.setAdapter(adaptador);

                btnCat.setBackgroundResource(R.drawable.menu_lista_categoria_hover);
                btnTodos.setBackgroundResource(R.drawable.menu_lista_todos);
            }
        });

        btnTodos = (Button) view.findViewById(R.id.revistasbtnTodos);
        btnTodos.setWidth(BaseActivity.width / 2);
        btnTodos.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(final View v) {

                // First use fetches the titles list; afterwards the else branch just rebuilds the
                // adapter from the cache.
                if (thumbrevistas == null) {


                    if (MyUtil.isNetworkAvailable(getActivity())) {
                        MyDialogs.showProgressDialog((BaseActivity) getActivity());

                        new ListsTransactions(getString(R.string.URL_LIST_TITULOS_JORNAIS),
                                (BaseActivity) getActivity(),
                                "conteudo jornal",
                                new MyAsynkMethods() {

                                    @Override
                                    public void onPostExecute(
                                            String resultado) {

                                        MyDialogs.hideProgressMessage();

                                        // Only the literal result "sucesso" (any case) counts as
                                        // success; the list is then read from MyExtras under the
                                        // key "conteudo_jornais", the same key
                                        // FragmentListTitulosJornal reads.
                                        if (resultado.equalsIgnoreCase("sucesso")) {

                                            thumbrevistas = MyExtras
                                                    .initListsConteudo(getActivity(), "conteudo_jornais");

                                            // Same adapter and background swap as the cached
                                            // branch below, so both paths leave the screen in the
                                            // same state.
                                            ListaJornalTodos adaptador = new ListaJornalTodos(
                                                    v.getContext(),
                                                    thumbrevistas);
                                            listView.setAdapter(adaptador);

                                            btnTodos.setBackgroundResource(R.drawable.menu_lista_todos_hover);
                                            btnCat.setBackgroundResource(R.drawable.menu_lista_categoria);
                                        } else {
                                            // An empty result falls back to the generic retry
                                            // message; any other text is shown to the user as
                                            // received.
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
                        // When offline a dialog is shown and thumbrevistas stays null, so the next
                        // tap tries the fetch again.
                        MyDialogs.showMessageDialog(getActivity(),
                                getString(R.string.seminternet),
                                getString(R.string.atencao));
                    }
                } else {

                    ListaJornalTodos adaptador = new ListaJornalTodos(
                            v.getContext(),
                            thumbrevistas);
                    listView.setAdapter(adaptador);

                    btnTodos.setBackgroundResource(R.drawable.menu_lista_todos_hover);
                    btnCat.setBackgroundResource(R.drawable.menu_lista_categoria);
                }
            }
        });

        // Regions are the initial mode; a null or empty list means there is nothing to show, so
        // the fragment goes back and returns the view without setting an adapter.
        List<Jornal> localJornais = MyExtras.initListsCategoriasJornais(getActivity());

        if (localJornais != null && !localJornais.isEmpty()) {
            jornais = localJornais;
        } else {
            ((BaseActivity) getActivity()).onBackPressed();
            return view;
        }
        ListaCategoriaJornal adaptador = new ListaCategoriaJornal(view.getContext(), jornais);
        listView.setAdapter(adaptador);
        return view;
    }

    /**
     * Adapter for region rows, backed directly by the list it is given, so getCount and getItem
     * follow that list's current contents.
     */
    private class ListaCategoriaJornal extends ArrayAdapter<Jornal> {

        List<Jornal> itens;

        public ListaCategoriaJornal(Context context, List<Jornal> objects) {
            super(context, R.layout.item_list_revistas, objects);
            itens = objects;
        }

        @Override
        public int getCount() {
            return itens.size();
        }

        @Override
        public Jornal getItem(int position) {
            return itens.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public int getPosition(Jornal item) {
            return itens.indexOf(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old view, so the tag and click listener are reset on every
            // bind; without this a reused row would open the region it showed before.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_list_revistas, null);
            }

            RelativeLayout rel = (RelativeLayout) rowView.findViewById(R.id.itemrevistalay);
            rel.setTag(itens.get(position));
            rel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (MyUtil.isNetworkAvailable(getActivity())) {
                        final Jornal revista = (Jornal) v.getTag();

                        MyDialogs.showProgressDialog((BaseActivity) getActivity());

                        // The region's id is appended to the titles URL to scope the request to
                        // that region, whereas the all-titles mode uses the same URL with no
                        // suffix.
                        new ListsTransactions(getString(R.string.URL_LIST_TITULOS_JORNAIS) + revista.getIdJornal(),
                                (BaseActivity) getActivity(),
                                "conteudo jornal",
                                new MyAsynkMethods() {

                                    @Override
                                    public void onPostExecute(
                                            String resultado) {

                                        MyDialogs.hideProgressMessage();

                                        if (resultado.equalsIgnoreCase("sucesso")) {

                                            // Stored before changeFragment so the titles fragment
                                            // can read the region name in its onCreateView.
                                            FragmentJornalRegioes.currentRegiao = revista.getDescricao();

                                            final AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
                                            mTracker = application.getDefaultTracker();
                                            // Screen name joins the journal-category string, the
                                            // category-action string and the region description
                                            // with single spaces.
                                            mTracker.setScreenName(getString(R.string.cat_jornal) + " " + getString(R.string.act_categoria) + " " + revista.getDescricao());
                                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                            ((BaseActivity) getActivity())
                                                    .changeFragment(
                                                            BaseActivity.FRAGMENTS.FRAGMENTO_TITULOS_JORNAL, false, revista.getDescricao());

                                        } else {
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

            TextView tv = (TextView) rowView.findViewById(R.id.itemrevistatvItem);
            tv.setText(itens.get(position).getDescricao());
            return rowView;
        }

    }

    /**
     * Adapter for the all-titles mode: same binding pattern as the region adapter, but each row
     * carries a Revista and is labelled with getNome instead of getDescricao.
     */
    private class ListaJornalTodos extends ArrayAdapter<Revista> {

        List<Revista> itens;

        public ListaJornalTodos(Context context, List<Revista> objects) {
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


            RelativeLayout rel = (RelativeLayout) rowView.findViewById(R.id.itemrevistalay);
            rel.setTag(itens.get(position));
            rel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (MyUtil.isNetworkAvailable(getActivity())) {
                        final Revista revista = (Revista) v.getTag();

                        MyDialogs.showProgressDialog((BaseActivity) getActivity());
                        // Content URL plus the title's id. On "sucesso" the item is passed to
                        // FragmentListTitulosRevista through its static field, and "acao_revista"
                        // is saved under "tipo_acao" before the shelf opens.
                        new ThumbTransaction(getString(R.string.URL_LIST_CONTEUDOS)
                                + revista.getIdRevista(),
                                (BaseActivity) getActivity(),
                                "revista",
                                new MyAsynkMethods() {

                                    @Override
                                    public void onPostExecute(
                                            String resultado) {
                                        MyDialogs.hideProgressMessage();

                                        if (resultado.equalsIgnoreCase("sucesso")) {

                                            FragmentListTitulosRevista.revista = revista;

                                            AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
                                            mTracker = application.getDefaultTracker();
                                            mTracker.setScreenName(getString(R.string.cat_jornal) + " " + getString(R.string.act_todos) + " " + revista.getDescricao());
                                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                            Bundle bundle = new Bundle();
                                            SocialUtils.saveListField(getActivity(), "tipo_acao", "acao_revista");

                                            ((BaseActivity) getActivity())
                                                    .changeFragment(
                                                            BaseActivity.FRAGMENTS.FRAGMENTO_ESTANTE_THUMB, false, revista.getNome());

                                        } else {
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

            TextView tv = (TextView) rowView.findViewById(R.id.itemrevistatvItem);
            tv.setText(itens.get(position).getNome());
            return rowView;
        }

    }
}
