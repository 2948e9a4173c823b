/*
 * Shows the current subscriber's downloaded contents, read from the local database, in a
 * single-column list and reloads them whenever a local "fim-download" broadcast arrives.
 * onCreateView loads the list through DAOConteudo and closes the database, then initComponent
 * builds the buttons, layout manager and adapter, and initListner wires the click handler. The
 * receiver is registered in onStart and unregistered in onStop, so reloads happen only while the
 * fragment is started. The adapter is handed both buttons and alerta.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.adapter.AdapterConteudosBaixados;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import java.util.List;

public class FragmentConteudosBaixados extends Fragment {

    private AdapterConteudosBaixados adapter;
    private RecyclerView gridView;
    private GridLayoutManager layoutManager;
    private View view = null;
    private List<Thumb> list;
    private DAOConteudo daoConteudo;
    private AlertDialog alerta;
    private Button btnEstanteON;
    private Button btnEstanteOFF;

    /**
     * Rebuilds the whole adapter from a fresh query instead of changing the old list. The null
     * check skips any broadcast that arrives before initComponent has created the first adapter.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * Verifica se o adapter não é nulo.
             */
            if (adapter != null) {
                daoConteudo = new DAOConteudo(context);
                list = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
                // The database is closed straight after each query, matching the load in
                // onCreateView.
                DatabaseManager.getInstance().closeDatabase();
                adapter = new AdapterConteudosBaixados(getActivity(), list, alerta, btnEstanteON, btnEstanteOFF);
                // Reuses the layout manager made in initComponent, so the grid keeps its
                // one-column vertical setup.
                gridView.setLayoutManager(layoutManager);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onStart() {
        // Pairs with onStop; each register here is matched by exactly one unregister there.
        super.onStart();
        /**
         * Registra o mReceiver para receber mensagens.
         */
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("fim-download"));
    }

    @Override
    public void onStop() {
        super.onStop();
        /**
         * Desregistra o mReceiver para receber mensagens.
         */
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_conteudos_baixados, container, false);
        // The list must be loaded before initComponent, because the adapter is built from it
        // there.
        daoConteudo = new DAOConteudo(view.getContext());
        list = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
        DatabaseManager.getInstance().closeDatabase();
        initComponent(view);
        initListner();
        SocialUtils.exibirMensagemEstanteOff(getActivity(), inflater);
        return view;
    }

    private void initComponent(View view) {

        // Reads from the view field, which is the same object onCreateView passes in as the
        // parameter.
        btnEstanteON = (Button) this.view.findViewById(R.id.btnEstanteON_conteudos_baixados_fragment);
        btnEstanteON.setClickable(true);
        // SocialUtils.getInt returns an Integer that is unboxed here; a stored value of 1 hides
        // the button.
        if (SocialUtils.getInt(getActivity(), "ESTANTE_OFF").intValue() == 1) {
            btnEstanteON.setVisibility(View.GONE);
        }
        btnEstanteOFF = (Button) this.view.findViewById(R.id.btnEstanteOFF_conteudos_baixados_fragment);
        // This button is made non-clickable and gets no listener; only its background is changed,
        // by the handler below.
        btnEstanteOFF.setClickable(false);

        gridView = (RecyclerView) this.view.findViewById(R.id.lv_conteudos_baixados_fragment);
        adapter = new AdapterConteudosBaixados(getActivity(), list, alerta, btnEstanteON, btnEstanteOFF);
        // The arguments are one span, orientation 1 (RecyclerView.VERTICAL) and no reversed
        // layout, which gives a single vertical column.
        layoutManager = new GridLayoutManager(getActivity(), 1, 1, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(adapter);
    }

    private void initListner() {

        // Both branches do the same thing: set the hover background, store AVISO_CONTEUDO_ESTANTE
        // = 1 and go back. The difference is that when FragmentDetalhesGeral.movedestante is true,
        // a network connection is required first. Without one, only a toast with the seminternet
        // string is shown and nothing is stored.
        btnEstanteON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Nuvem
                if (!FragmentDetalhesGeral.movedestante) {
                    btnEstanteON.setBackgroundResource(R.drawable.menu_lista_categoria_hover);
                    btnEstanteOFF.setBackgroundResource(R.drawable.menu_lista_categoria);
                    SocialUtils.setInt(getActivity(), "AVISO_CONTEUDO_ESTANTE", 1);
                    getActivity().onBackPressed();
                } else {
                    if (MyUtil.isNetworkAvailable(getActivity())) {
                        btnEstanteON.setBackgroundResource(R.drawable.menu_lista_categoria_hover);
                        btnEstanteOFF.setBackgroundResource(R.drawable.menu_lista_categoria);
                        SocialUtils.setInt(getActivity(), "AVISO_CONTEUDO_ESTANTE", 1);

                        getActivity().onBackPressed();
                    } else {
                        Toast.makeText(view.getContext(), getString(R.string.seminternet), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
