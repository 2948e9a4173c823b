/*
 * Shows search results as a grid of thumbnails on a tablet screen, filled from the list stored
 * under "list_thumbs_busca", and wires four menu entries (magazines, newspapers, shelf, news).
 * Each entry checks the network, shows a progress dialog and runs a background transaction. On
 * "sucesso" it logs a screen view with the application's tracker and asks the hosting
 * TabletBaseActivity to switch fragments; on failure it closes the dialog and shows a toast. While
 * the fragment is started, a local broadcast receiver listens for "fim-download" and resets the
 * read label of the thumb the grid adapter holds. onCreateView must run before onStart, because
 * registration uses the context of the view it inflates.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.GeralThumbAdapter;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.SpinnerAdapter;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.List;

public class FragmentTabletBusca extends Fragment {

    /**
     * Menu entries looked up in iniciarComponentes; iniciarListener then gives each one a click
     * handler.
     */
    private LinearLayout layRevista, layJornal,  layEstante, layNoticias;
    /**
     * Root view inflated in onCreateView; onStart and several callbacks reach the context through
     * it, so it has to be set first.
     */
    private View v;
    /**
     * Stays null when the stored search list is null or empty, and is handed to the grid adapter
     * as it is.
     */
    private List<Thumb> thumbs;
    GridView lv;
    /**
     * Thumbs per grid row, read from the "THUMBPORLINHAS" setting on every onCreateView; being
     * static, the last value read is shared by all instances.
     */
    public static int itensporlinha;
    /**
     * Holds the savedInstanceState of the latest onCreateView, which is null on a first creation;
     * static, so it is overwritten by each instance.
     */
    public static Bundle bundle;
    /**
     * Replaced on each successful menu action with the application's default tracker before a
     * screen view is sent.
     */
    private Tracker mTracker;
    SpinnerAdapter adapter;
    public static int qtdlinhas;
    /**
     * Hidden in iniciarComponentes, yet the magazine and newspaper callbacks still reset its
     * selection to 0.
     */
    Spinner spinner;



    /**
     * Compares the "thumb" extra with the string form of GeralThumbAdapter.thumb's id; these are
     * static fields of the adapter, so only the single thumb it last stored can be matched, and
     * its imgLer label is then set to R.string.ler.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // May be null when the broadcast carries no "thumb" extra; String.equals(null) returns
            // false, so such a broadcast changes nothing.
            String resul = intent.getStringExtra("thumb");
            if (GeralThumbAdapter.thumb != null && GeralThumbAdapter.thumb.getIdThumb().toString().equals(resul)) {
                if (GeralThumbAdapter.imgLer != null) {
                    GeralThumbAdapter.imgLer.setText(R.string.ler);
                }

            }

        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // LocalBroadcastManager delivers only within this process; the filter matches broadcasts
        // with the action "fim-download".
        LocalBroadcastManager.getInstance(v.getContext()).registerReceiver(mReceiver,
                new IntentFilter("fim-download"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregister since the activity is no longer visible
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(
                mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.activity_tab_banca, container, false);
        itensporlinha = SocialUtils.getInt(getActivity(), "THUMBPORLINHAS");
        // Records the current mode as "busca" in FragmentTabletPrincipal's static field; the menu
        // callbacks overwrite it with their own mode.
        FragmentTabletPrincipal.operacao = "busca";
        // A null or empty list only produces the toast below; the grid is still built, with thumbs
        // left null.
        List<Thumb> list = MyExtras.initListsThumb(getActivity(), "list_thumbs_busca");
        if (list != null && !list.isEmpty()) {
            thumbs = list;
        } else {
            Toast.makeText(getActivity(), R.string.sem_conteudo_exibir, Toast.LENGTH_LONG).show();
        }
        // Must come before any use of lv, layRevista and the other views, which it assigns.
        iniciarComponentes();
        // The grid itself takes neither clicks nor focus.
        lv.setClickable(false);
        lv.setFocusable(false);
        // This local adapter, not the SpinnerAdapter field, is the one given the thumbs and the
        // row width.
        GeralThumbAdapter adapter = new GeralThumbAdapter(v.getContext(), thumbs, getActivity(), itensporlinha);
        lv.setAdapter(adapter);
        // The two true flags make the image loader pause while the grid is scrolled by touch and
        // while it flings.
        lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // Closes whatever progress dialog MyDialogs still shows, now that the results are on
        // screen.
        MyDialogs.hideProgressMessage();
        iniciarListener();
        FragmentTabletBusca.bundle=savedInstanceState;
        return v;
    }

    /**
     * All four handlers share one shape: network check, progress dialog, transaction with a
     * MyAsynkMethods callback, then tracking and fragment change on "sucesso". Without network a
     * message dialog opens and no request is made.
     */
    private void iniciarListener() {
        layRevista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyUtil.isNetworkAvailable(getActivity())) {
                    MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
                    // Arguments: list URL, hosting activity, the tag "conteudo revista", and the
                    // callback that runs once the request ends.
                    ListsTransactions transaction = new ListsTransactions(
                            getString(R.string.URL_LIST_TITULOS_REVISTAS),
                            (TabletBaseActivity) getActivity(), "conteudo revista",
                            new MyAsynkMethods() {
                                @Override
                                public void onPostExecute(String resposta) {
                                    // Matched without regard to case, so "Sucesso" also counts as
                                    // success.
                                    if (resposta.equalsIgnoreCase("sucesso")) {
                                        FragmentTabletPrincipal.operacao = "revista";
                                        // The progress dialog is not hidden on this path; only the
                                        // failure branch closes it.
                                        spinner.setSelection(0);

                                        // Obtain the shared Tracker instance.
                                        AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
                                        mTracker = application.getDefaultTracker();
                                        mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_revista));
                                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                        ((TabletBaseActivity) v.getContext()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true, getString(com.jornaleiro.leitor.R.string.app_name));
                                    } else {
                                        MyDialogs.hideProgressMessage();
                                        // A reply containing "Não foram encontrad" is treated as
                                        // an empty result; any other failure text gets the generic
                                        // retry message.
                                        if (resposta.contains("Não foram encontrad")) {
                                            Toast.makeText((TabletBaseActivity)getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText((TabletBaseActivity)getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
                                        }
                                        spinner.setSelection(0);
                                    }
                                }
                            });
                    // Passes a null array as the varargs, so the transaction receives null
                    // parameters; the URL already came through the constructor.
                    String[] params = null;
                    transaction.execute(params);
                } else {
                    MyDialogs.showMessageDialog(
                            getActivity(),
                            getString(R.string.seminternet),
                            getString(R.string.atencaoo));
                }
            }
        });

        layJornal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyUtil.isNetworkAvailable(getActivity())) {
                    MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
                    // First of two chained requests: title list, sent with the same "conteudo
                    // revista" tag as the magazine entry.
                    ListsTransactions transaction = new ListsTransactions(
                            getString(R.string.URL_LIST_TITULOS_JORNAIS),
                            (TabletBaseActivity) getActivity(), "conteudo revista",
                            new MyAsynkMethods() {
                                @Override
                                public void onPostExecute(String resposta) {
                                    if (resposta.equalsIgnoreCase("sucesso")) {
                                        // The regions request starts only after the title request
                                        // returned "sucesso", so both are in storage before the
                                        // switch.
                                        ListsTransactions transaction = new ListsTransactions(
                                                getString(R.string.URL_REGIOES_JORNAIS),
                                                (TabletBaseActivity) getActivity(), "jornal",
                                                new MyAsynkMethods() {
                                                    @Override
                                                    public void onPostExecute(String resposta) {
                                                        // Success needs resposta to be "sucesso" and
                                                        // "conteudo_revistas" to be found in storage.
                                                        if (resposta.equalsIgnoreCase("sucesso") && MyExtras.initListsConteudo(getActivity(), "conteudo_revistas") != null) {

                                                            // Obtain the shared Tracker instance.
                                                            AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
                                                            mTracker = application.getDefaultTracker();
                                                            mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_jornal));
                                                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                                            // Mode is set only after both requests succeeded and
                                                            // the stored content was found.
                                                            FragmentTabletPrincipal.operacao = "jornal";
                                                            ((TabletBaseActivity) v.getContext()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true, getString(com.jornaleiro.leitor.R.string.app_name));
                                                        } else {
                                                            MyDialogs.hideProgressMessage();
                                                            // Every failure of the second request, whatever its
                                                            // text, shows the same no-content message.
                                                            Toast.makeText((TabletBaseActivity)getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                        String[] params = null;
                                        transaction.execute(params);
                                    } else {
                                        MyDialogs.hideProgressMessage();
                                        if (resposta.contains("Não foram encontrad")) {
                                            Toast.makeText((TabletBaseActivity)getActivity(), R.string.sem_conteudo, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText((TabletBaseActivity)getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    // Runs after both outer branches, so on success it fires right
                                    // after the regions request starts, before that request's
                                    // result arrives.
                                    spinner.setSelection(0);
                                }
                            });
                    String[] params = null;
                    transaction.execute(params);
                } else {
                    MyDialogs.showMessageDialog(
                            getActivity(),
                            getString(R.string.seminternet),
                            getString(R.string.atencaoo));
                }
            }
        });
        layEstante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyUtil.isNetworkAvailable(getActivity())) {
                    MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
                    // The shelf is fetched as thumbs with the tag "estante", not through
                    // ListsTransactions.
                    ThumbTransaction transaction = new ThumbTransaction(
                            getString(R.string.URL_RECUPERAR_ESTANTE),
                            (TabletBaseActivity) getActivity(),
                            "estante", new MyAsynkMethods() {
                        @Override
                        public void onPostExecute(String result) {

                            if (result.equalsIgnoreCase("sucesso")) {

                                // Obtain the shared Tracker instance.
                                AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
                                mTracker = application.getDefaultTracker();
                                mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_estante));
                                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                FragmentTabletPrincipal.operacao = "estante";
                                // Saves "acao_estante" under "tipo_acao" before the titles
                                // fragment, titled "Minha Estante", is opened.
                                SocialUtils.saveListField(getActivity(), "tipo_acao", "acao_estante");
                                ((TabletBaseActivity) getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_TITULOS, true, "Minha Estante");

                            } else {
                                MyDialogs.hideProgressMessage();
                                // Three outcomes: not-found text shows the empty-shelf message,
                                // any other non-empty text is shown as received, and an empty
                                // reply gets the retry message. The spinner is not reset on this
                                // path.
                                if (result.contains("Não foram encontrad")) {
                                    Toast.makeText((TabletBaseActivity)getActivity(), R.string.sem_conteudo_estante, Toast.LENGTH_LONG).show();
                                } else if (!result.equalsIgnoreCase("")) {
                                    Toast.makeText((TabletBaseActivity)getActivity(), result, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText((TabletBaseActivity)getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

                    String[] parameters = null;
                    transaction.execute(parameters);
                } else {
                    MyDialogs.showMessageDialog(
                            getActivity(),
                            getString(R.string.seminternet),
                            getString(R.string.atencaoo));
                }
            }
        });
        layNoticias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyUtil.isNetworkAvailable(getActivity())) {
                    MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
                    // News sections come from ListEditoriaisTransaction, which takes no tag
                    // argument.
                    ListEditoriaisTransaction transaction = new ListEditoriaisTransaction(getString(R.string.URL_LISTA_EDITORIAIS),
                            (TabletBaseActivity) getActivity(),
                            new MyAsynkMethods() {
                                @Override
                                public void onPostExecute(String result) {
                                    if (result.equalsIgnoreCase("sucesso")) {

                                        // Obtain the shared Tracker instance.
                                        AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
                                        mTracker = application.getDefaultTracker();
                                        mTracker.setScreenName(getString(R.string.cat_menu_home_tablet) + " " + getString(R.string.lab_menu_noticia));
                                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                        FragmentTabletPrincipal.operacao = "noticias";
                                        ((TabletBaseActivity) getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_EDITORIAIS, true, getActivity().getString(com.jornaleiro.leitor.R.string.app_name));
                                    } else if (result.equalsIgnoreCase("false")) {
                                        MyDialogs.showProgressDialog((TabletBaseActivity) getActivity());
                                        AgenciaConfigTransaction agenciaConfigTransaction =
                                                new AgenciaConfigTransaction(getString(R.string.URL_LISTAR_PREFS),
                                                        (TabletBaseActivity) getActivity(), new MyAsynkMethods() {
                                                    @Override
                                                    public void onPostExecute(String result) {
                                                        // Closed before either outcome, so the configuration
                                                        // dialog or the toast is not covered by it.
                                                        MyDialogs.hideProgressMessage();
                                                        if (result.equalsIgnoreCase("sucesso")) {
                                                            Toast.makeText((TabletBaseActivity)getActivity(), R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
                                                            // On success a first-access notice is shown and then
                                                            // the configuration dialog opens.
                                                            FragmentDialogConfig.showDialog(getActivity());
                                                        } else {
                                                            Toast.makeText(getActivity(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                        // The preferences URL goes both to the constructor and as
                                        // the single execute argument.
                                        agenciaConfigTransaction.execute(getString(R.string.URL_LISTAR_PREFS));
                                    } else {
                                        MyDialogs.hideProgressMessage();
                                        // Any reply other than "sucesso" or "false" is shown as
                                        // the toast text as it is.
                                        Toast.makeText((TabletBaseActivity)getActivity(), result, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                    String[] params = null;
                    transaction.execute(params);
                } else {
                    MyDialogs.showMessageDialog(
                            getActivity(),
                            getString(R.string.seminternet),
                            getString(R.string.atencaoo));
                }
            }
        });
    }


    /**
     * Binds the inflated layout's views to the fields; the view must already be in v.
     */
    private void iniciarComponentes() {
        layRevista = (LinearLayout) v.findViewById(R.id.tbmainlayrevista);
        layJornal = (LinearLayout) v.findViewById(R.id.tbmainlayjornais);
        layEstante = (LinearLayout) v.findViewById(R.id.tbmainlayestante);
        layNoticias = (LinearLayout) v.findViewById(R.id.tbmainlaynoticias);
        lv = (GridView) v.findViewById(R.id.tabthumblistathumbs);
        // The grid is tagged "revista" even though it shows search results.
        lv.setTag("revista");
        spinner = (Spinner) v.findViewById(R.id.tabmainspinner);
        // INVISIBLE keeps the spinner's space in the layout while hiding it.
        spinner.setVisibility(View.INVISIBLE);
    }

}
