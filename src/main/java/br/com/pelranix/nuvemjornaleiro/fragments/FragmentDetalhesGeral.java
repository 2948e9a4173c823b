/*
 * Shows the details of one publication (the Thumb held in FragmentThumbMinhaEstante.thumbRevista
 * when the view is built), loads its cover as the background and lets the user add or remove it
 * from the shelf, share it, or read it. Shelf changes go to the server through EstanteTransaction;
 * only a "sucesso" reply updates the button, the cached thumb list and the local database. Reading
 * either extracts an already present zip and opens the PDF in ViewerActivity, or starts
 * DownloadService to fetch it. A local "fim-download" broadcast, listened for only between onStart
 * and onStop, switches the read button label once this thumb's download ends. Most user actions
 * also send a screen view to the analytics tracker.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;
import br.com.pelranix.nuvemjornaleiro.transactions.DownloadTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.EstanteTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ZipExtractTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.GalleryViewLeitor;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.List;

import org.melrodex.ui.viewer.ViewerActivity;

public class FragmentDetalhesGeral extends Fragment {

    DownloadTransaction lt;

    ImageView imgCompartilhar;

    /**
     * Toggles shelf membership. Its tag always holds a Boolean: true when the thumb is on the
     * shelf. It is set in onCreateView and after each successful server reply, and the click
     * listener reads it to choose between removal and addition.
     */
    Button imgAddEstante;

    ProgressDialog mProgressDialog;

    /**
     * The publication shown. It is copied from a static field of FragmentThumbMinhaEstante in
     * onCreateView, so that field must be set before this fragment's view is created.
     */
    Thumb thumb;

    LinearLayout laymain;
    TextView tvRevista;
    TextView tvEdicao;
    TextView tvCategoria;
    TextView tvDescricao;

    /**
     * layEmail and layFacebook belong to the share dialog, not the fragment layout, and are
     * reassigned each time the dialog opens.
     */
    LinearLayout layEmail, layFacebook, laydetalhes;

    Button imgLer;

    /**
     * Full path of this thumb's zip, set by abrirConteudo. extrair reads it as its source and
     * deletes it when extraction fails.
     */
    private String arquivo = "";

    private boolean isRunning = false;

    /**
     * Receives the end of a download. It matches the "thumb" extra against this fragment's id as a
     * string, so broadcasts for other publications are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String idThumb = intent.getStringExtra("thumb");
            // Looks the button up through the activity rather than the imgLer field, so the
            // activity must host the detalhesimgler view.
            if (thumb != null && thumb.getIdThumb().toString().equals(idThumb)) {
                ((Button) getActivity().findViewById(R.id.detalhesimgler)).setText(R.string.ler);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so download-finished events
        // that arrive while the fragment is stopped are not seen. The label is then corrected on
        // the next view creation through isArchived.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,
                new IntentFilter("fim-download"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_detalhes, container, false);

        // A null thumbRevista makes the following calls throw, because thumb is dereferenced
        // without a check.
        this.thumb = FragmentThumbMinhaEstante.thumbRevista;

        // Must run after thumb is assigned, because inicializarComponents(View) calls
        // thumb.isArchived to pick the read button label.
        inicializarComponents(view);

        // Loads asynchronously. The background changes only when the image arrives, and only if it
        // is not null.
        downloadFoto(thumb.getCaminhoCapa());

        tvRevista.setText(thumb.getNome());
        tvEdicao.setText(thumb.getEdicao());
        tvCategoria.setText(getString(R.string.categoria_) + thumb.getCategoria());
        tvDescricao.setText(thumb.getDescricao());

        // The initial button state mirrors the thumb's shelf flag. A grey "remove" button has tag
        // true, and a blue "add" button has tag false.
        if (thumb.isEstante()) {
            imgAddEstante.setBackgroundResource(R.drawable.shapecinza);
            imgAddEstante.setText(R.string.removerestante);
            imgAddEstante.setTag(true);
        } else {
            imgAddEstante.setBackgroundResource(R.drawable.shapeazul);
            imgAddEstante.setText(R.string.addestante);
            imgAddEstante.setTag(false);
        }

        // A tap anywhere on the main layout shows or hides the details block.
        this.laymain.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (laydetalhes.isShown())
                    laydetalhes.setVisibility(LinearLayout.GONE);
                else
                    laydetalhes.setVisibility(LinearLayout.VISIBLE);
            }
        });

        imgLer.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                abrirConteudo();
            }
        });

        imgCompartilhar.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new untitled dialog with the social layout is built on each tap.
                // inicializarComponents(Dialog) then binds its email and Facebook rows, which each
                // dismiss the dialog after acting.
                Dialog dialog = new Dialog(v.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.tab_social);
                dialog.getWindow().setBackgroundDrawableResource(
                        com.jornaleiro.leitor.R.drawable.shapedetalhes);

                dialog.setCanceledOnTouchOutside(true);

                inicializarComponents(dialog);

                dialog.show();
            }
        });

        imgCompartilhar.setTag(thumb);

        imgAddEstante.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(final View btaddestante) {

                // Without network neither branch runs, and a warning dialog is shown instead.
                if (MyUtil.isNetworkAvailable(getActivity())) {
                    // Unboxing is safe here only because onCreateView always sets a Boolean tag
                    // before this listener can fire.
                    boolean move = (Boolean) imgAddEstante.getTag();

                    if (move) {
                        new EstanteTransaction(getString(R.string.URL_REMOVER_ESTANTE),
                                (BaseActivity) getActivity(), thumb.getIdThumb(), new MyAsynkMethods() {
                            @Override
                            public void onPostExecute(String result) {

                                // The reply is compared case-insensitively with "sucesso". Any
                                // other reply leaves the button, the cached list and the database
                                // unchanged, and shows no message.
                                if (result.equalsIgnoreCase("sucesso")) {
                                    // This static flag is raised only on a successful removal, and
                                    // nothing in this class resets it.
                                    FragmentDetalhesGeral.movedestante = true;

                                    AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
                                    mTracker = application.getDefaultTracker();
                                    mTracker.setScreenName(getString(R.string.act_detalhes) + " " + thumb.getNome() + " "
                                            + thumb.getEdicao() + " " + getString(R.string.act_remover_estante));
                                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                    // Entries in the cached "list_thumbs_estante" list that share
                                    // this thumb's id have their shelf flag cleared, so other
                                    // screens using that list see the change.
                                    List<Thumb> list = MyExtras.initListsThumb(getActivity(),
                                            "list_thumbs_estante");

                                    if (list != null) {
                                        for (int i = 0; i < list.size(); i++) {
                                            thumb.setEstante(false);
                                            if (thumb.getIdThumb().equals(list.get(i).getIdThumb())) {
                                                list.get(i).setEstante(false);
                                            }
                                        }
                                    } else {
                                        thumb.setEstante(false);
                                    }

                                    // Returns the button to its "add" state: blue, with tag false,
                                    // so the next tap takes the addition branch.
                                    imgAddEstante.setBackgroundResource(R.drawable.shapeazul);
                                    imgAddEstante.setText(R.string.addestante);
                                    imgAddEstante.setTag(false);
                                    Toast.makeText(getActivity(), R.string.item_retirado_da_estante,
                                            Toast.LENGTH_LONG).show();

                                    // Also records the change in the local database, after the
                                    // server has confirmed it.
                                    atualizaEstante(getActivity(), thumb, false);
                                }

                            }
                        }).execute(getString(R.string.URL_REMOVER_ESTANTE));
                    } else {

                        // Always true in this else branch, since move is a boolean that was not
                        // true.
                        if (move == false) {
                            new EstanteTransaction(getString(R.string.URL_ADICIONAR_ESTANTE),
                                    (BaseActivity) getActivity(), thumb.getIdThumb(), new MyAsynkMethods() {
                                @Override
                                public void onPostExecute(String result) {

                                    // Mirrors the removal path. A "sucesso" reply marks matching
                                    // cached entries as on the shelf, flips the button to its grey
                                    // "remove" state with tag true, and writes true to the local
                                    // database.
                                    if (result.equalsIgnoreCase("sucesso")) {
                                        AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
                                        mTracker = application.getDefaultTracker();
                                        mTracker.setScreenName(getString(R.string.act_detalhes) + " "
                                                + thumb.getNome() + " " + thumb.getEdicao() + " "
                                                + getString(R.string.act_adicionar_estante));
                                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                        List<Thumb> list = MyExtras.initListsThumb(getActivity(),
                                                "list_thumbs_estante");

                                        if (list != null) {
                                            for (int i = 0; i < list.size(); i++) {
                                                thumb.setEstante(true);
                                                if (thumb.getIdThumb().equals(list.get(i).getIdThumb())) {
                                                    list.get(i).setEstante(true);
                                                }
                                            }
                                        } else {
                                            thumb.setEstante(true);
                                        }

                                        imgAddEstante.setBackgroundResource(R.drawable.shapecinza);
                                        imgAddEstante.setText(R.string.removerestante);
                                        imgAddEstante.setTag(true);
                                        Toast.makeText(getActivity(), R.string.item_adicionado_a_estante,
                                                Toast.LENGTH_LONG).show();

                                        atualizaEstante(getActivity(), thumb, true);

                                    }

                                }
                            }).execute(getString(R.string.URL_ADICIONAR_ESTANTE));
                        }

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
     * Writes the shelf flag for the current subscriber and this thumb id through DAOConteudo. It
     * then closes the database via DatabaseManager, so each call opens and releases it.
     */
    private void atualizaEstante(Context context, Thumb thumb, boolean isEstante) {
        DAOConteudo daoConteudo = new DAOConteudo(context);
        daoConteudo.atualizaEstante(LoginTransaction.getInstance().getSubscriber(), thumb.getIdThumb()
                .toString(), isEstante);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Directory from MyUtil.getPath, refreshed on every abrirConteudo call and used to build
     * arquivo and the service's "diretorio" extra.
     */
    private String filesDir;

    /**
     * Runs only when the zip already exists: verifies the base, logs an "act_ler" screen view,
     * then starts extraction.
     */
    private void open() {
        MyUtil.verificaBase(getActivity(), thumb);

        AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(getString(R.string.act_detalhes) + " " + thumb.getNome() + " " + thumb.getEdicao() + " "
                + getString(R.string.act_ler));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        extrair();
    }

    /**
     * Static, so every instance shares the tracker. Each action fetches it again from the
     * application before use.
     */
    private static Tracker mTracker;

    /**
     * Decides what a tap on the read button does. If the zip exists, it is opened unless the
     * running service is downloading this same url, in which case the progress alert is shown. If
     * the zip is missing and the network is up, the service is started when idle, or the user is
     * told about a cancelling, ongoing or other download. Otherwise a connection toast appears.
     */
    protected void abrirConteudo() {
        filesDir = MyUtil.getPath(getActivity());
        // The id is appended directly to filesDir. For example, filesDir "/d/" with id 42 gives
        // "/d/42.zip", which MyUtil.exists checks below.
        arquivo = filesDir + thumb.getIdThumb() + ".zip";

        Context ctx = getActivity();

        // When no download service runs but an old notification builder is left, all notifications
        // are cancelled and a fresh, empty notification is posted under the same id.
        if (!MyUtil.isMyServiceRunning(DownloadService.class, ctx)) {
            if (DownloadHelper.mNotificationBuilder != null) {
                DownloadHelper.mNotificationManager = (NotificationManager) getActivity().getSystemService(
                        Context.NOTIFICATION_SERVICE);
                DownloadHelper.mNotificationBuilder = new NotificationCompat.Builder(getActivity());
                DownloadHelper.mNotificationManager.cancelAll();
                DownloadHelper.mNotificationManager
                        .notify(DownloadHelper.mNotificationID, DownloadHelper.mNotificationBuilder.build());
            }
        }

        // Built from the static thumbRevista rather than this.thumb, and compared against
        // DownloadService.url to tell whether the running download is for this publication.
        String url = getString(R.string.URL_DOWNLOAD) + FragmentThumbMinhaEstante.thumbRevista.getIdThumb()
                + "/PDFZIP";

        if (MyUtil.exists(arquivo)) {
            if (MyUtil.isMyServiceRunning(DownloadService.class, ctx)) {
                // A zip whose download is still running for this url may be incomplete, so the
                // progress alert is shown instead of opening it.
                if (url.equals(DownloadService.url)) {
                    DownloadHelper.mAlertDialog.show();
                } else {
                    open(); // já baixado, então abre
                }
            } else {
                open(); // já baixado, então abre
            }
        } else { // sem arquivo local: baixa se houver internet

            if (MyUtil.isNetworkAvailable(getActivity())) {

                if (!MyUtil.isMyServiceRunning(DownloadService.class, getActivity())) {
                    // The service is idle, but its static url may still equal this one. In that
                    // case the alert is shown again rather than starting a second download.
                    if (!url.equals(DownloadService.url)) {

                        String path = filesDir;

                        Intent i = new Intent(getActivity(), DownloadService.class);
                        i.putExtra("thumb", thumb);
                        i.putExtra("url", url);
                        i.putExtra("fileDirs", arquivo);
                        i.putExtra("diretorio", path);

                        // The service reads this static activity field, so it is set before
                        // startService.
                        DownloadService.activity = getActivity();

                        Log.i("My-Service", "TESTE");
                        getActivity().startService(i);
                    } else {
                        DownloadHelper.mAlertDialog.show();
                    }
                }
                else {
                    // A cancelled transaction means the service is still shutting down. The user
                    // is asked to wait instead of being shown the alert.
                    if (DownloadService.transaction != null && DownloadService.transaction.isCancelled()) {
                        Toast.makeText(ctx, R.string.download_sendo_cancelado,
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (url.equals(DownloadService.url)) {
                            if (MyUtil.isNetworkAvailable(getActivity())) {
                                DownloadHelper.mAlertDialog.show();
                            } else {
                                Toast.makeText(ctx, R.string.verifique_sua_conexao, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(ctx, R.string.outro_download_andamento, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.verifique_sua_conexao, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * executeOnExecutor exists only from Honeycomb, which is why the call below is guarded by the
     * SDK check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void extrair() {

        // The progress dialog stays up until the extraction callback, which hides it on both
        // success and failure.
        MyDialogs.showProgressDialog(getActivity());

        ZipExtractTransaction transaction = new ZipExtractTransaction((BaseActivity) getActivity(), new MyAsynkMethods() {
            @Override
            public void onPostExecute(String resultWS) {

                if (resultWS.equalsIgnoreCase("sucesso")) {
                    MyDialogs.hideProgressMessage();

                    // On success the extracted PDF is expected at tmp/<id>/final.pdf, the same
                    // folder passed as the target below.
                    File file = new File(MyUtil.getPathTmp(getActivity()) + thumb.getIdThumb() + "/final.pdf");
                    Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
                    _intent.putExtra("fileName", MyUtil.getPathTmp(getActivity()) + thumb.getIdThumb()
                            + "/final.pdf");
                    _intent.putExtra("password", "YOUR_PDF_PASSWORD");
                    _intent.putExtra("nidReference", thumb.getIdThumb());
                    _intent.putExtra("isJornal", false);

                    // NEW_TASK is added before setClass, which turns the view intent into an
                    // explicit launch of ViewerActivity with the file name, id and isJornal=false
                    // extras.
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Stores the id statically so that GalleryViewLeitor knows which publication
                    // the viewer is showing.
                    GalleryViewLeitor.idThumb = thumb.getIdThumb();

                    _intent.putExtra("password", "YOUR_PDF_PASSWORD");
                    _intent.setClass(getActivity(), ViewerActivity.class);
                    startActivity(_intent);
                    isRunning = false;
                } else {
                    MyDialogs.hideProgressMessage();
                    // Removing a zip that failed to extract makes MyUtil.exists false, so the next
                    // tap takes the download path instead of failing again.
                    MyUtil.delete(arquivo);
                }

                isRunning = false;
            }
        });

        // Before Honeycomb, execute already ran tasks in parallel. From Honeycomb on it runs them
        // serially, so the thread pool is chosen to keep extraction from waiting behind other
        // AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The first argument is the source zip and the second is the destination folder, which
            // ends with a separator so that "final.pdf" can be appended.
            transaction.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    arquivo, MyUtil.getPathTmp(getActivity()) + thumb.getIdThumb() + "/");
        } else {
            transaction.execute(arquivo, MyUtil.getPathTmp(getActivity()) + thumb.getIdThumb() + "/");
        }
    }

    /**
     * Binds the share dialog's rows. Each handler performs its share, logs a screen view naming
     * the channel, and dismisses the dialog it was given.
     */
    private void inicializarComponents(Dialog d) {
        this.layEmail = (LinearLayout) d.findViewById(R.id.tabsociallinearEmail);
        this.layFacebook = (LinearLayout) d.findViewById(R.id.tabsociallinearFacebook);

        this.layEmail.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Explicitly takes the fragment's field, since the local variable would otherwise
                // shadow it.
                Thumb thumb = FragmentDetalhesGeral.this.thumb;
                String texto = getString(R.string.estou_lendo_a_revista_) + thumb.getNome() + getString(R.string.atraves_da_nj)
                        + getString(R.string.assine_voce_tambem) + "\n" + getString(R.string.site_nj);

                Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                // The mailto URI carries empty subject and body. The real subject (the app name)
                // and text go in the intent extras.
                Uri data = Uri.parse("mailto:?subject=" + "" + "&body=" + "");
                emailIntent.setData(data);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(com.jornaleiro.leitor.R.string.app_name));
                emailIntent.putExtra(Intent.EXTRA_TEXT, texto);
                startActivity(emailIntent);

                AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
                mTracker = application.getDefaultTracker();
                mTracker.setScreenName(getString(R.string.act_detalhes) + " " + thumb.getNome() + " "
                        + thumb.getEdicao() + " " + getString(R.string.act_compartilhar_email));
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                d.dismiss();
            }
        });

        this.layFacebook.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The Facebook share uses the fragment's current thumb, which is the same object
                // the email branch reads.
                SocialUtils.facebookShare(getActivity(), thumb);

                AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplication();
                mTracker = application.getDefaultTracker();
                mTracker.setScreenName(getString(R.string.act_detalhes) + " " + thumb.getNome() + " "
                        + thumb.getEdicao() + " " + getString(R.string.act_compartilhar_facebook));
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                d.dismiss();

            }
        });

    }

    /**
     * Looks up the fragment's views and sets the read label when the thumb's content is already
     * archived locally. Otherwise the layout's own label stays until the download broadcast
     * arrives.
     */
    private void inicializarComponents(View view) {
        this.tvRevista = (TextView) view.findViewById(R.id.detalhestvrevista);
        this.tvEdicao = (TextView) view.findViewById(R.id.detalhestvedicao);
        this.tvCategoria = (TextView) view.findViewById(R.id.detalhestvcategoria);
        this.tvDescricao = (TextView) view.findViewById(R.id.detalhestvdescricao);
        this.imgAddEstante = (Button) view.findViewById(R.id.detalhesimgaddestante);
        this.imgLer = (Button) view.findViewById(R.id.detalhesimgler);
        this.laymain = (LinearLayout) view.findViewById(R.id.detalheslayprincipal);
        this.laydetalhes = (LinearLayout) view.findViewById(R.id.detalheslaydetalhes);
        this.imgCompartilhar = (ImageView) view.findViewById(R.id.detalhesimgcompartilhar);

        if (thumb.isArchived(getActivity())) {
            this.imgLer.setText(R.string.ler);
        }

    }

    /**
     * Fetches the cover from url with DaoBuscarFoto. On completion the drawable becomes laymain's
     * background through the deprecated setter, which still works on older API levels.
     */
    private void downloadFoto(String url) {
        new DaoBuscarFoto(url, new DownloadAsync.MyAsynkMethods() {

            @SuppressWarnings("deprecation")
            @Override
            public void onPostExecute(Drawable image) {

                if (image != null) {
                    laymain.setBackgroundDrawable(image);
                }
            }
        }).execute(url);
    }

    /**
     * Set to true after a successful shelf removal.
     */
    public static Boolean movedestante = false;
}
