/*
 * Shows the detail screen for one content item (a Thumb) and lets the user read it, put it on or
 * take it off the offline shelf ("estante"), or share it. onCreateView rebuilds thumb from a
 * cached JSON field, then getConteudoLocal finds the matching local record in conteudoLocal; every
 * click handler reads these two shared fields, so getConteudoLocal must run after thumb is set.
 * The shelf button keeps its state in its tag, where true means the item is on the shelf. On API
 * 23+, reading and adding to the shelf first go through requestPhonePermissions, and
 * onRequestPermissionsResult resumes the same action by request code 2 or 3. A local
 * "fim-download" broadcast, received only between onStart and onStop, reloads the local record and
 * refreshes the shelf button.
 */
package br.com.pelranix.nuvemjornaleiro.fragment.novo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.connection.DaoBuscarFoto;
import br.com.pelranix.nuvemjornaleiro.connection.DownloadAsync;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.DownloadTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.VerificaOperadoraDegustacaoTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.Permissions;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDetalhesGeralNovo extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static Boolean movedestante = false;
    /**
     * thumb is the item on screen, parsed from the cache. conteudoLocal is the entry in the saved
     * shelf list with the same idThumb, or null when there is none; getConteudoLocal recomputes
     * it.
     */
    Thumb conteudoLocal, thumb;
    LinearLayout layFacebook, layEmail;
    TextView tvRevista, tvEdicao, tvCategoria, tvDescricao;
    Button imgAddEstante, imgLer;
    LinearLayout laymain, laydetalhes;
    ImageView imgCompartilhar;
    DAOConteudo daoConteudo;
    private Tracker mTracker;
    EditText tvDDD, tvTelefone;
    Button btnOK, btnCancelar;
    /**
     * Holds DDD and number joined with no separator, e.g. "11" and "987654321" give "11987654321",
     * which is sent to the trial check in ler.
     */
    private String celular;

    ProgressDialog mProgressDialog;
    DownloadTransaction lt;

    /**
     * Filled in ler from shared preferences; it stays "naousuariovivo" until a successful phone
     * check saves "usuariovivo".
     */
    private String USUARIO_VIVO;

    @Override
    public void onStart() {
        super.onStart();

        // Sets the title held in a static field of BaseActivity, so the hosting activity can show
        // the text of the "title_detalhe_conteudo" list field.
        BaseActivity.titulo = SocialUtils.getListField(getActivity(), "title_detalhe_conteudo");
        IntentFilter intentFilter = new IntentFilter("fim-download");
        // Registering here and unregistering in onStop means download-end broadcasts reach this
        // fragment only while it is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);

    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    /**
     * Runs once per "fim-download" broadcast. The read button text changes only when the
     * broadcast's "thumb" extra matches this item's id. The local record reload, the re-enable and
     * the state refresh run for every download that ends, whatever its item.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("thumb");

            // The extra is a String, so the id is compared as text; e.g. an idThumb of 42 matches
            // only the extra "42".
            if (thumb != null && thumb.getIdThumb().toString().equals(id)) {
                // The button is found through the activity's view tree rather than through the
                // imgLer field.
                Button button = (Button) getActivity().findViewById(R.id.detalhesimgler);
                button.setText(R.string.ler);
            }

            getConteudoLocal();
            addEstanteEnabled(true);
            addEstanteState();

        }
    };

    /**
     * Reloads the shelf list from storage into the static AplicacaoNuvem.conteudosOffline, which
     * other screens share. It then scans it in order for the first Thumb with an equal idThumb.
     * thumb must be non-null here.
     */
    public void getConteudoLocal() {

        AplicacaoNuvem.conteudosOffline = MyUtil.carregarConteudoEstante(getActivity());
        // Cleared first so that a match from an earlier call does not survive when the item is no
        // longer in the list.
        conteudoLocal = null;
        for (Thumb t : AplicacaoNuvem.conteudosOffline) {
            if (t.getIdThumb().equals(thumb.getIdThumb())) {
                conteudoLocal = t;
                break;
            }
        }
    }

    public void addToDownloadQueue() {
        Toast.makeText(getActivity(), getString(R.string.aguardando_transferencia), Toast.LENGTH_LONG).show();
        // The item is stored in the download queue with status AGUARDANDO; ler and addToBookcase
        // then treat that status as "waiting".
        MyUtil.inserirDownloadFila(thumb, getActivity(), StatusEnum.AGUARDANDO.getValueInteger());
    }

    public void abrirConteudo() {
        DownloadHelper dh = new DownloadHelper();
        dh.abrirConteudo(getActivity(), conteudoLocal);
    }

    /**
     * Decides the action from the local record's status. With no record or no status, it marks the
     * item for the shelf and queues it. DISPONIVEL_OFFLINE goes back to DISPONIVEL, which takes it
     * off the shelf. DISPONIVEL goes to DISPONIVEL_OFFLINE with no new download. AGUARDANDO or
     * CARREGANDO only sets the estante flag. NORMAL sets the flag and queues it. Any other status
     * changes nothing.
     */
    public void addToBookcase() {
        int conteudosOffliine = daoConteudo.countOffline(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger());
        Log.d("Conteudo", "Conteudos Offline: " + conteudosOffliine);
        // Counts records in DISPONIVEL_OFFLINE, a different count from the countIsEstante check in
        // the click handler. With 4 the action goes ahead; with 5 or more only the limit toast is
        // shown.
        if (conteudosOffliine < 5) {
            getConteudoLocal();
            if (conteudoLocal == null || conteudoLocal.getStatusDownload() == null)
            {
                thumb.setEstante(true);
                addToDownloadQueue();
                // The button stays disabled until the "fim-download" receiver enables it again.
                addEstanteEnabled(false);
            }
            else {
                if (conteudoLocal.getStatusDownload().equals(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger())) {
                    daoConteudo.atualizaStatus(LoginTransaction.getInstance().getSubscriber(), "" + conteudoLocal.getIdThumb(), StatusEnum.DISPONIVEL.getValueInteger());
                    // Read again so that conteudoLocal has the status just written and the next
                    // click takes the right branch.
                    getConteudoLocal();
                    imgAddEstante.setBackgroundResource(R.drawable.shapeazul);
                    imgAddEstante.setText(R.string.addestante);
                    // The click handler reads this tag to choose between adding and removing, so
                    // the tag must change together with the button's look.
                    imgAddEstante.setTag(false);
                    Toast.makeText(getActivity(), R.string.item_retirado_da_estante, Toast.LENGTH_LONG).show();
                    // Also clears the estante flag, through a DAO built on the activity that
                    // closes the shared database afterwards.
                    atualizaEstante(getActivity(), thumb, false);
                } else {
                    if (conteudoLocal.getStatusDownload().equals(StatusEnum.DISPONIVEL.getValueInteger())) {
                        daoConteudo.atualizaStatus(LoginTransaction.getInstance().getSubscriber(), "" + conteudoLocal.getIdThumb(), StatusEnum.DISPONIVEL_OFFLINE.getValueInteger());
                        getConteudoLocal();
                        imgAddEstante.setBackgroundResource(R.drawable.shapecinza);
                        imgAddEstante.setText(R.string.removerestante);
                        imgAddEstante.setTag(true);
                        Toast.makeText(getActivity(), R.string.item_adicionado_a_estante, Toast.LENGTH_LONG).show();
                    } else {
                        // A download is already waiting or running, so no second queue entry is
                        // made; only the estante flag is recorded in the database.
                        if (conteudoLocal.getStatusDownload().equals(StatusEnum.AGUARDANDO.getValueInteger()) ||
                                conteudoLocal.getStatusDownload().equals(StatusEnum.CARREGANDO.getValueInteger())) {
                            thumb.setEstante(true);
                            daoConteudo.atualizaEstante(LoginTransaction.getInstance().getSubscriber(), "" + conteudoLocal.getIdThumb(), true);
                            Toast.makeText(getActivity(), "O conteúdo será adicionado para leitura offline!", Toast.LENGTH_LONG).show();
                            addEstanteEnabled(false);
                        } else if (conteudoLocal.getStatusDownload().equals(StatusEnum.NORMAL.getValueInteger())) {
                            // NORMAL means the item is known locally but not downloaded, so it is
                            // flagged for the shelf and then queued.
                            daoConteudo.atualizaEstante(LoginTransaction.getInstance().getSubscriber(), String.valueOf(conteudoLocal.getIdThumb()), true);
                            addToDownloadQueue();
                            addEstanteEnabled(false);
                        }
                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.limite_leitura_offline), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A disabled button is also dimmed to half opacity, so its look follows its clickability.
     */
    public void addEstanteEnabled(boolean b) {
        if (b) {// Habilita o botao
            imgAddEstante.setEnabled(b);
            imgAddEstante.setAlpha(1.0f);
        } else {
            imgAddEstante.setEnabled(b);
            imgAddEstante.setAlpha(.5f);
        }
    }

    /**
     * Derives the button's look and tag from conteudoLocal. It counts as on the shelf when its
     * status is DISPONIVEL_OFFLINE or its estante flag is true; e.g. a record in AGUARDANDO with
     * estante true shows the remove text.
     */
    public void addEstanteState() {
        if(conteudoLocal == null || conteudoLocal.getStatusDownload() == null)
        {
            imgAddEstante.setBackgroundResource(R.drawable.shapeazul);
            imgAddEstante.setText(R.string.addestante);
            imgAddEstante.setTag(false);
        }
        else {
            if (conteudoLocal.getStatusDownload().equals(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger()) || conteudoLocal.isEstante()) {
                imgAddEstante.setBackgroundResource(R.drawable.shapecinza);
                imgAddEstante.setText(R.string.removerestante);
                imgAddEstante.setTag(true);
            } else {
                imgAddEstante.setBackgroundResource(R.drawable.shapeazul);
                imgAddEstante.setText(R.string.addestante);
                imgAddEstante.setTag(false);
            }
        }
    }

    /**
     * The steps run in a set order. The DAO is built before any click can use it. thumb is parsed
     * before getConteudoLocal and inicializarComponents, which both read it. The views are bound
     * before the cover download and the text setters touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        daoConteudo = new DAOConteudo(getActivity().getBaseContext());

        View view = inflater.inflate(R.layout.fragment_detalhes,
                container, false);

        Gson gson = new Gson();
        // The item was saved as JSON under DETALHES_CACHE by the screen that opened this one, and
        // Gson turns it back into a Thumb.
        String json = SocialUtils.getListField(getActivity(),SocialUtils.DETALHES_CACHE);
        thumb = gson.fromJson(json, Thumb.class);
        getConteudoLocal();
        inicializarComponents(view);
        downloadFoto(thumb.getCaminhoCapa());
        tvRevista.setText(thumb.getNome());
        tvEdicao.setText(thumb.getEdicao());
        tvCategoria.setText(getString(R.string.categoria_) + thumb.getCategoria());
        tvDescricao.setText(thumb.getDescricao());
        // The first state looks only at DISPONIVEL_OFFLINE and ignores the estante flag that
        // addEstanteState also checks. A queued item flagged for the shelf therefore shows the add
        // text until a broadcast refreshes it.
        if (conteudoLocal != null && conteudoLocal.getStatusDownload() != null) {
            if (conteudoLocal.getStatusDownload() != null &&
                    conteudoLocal.getStatusDownload().equals(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger())){
                imgAddEstante.setBackgroundResource(R.drawable.shapecinza);
                imgAddEstante.setText(R.string.removerestante);
                imgAddEstante.setTag(true);
            } else {
                imgAddEstante.setBackgroundResource(R.drawable.shapeazul);
                imgAddEstante.setText(R.string.addestante);
                imgAddEstante.setTag(false);
            }
        } else {
            imgAddEstante.setBackgroundResource(R.drawable.shapeazul);
            imgAddEstante.setText(R.string.addestante);
            imgAddEstante.setTag(false);
        }

        // Tapping the main area shows or hides the details panel. isShown is also false when a
        // parent view is hidden, and then the panel is made visible.
        laymain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (laydetalhes.isShown()) {
                    laydetalhes.setVisibility(View.GONE);
                } else {
                    laydetalhes.setVisibility(View.VISIBLE);
                }

            }
        });
        imgLer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // On API 23+ reading needs the write permission: if it is granted, ler runs now;
                // otherwise code 2 is requested and onRequestPermissionsResult calls ler once it
                // is granted.
                if (Build.VERSION.SDK_INT >= 23) {//Marshmallow
                    // 2: pedido de permissao para leitura
                    if (requestPhonePermissions(2, Permissions.PERMISSIONS_WRITE_EXTERNAL)) {
                        ler();
                    }
                } else {
                    ler();
                }
            }
        });

        imgCompartilhar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share dialog has no title bar and closes when touched outside. The Dialog
                // overload of inicializarComponents binds its email and Facebook rows.
                Dialog dia = new Dialog(v.getContext());
                dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dia.setContentView(R.layout.tab_social);
                dia.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
                dia.setCanceledOnTouchOutside(true);
                inicializarComponents(dia);
                dia.show();

            }
        });
        // The tag holds the Thumb, so its click handler can reach the item from the view.
        imgCompartilhar.setTag(thumb);

        imgAddEstante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding and removing both need a network connection; without one only a message
                // dialog is shown.
                if (MyUtil.isNetworkAvailable(getActivity())) {
                    // Every branch that sets the button's look also sets a Boolean tag, so after
                    // onCreateView the tag always holds a value to unbox.
                    if ((boolean) imgAddEstante.getTag() == false) {
                        // At most 5 shelf items per subscriber: with 4 it goes on, with 5 the
                        // limit toast is shown and no permission is asked for.
                        if (daoConteudo.countIsEstante(LoginTransaction.getInstance().getSubscriber()) < 5) {
                            if (Build.VERSION.SDK_INT >= 23) {//Marshmallow
                                // 3: pedido de permissao para adicionar a estante
                                if (requestPhonePermissions(3, Permissions.PERMISSIONS_WRITE_EXTERNAL)) {
                                    addToBookcase();
                                }
                            } else {
                                addToBookcase();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.limite_leitura_offline), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The tag is true only after conteudoLocal was found with a status, so
                        // removerOffline has a record to use. The button is reset at once, without
                        // reading conteudoLocal again.
                        removerOffline();
                        imgAddEstante.setBackgroundResource(R.drawable.shapeazul);
                        imgAddEstante.setText(R.string.addestante);
                        imgAddEstante.setTag(false);
                    }
                } else {

                    MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet),
                            getString(R.string.atencao));
                }
            }
        });

        return view;
    }

    /**
     * Uses its own DAO on the given context and closes the database through the DatabaseManager
     * singleton after the single update.
     */
    private void atualizaEstante(Context context, Thumb t, boolean estante) {
        DAOConteudo daoConteudo = new DAOConteudo(context);
        daoConteudo.atualizaEstante(LoginTransaction.getInstance().getSubscriber(), t.getIdThumb().toString(), estante);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Método responsável por remover o conteúdo dos disponiveis offline
     */
    private void removerOffline(){
        // Writes the DISPONIVEL status for the subscriber's record with this id, which takes the
        // item out of the offline shelf.
        daoConteudo.atualizaStatusRemoverOffline(LoginTransaction.getInstance().getSubscriber(), "" +
                conteudoLocal.getIdThumb(), StatusEnum.DISPONIVEL.getValueInteger());
    }



    /**
     * Binds the two share rows in the dialog. Each click shares the current thumb through
     * SocialUtils, then sends a screen-view hit to the app's default analytics tracker. The screen
     * name is the act_detalhes text, the name and the edition; the email path adds the
     * act_compartilhar_email text. Each then closes the dialog.
     */
    private void inicializarComponents(Dialog dia) {
        layEmail = (LinearLayout) dia.findViewById(R.id.tabsociallinearEmail);
        layFacebook = (LinearLayout) dia.findViewById(R.id.tabsociallinearFacebook);

        layEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // thumb is read when the click happens, not when the dialog is built.
                Thumb t = thumb;
                SocialUtils.emailShare(getActivity(), t);

                AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplicationContext();

                mTracker = application.getDefaultTracker();

                mTracker.setScreenName(getString(R.string.act_detalhes) + " " +
                        t.getNome() + " " +
                        t.getEdicao() + " " + getString(R.string.act_compartilhar_email));
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                dia.dismiss();
            }
        });

        layFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Thumb t = thumb;
                SocialUtils.facebookShare(getActivity(), t);

                AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplicationContext();

                mTracker = application.getDefaultTracker();

                mTracker.setScreenName(getString(R.string.act_detalhes) + " " +
                        t.getNome() + " " +
                        t.getEdicao());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                dia.dismiss();
            }
        });

    }

    /**
     * Binds the detail views and colours the read and share controls by content type. "r" uses
     * revistas_, "j" uses jornais_, and any other type uses estante_, with case ignored, so "R"
     * counts as "r".
     */
    private void inicializarComponents(View v) {

        tvRevista = (TextView) v.findViewById(R.id.detalhestvrevista);
        tvEdicao = (TextView) v.findViewById(R.id.detalhestvedicao);
        tvCategoria = (TextView) v.findViewById(R.id.detalhestvcategoria);
        tvDescricao = (TextView) v.findViewById(R.id.detalhestvdescricao);
        imgAddEstante = (Button) v.findViewById(R.id.detalhesimgaddestante);
        imgLer = (Button) v.findViewById(R.id.detalhesimgler);
        laymain = (LinearLayout) v.findViewById(R.id.detalheslayprincipal);
        laydetalhes = (LinearLayout) v.findViewById(R.id.detalheslaydetalhes);
        imgCompartilhar = (ImageView) v.findViewById(R.id.detalhesimgcompartilhar);


        //Aqui deverá vir a lógica de estar disponivel ou não
        if (thumb.isArchived(getActivity())) {
            imgLer.setText(R.string.ler);
        }

        if (thumb != null) {
            if (thumb.getType().equalsIgnoreCase("r")) {
                imgLer.setBackgroundColor(v.getResources().getColor(
                        R.color.revistas_));
                imgCompartilhar.setBackgroundColor(v.getResources().getColor(
                        R.color.revistas_));
            } else if (thumb.getType().equalsIgnoreCase("j")) {
                imgLer.setBackgroundColor(v.getResources().getColor(
                        R.color.jornais_));
                imgCompartilhar.setBackgroundColor(v.getResources().getColor(
                        R.color.jornais_));
            } else {
                imgLer.setBackgroundColor(v.getResources().getColor(
                        R.color.estante_));
                imgCompartilhar.setBackgroundColor(v.getResources().getColor(
                        R.color.estante_));
            }
        }
    }

    /**
     * Loads the cover in the background through DaoBuscarFoto. The callback sets the drawable as
     * the main layout's background; a null result leaves the background as it was.
     */
    private void downloadFoto(String url) {

        DownloadAsync.MyAsynkMethods callBack = new DownloadAsync.MyAsynkMethods() {

            @Override
            public void onPostExecute(Drawable retorno) {
                if (retorno != null) {

                    laymain.setBackgroundDrawable(retorno);

                }
            }
        };

        // The URL goes both to the constructor and to execute.
        DaoBuscarFoto daodownloadfoto = new DaoBuscarFoto(url, callBack);
        daodownloadfoto.execute(url);


    }

    /**
     * Checks if the app has the given permission
     * <p>
     * If the app does not has permission then the user will be prompted to grant
     * permissions
     *
     * @return true, if is is the case.
     * false, and will request the permissions if this si not the case.
     */
    private boolean requestPhonePermissions(final int requestCode, final String[] permission) {
        // Verify if the permission has been granted
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                permission[0]);

        // Only the first permission in the array is checked, though the whole array is requested.
        // When it is missing, the method returns false either way, so the caller does nothing now
        // and the action resumes in onRequestPermissionsResult. The rationale branch waits until
        // the user taps OK on an indefinite Snackbar before it asks.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permission[0])) {
                Snackbar.make(laymain, R.string.permission_write_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(com.jornaleiro.leitor.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Fragment.requestPermissions sends the answer back to this
                                // fragment's onRequestPermissionsResult with the same request
                                // code.
                                requestPermissions(
                                        permission,
                                        requestCode);
                            }
                        })
                        .show();
            } else {
                requestPermissions(
                        permission,
                        requestCode);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Code 2 resumes reading and code 3 resumes adding to the shelf. Each needs exactly one
        // result, and it must be granted; otherwise a "permission denied" Snackbar is shown. Any
        // other code is passed to the superclass.
        if (requestCode == 2) {
            // Check if the only required permission has been granted
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ler();
            } else {
                Snackbar.make(laymain, R.string.permissao_negada,
                        Snackbar.LENGTH_SHORT).show();
            }

        } else if (requestCode == 3) {
            // Check if the only required permission has been granted
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addToBookcase();
            } else {
                Snackbar.make(laymain, R.string.permissao_negada,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * With a local record, DISPONIVEL or DISPONIVEL_OFFLINE opens the content and any other status
     * only shows the waiting toast. With no local record, the login "acervo" (case ignored) must
     * pass a phone check before the item is queued, unless an earlier check was saved; any other
     * login queues the item at once.
     */
    private void ler() {

        // A null login skips reading and goes to the message dialog at the end.
        if (LoginTransaction.getInstance().getLogin() != null){
            if (conteudoLocal != null && conteudoLocal.getStatusDownload() != null) {
                if (conteudoLocal.getStatusDownload().equals(StatusEnum.DISPONIVEL.getValueInteger()) ||
                        conteudoLocal.getStatusDownload().equals(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger())) {
                    abrirConteudo();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.aguardando_transferencia), Toast.LENGTH_LONG).show();
                }
            } else {
                if(LoginTransaction.getInstance().getLogin().equalsIgnoreCase("acervo")){
                    Log.i("Debug: ", LoginTransaction.getInstance().getLogin().toString());
                    // Reads the preference file and key both named SocialUtils.USUARIO_VIVO in
                    // mode 0, the private mode; "naousuariovivo" is returned when nothing has been
                    // saved.
                    USUARIO_VIVO = getActivity().getSharedPreferences(SocialUtils.USUARIO_VIVO, 0).getString(SocialUtils.USUARIO_VIVO, "naousuariovivo");
                    if (USUARIO_VIVO.equals("naousuariovivo")) {

                        // Asks for the area code and mobile number that are sent to the trial
                        // check.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setTitle(R.string.atencao);
                        dialog.setContentView(R.layout.dialog_telefone_degustacao);
                        tvDDD = (EditText) dialog.findViewById(R.id.txtDdd);
                        tvTelefone = (EditText) dialog.findViewById(R.id.txtCelular);
                        btnOK = (Button) dialog.findViewById(R.id.btnOK);
                        btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

                        tvDDD.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                                // Once the area code has 2 or more characters, focus jumps to the
                                // number field; e.g. typing "1" then "1" moves it.
                                if(tvDDD.getText().toString().length() >= 2) {
                                    tvTelefone.requestFocus();
                                    tvDDD.clearFocus();
                                }
                            }
                        });

                        btnCancelar.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                dialog.dismiss();
                            }
                        });

                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Prepara o telefone para conexão
                                celular = tvDDD.getText().toString() + tvTelefone.getText().toString();

                                // Handles the server's JSON answer. When "success" is true, the
                                // phone is saved as verified, the item is marked for the shelf and
                                // queued, and the button is disabled. Otherwise the "msg" text is
                                // shown in an alert that can only be closed with OK.
                                MyAsynkMethods callBackTelefoneVivo = new MyAsynkMethods() {
                                    @Override
                                    public void onPostExecute(String retorno) {
                                        Log.i("result: ", retorno);
                                        JSONObject jsonobject;

                                        try {
                                            jsonobject = new JSONObject(retorno);

                                            if((Boolean)jsonobject.opt("success") == true) {
                                                Log.i("telefone vivo: ", (String)jsonobject.opt("msg"));
                                                SocialUtils.saveStringField(getActivity(), SocialUtils.USUARIO_VIVO, "usuariovivo");
                                                dialog.dismiss();
                                                thumb.setEstante(true);
                                                addToDownloadQueue();
                                                addEstanteEnabled(false);

                                            } else {
                                                String mensagem;
                                                mensagem = (String)jsonobject.opt("msg");
                                                Log.i("telefone não é vivo: ", mensagem);
                                                dialog.dismiss();

                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setMessage(mensagem);
                                                builder.setCancelable(false);
                                                // This listener's dialog parameter is the alert, not
                                                // the phone dialog, which is already dismissed by
                                                // then.
                                                builder.setPositiveButton(com.jornaleiro.leitor.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.show();
                                            }

                                        } catch (JSONException e) {
                                            // When the answer is not valid JSON, the error is only
                                            // printed and the phone dialog stays open.
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // The check posts the joined number to the URL in
                                // R.string.URL_DEGUSTACAO and passes the answer to the callback
                                // above.
                                VerificaOperadoraDegustacaoTransaction Lverificatelefone = new VerificaOperadoraDegustacaoTransaction(getString(R.string.URL_DEGUSTACAO), celular, getActivity(), callBackTelefoneVivo);
                                Lverificatelefone.execute();
                            }
                        });

                        dialog.show();

                    } else {
                        // A phone checked earlier skips the dialog; the item is queued directly,
                        // without setting the estante flag or disabling the button.
                        addToDownloadQueue();
                    }
                } else {
                    addToDownloadQueue();
                }
            }
        } else {
            // Uses the MyDialogs class from the br.com.pelranix.library package, not the app's own
            // MyDialogs imported above.
            br.com.pelranix.library.android.utils.MyDialogs.showMessageDialog(getActivity(), "", "");
        }
    }
}
