/*
 * Shows the user's shelf of thumbnails and a button that switches to downloaded content. On
 * creation it either fetches the shelf from the server, when FragmentDetalhesGeral.movedestante is
 * set, or uses the stored shelf list directly, and binds it with MinhaEstanteAdapter. Pressing the
 * OFF button can first reconcile the content files on disk with the local database for the
 * logged-in subscriber. That step asks the server for records of files the database does not
 * return, then opens the downloads screen on non-tablet displays. A per-subscriber preference set
 * from the dialog checkbox skips the reconciliation and goes straight to the downloads check.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.pelranix.library.android.utils.DisplayUtils;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.MinhaEstanteAdapter;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FragmentThumbMinhaEstante extends Fragment {
    public static Thumb thumbRevista;
    private View v;

    // caminho para onde sera salvo a thumb
    private String filesDir;
    /**
     * Shared across instances. It is reset to false at the start of each estanteOFF and set to
     * true only when a server lookup for unregistered files starts, which tells check whether to
     * open the list now or leave that to the lookup's callback.
     */
    private static boolean download;
    ListView lv;
    private Button btnEstanteON;
    private Button btnEstanteOFF;
    private LinearLayout layMenuEstante;
    /**
     * False while the shelf is being fetched from the server and true when the stored list is
     * shown directly; the fetch's success callback does not change it.
     */
    public Boolean done;

    ProgressDialog mProgressDialog;

    public FragmentThumbMinhaEstante() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Set before initComponents, which compares the title with this same string to decide
        // whether to show the shelf menu, so the menu layout is made visible.
        BaseActivity.titulo = getActivity().getString(R.string.minha_estante);
        // Closed either in the stored-list branch of estanteON or in the fetch callback once the
        // server answers.
        MyDialogs.showProgressDialog((BaseActivity) getActivity());
        v = inflater.inflate(R.layout.fragment_thumb, container, false);
        filesDir = MyUtil.getPath(v.getContext());


        initComponents(v);
        initListners(v);

        // Returns the inflated view at once; when a fetch is needed, the adapter is attached later
        // from its callback.
        return estanteON();
    }

    private void initComponents(View v) {

        lv = (ListView) v.findViewById(R.id.thumblistathumbs);
        lv.setClickable(false);

        btnEstanteON = (Button) v.findViewById(R.id.thumbbtnEstanteON);
        btnEstanteON.setClickable(false);

        btnEstanteOFF = (Button) v.findViewById(R.id.thumbbtnEstanteOFF);
        btnEstanteOFF.setClickable(true);

        if(BaseActivity.titulo != null){
            if(BaseActivity.titulo.equalsIgnoreCase(getActivity().getString(R.string.minha_estante))){
                layMenuEstante = (LinearLayout) v.findViewById(R.id.thumblayMenuEstante);
                layMenuEstante.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListners(View v) {

        btnEstanteOFF.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                estanteOFF();
            }
        });

    }

    private void estanteOFF(){

        download = false;

        // A stored 1 means the user ticked the checkbox in the check dialog, so the dialog and the
        // disk reconciliation are skipped and listSmart runs directly.
        if(SocialUtils.getInt(getActivity(), "DOWNLOAD_MENSAGEM"+LoginTransaction.getInstance().getSubscriber()) == 1){
            listSmart(getActivity());
        }else{
            check(getActivity());
        }

    }

    /**
     * Opens the downloads screen only if the database reports a download for the current
     * subscriber; otherwise it shows a toast. The database is closed right after that single
     * query, before any fragment change.
     */
    private void listSmart(Context context){

        boolean existeDownload = new DAOConteudo(context).isExisteDownload(LoginTransaction.getInstance().getSubscriber());
        DatabaseManager.getInstance().closeDatabase();

        if(existeDownload){
            // Swaps the button backgrounds so OFF looks selected, and sets AVISO_CONTEUDO_ESTANTE
            // to 1 before switching to the downloads fragment.
            btnEstanteON.setBackgroundResource(R.drawable.menu_lista_categoria);
            btnEstanteOFF.setBackgroundResource(R.drawable.menu_lista_categoria_hover);
            SocialUtils.setInt(getActivity(), "AVISO_CONTEUDO_ESTANTE", 1);
            ((BaseActivity)context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_DOWNLOADS, false, context.getString(R.string.minha_estante));
        }else{
            Toast.makeText(context, R.string.sem_download, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On tablets this does nothing, so after the dialog the shelf stays on screen.
     */
    private void list(Activity activity){
        if(!DisplayUtils.isTablet(activity.getWindowManager().getDefaultDisplay())){
            listSmart(activity);
        }
    }

    @SuppressLint("InflateParams")
    private void check(final Activity context){

        View checkView = context.getLayoutInflater().inflate(R.layout.dialog_download_mensagem, null);
        CheckBox checkBox = (CheckBox)checkView.findViewById(R.id.dialog_download_mensagem_checkbox);


        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.atencao_)
                .setView(checkView)
                .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(MyUtil.isNetworkAvailable(context)) {

                            int i = 0;

                            // Lists the content files in the app path that pass
                            // MyUtil.retornaFiltroConteudo; when none match, the flow goes
                            // straight to list.
                            File folderCarregarHD = new File(MyUtil.getPath(context));
                            File[] arquivosBaixados = folderCarregarHD.listFiles(MyUtil.retornaFiltroConteudo());


                            if (arquivosBaixados.length > 0) {

                                HashMap<String, String> arquivosIds = new HashMap<String, String>();

                                String idConteudo = null;
                                for (File file : arquivosBaixados) {
                                    // The id is the file name without its last four characters, so
                                    // "1234.zip" gives "1234". Keys and values are both the id,
                                    // which also drops duplicates.
                                    idConteudo = file.getName().substring(0, file.getName().length() - 4);

                                    arquivosIds.put(idConteudo, idConteudo);
                                }

                                DAOConteudo dao = new DAOConteudo(context);
                                // Looks the ids up together with the subscriber; the result is
                                // keyed by id, which the containsKey checks below rely on.
                                HashMap<String, Thumb> lista = dao.list(arquivosIds, LoginTransaction.getInstance().getSubscriber().toString());
                                String id;
                                Thumb thmb;
                                if (lista.size() > 0) {

                                    for (Iterator<String> it = arquivosIds.values().iterator(); it.hasNext(); ) {
                                        id = it.next();

                                        if (lista.containsKey(id)) {

                                            // A record not yet linked to this subscriber is taken
                                            // out of lista, given the subscriber as idUsuario and
                                            // inserted; records already linked are left alone.
                                            if(!dao.isExisteIdUsuario(LoginTransaction.getInstance().getSubscriber(), lista.get(id).getIdThumb().toString())){
                                                thmb = lista.remove(id);
                                                thmb.setIdUsuario(Integer.valueOf(LoginTransaction.getInstance().getSubscriber()));
                                                dao.insert(thmb);
                                            }
                                        }
                                    }

                                }
                                //Se possuir arquivos baixados no banco download deve ser false
                                if (arquivosIds.size() > 0) {
                                    // A second lookup without the subscriber. Every id it returns
                                    // is dropped from arquivosIds, so only ids this lookup does
                                    // not return remain to be requested from the server.
                                    HashMap<String, Thumb> listaRemover = dao.list(arquivosIds);
                                    if (listaRemover.size() > 0){
                                        // Iterates over a clone because removing from arquivosIds
                                        // while iterating its own values would throw
                                        // ConcurrentModificationException.
                                        for (Iterator<String> it = ((HashMap<String, String>) arquivosIds.clone()).values().iterator(); it.hasNext(); ) {
                                            id = it.next();
                                            if (listaRemover.containsKey(id)) {
                                                arquivosIds.remove(id);
                                            }
                                        }
                                    }
                                    if (arquivosIds.size() > 0) {
                                        download = true;
                                        // The remaining ids are joined with commas in map order,
                                        // for example "12" and "34" become "12,34", as the request
                                        // parameter for the content list.
                                        String[] ids = Arrays.copyOf(arquivosIds.values().toArray(), arquivosIds.values().toArray().length, String[].class);

                                        StringBuilder idsRecuperar = new StringBuilder();
                                        for (i = 0; i < ids.length; i++) {
                                            if (i == 0) {
                                                idsRecuperar.append(ids[i]);
                                            } else {
                                                idsRecuperar.append(",").append(ids[i]);
                                            }
                                        }

                                        MyDialogs.showProgressDialog(context);
                                        // Runs asynchronously, so the code after this block sees
                                        // download already true and skips list; the callback calls
                                        // it instead after storing the results.
                                        new ThumbTransaction(context.getString(R.string.URL_LIST_CONTEUDOS), idsRecuperar.toString(), context, "downloads", new MyAsynkMethods() {
                                            @Override
                                            public void onPostExecute(String resutado) {

                                                MyDialogs.hideProgressMessage();
                                                if (resutado.equalsIgnoreCase("sucesso")) {
                                                    // On success the fetched records are read from the
                                                    // THUMBS_DOWNLOAD list. Each gets the subscriber id
                                                    // and the byte size of its .zip in the app path,
                                                    // then is inserted; a missing file has length 0.
                                                    List<Thumb> newList = MyExtras.initListsThumb(context, "THUMBS_DOWNLOAD");
                                                    Thumb thmb;

                                                    DAOConteudo daoConteudo2 = new DAOConteudo(context);
                                                    if (newList != null) {
                                                        for (Iterator<Thumb> it4 = newList.iterator(); it4.hasNext(); ) {
                                                            thmb = it4.next();
                                                            thmb.setIdUsuario(Integer.valueOf(LoginTransaction.getInstance().getSubscriber()));
                                                            thmb.setTamanho(Integer.valueOf(Long.valueOf(new File(MyUtil.getPath(context) + thmb.getIdThumb().toString() + ".zip").length()).toString()));
                                                            daoConteudo2.insert(thmb);
                                                        }
                                                    }
                                                    DatabaseManager.getInstance().closeDatabase();

                                                    // Called only after the rows are inserted, so
                                                    // listSmart's download check can see them.
                                                    list(context);

                                                } else {
                                                    if (!resutado.equalsIgnoreCase("")) {
                                                        Toast.makeText(context, resutado, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(context, R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        }).execute((String[]) null);

                                    }

                                }
                                if(!download){
                                    list(context);
                                }
                                // Closes the database used by the DAO above; the callback opens
                                // its own DAO and closes the database again when it finishes.
                                DatabaseManager.getInstance().closeDatabase();
                            } else {
                                list(context);
                            }

                        }else{
                            // Without a network nothing is reconciled and the list is not opened.
                            MyDialogs.showMessageDialog(context, context.getString(R.string.seminternet), context.getString(R.string.atencao));
                        }              
                    }

                })
                .setNegativeButton(R.string.nao,new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        list(context);
                    }})
                .setCancelable(false)
                .create();

        // Stores 1 or 0 under a key that includes the subscriber, so the choice is per user and is
        // read by estanteOFF next time. It takes effect on each toggle, whichever button is then
        // pressed.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SocialUtils.setInt(context, "DOWNLOAD_MENSAGEM"+LoginTransaction.getInstance().getSubscriber().toString(), isChecked?1:0);
            }

        });

        dialog.show();

    }

    private View estanteON() {
        // The flag means the shelf must be refreshed from the server. It is cleared only after a
        // successful fetch, so a failed fetch is tried again the next time the view is created.
        if(FragmentDetalhesGeral.movedestante){

            done = false;
            MyDialogs.showProgressDialog((BaseActivity)getActivity());
            new ThumbTransaction(getString(R.string.URL_RECUPERAR_ESTANTE), (BaseActivity)getActivity(), "estante", new MyAsynkMethods() {

                @Override
                public void onPostExecute(String resultado) {

                    if(resultado.equalsIgnoreCase("sucesso")){
                        MyDialogs.hideProgressMessage();
                        FragmentDetalhesGeral.movedestante = false;

                        MinhaEstanteAdapter adapter = new MinhaEstanteAdapter(v.getContext(),MyExtras.initListsThumb(getActivity(),"list_thumbs_estante"), filesDir,getActivity());
                        lv.setAdapter(adapter);

                    }else{

                        MyDialogs.hideProgressMessage();
                        // The callback may run after the fragment is detached; without an activity
                        // there is nothing to toast on or navigate back from.
                        if(getActivity() == null){
                            return;
                        }
                        // Prefix match covers both forms of the server's "not found" message;
                        // every failure while attached returns to the previous screen.
                        if(resultado.contains("Não foram encontrad")){
                            Toast.makeText((BaseActivity)getActivity(), R.string.sem_conteudo_estante, Toast.LENGTH_LONG).show();
                            ((BaseActivity)getActivity()).onBackPressed();
                        }else if(!resultado.equalsIgnoreCase("")){
                            Toast.makeText((BaseActivity)getActivity(),resultado, Toast.LENGTH_LONG).show();
                            ((BaseActivity)getActivity()).onBackPressed();
                        }else {
                            Toast.makeText((BaseActivity)getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
                            ((BaseActivity)getActivity()).onBackPressed();
                        }
                    }
                }

            }).execute((String[]) null);

        }else{
            done = true;
            MyDialogs.hideProgressMessage();
            MinhaEstanteAdapter adapter = new MinhaEstanteAdapter(v.getContext(),MyExtras.initListsThumb(getActivity(),"list_thumbs_estante"), filesDir,getActivity());
            lv.setAdapter(adapter);

        }

        return v;

    }

}
