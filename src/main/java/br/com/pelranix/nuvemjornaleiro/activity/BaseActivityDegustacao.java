/*
 * Runs the screens of this activity under a fixed built-in user. On creation it installs that user
 * as the LoginTransaction instance, registers itself in static fields of DownloadService and
 * AplicacaoNuvem, and shows the shelf fragment. All navigation goes through changeFragment, which
 * swaps the fragments held by the FRAGMENTS enum into R.id.container. The current screen, the
 * previous screen and the title live in static fields that outlive any one instance. Back presses
 * either pop one back-stack entry and restore the previous screen, or, at the root, ask for
 * confirmation while DownloadService runs and cancel the download before leaving.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentDetalhesGeralNovo;
import br.com.pelranix.nuvemjornaleiro.fragment.novo.FragmentEstanteDegustacao;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import com.facebook.FacebookSdk;

public class BaseActivityDegustacao extends AppCompatActivity {

    /**
     * Kept as a field so the "nao" button listener can dismiss the same dialog that onBackPressed
     * created and showed.
     */
    private AlertDialog alerta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Static handles that let DownloadService and AplicacaoNuvem reach this activity; they
        // keep pointing at the latest instance created.
        DownloadService.activity = this;

        AplicacaoNuvem.mainActivity = this;

        // Runs before the layout and fragments are set up, so the built-in user is already the
        // LoginTransaction instance when the first fragment loads.
        criarUsuarioDegustacao();

        setContentView(R.layout.act_degustacao);

        // topbar
        //color
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88276C")));
        //icone
        bar.setIcon(R.drawable.logo_nj_nav_bar);


        // Fragments are only added on a fresh start; after recreation the FragmentManager restores
        // the ones it already had.
        if (savedInstanceState==null)
        {
            iniFragments();
        }
    }

    /**
     * Fixed credentials with subscriber flag "1", passed to LoginTransaction.setInstance so the
     * rest of the app sees them as the logged-in user.
     */
    private void criarUsuarioDegustacao() {
        Usuario user = new Usuario();
        user.setLogin("acervo");
        user.setSenha("conheca");
        user.setSubscriber("1");
        LoginTransaction.setInstance(user);
    }

    /**
     * Reopens the screen stored in the static currentFragment with its stored title if one is left
     * from an earlier instance; otherwise it opens the shelf titled with the app name.
     */
    private void iniFragments()
    {
        if (currentFragment!=null)
        {
            changeFragment(currentFragment,titulo);
        }
        else
        {
            changeFragment(FRAGMENTS.FRAGMENTO_ESTANTE_DEGUSTACAO, getString(R.string.app_name));
        }
    }

    /**
     * Static, so these values persist across activity instances in the same process.
     * changeFragment keeps them updated, and onBackPressed restores currentFragment from
     * oldFragment.
     */
    public static FRAGMENTS currentFragment;
    public static FRAGMENTS oldFragment;
    public static String titulo;

    /**
     * Each constant builds its fragment once, when the enum is first loaded, so every navigation
     * to a screen reuses that same Fragment object.
     */
    public enum FRAGMENTS
    {
        FRAGMENTO_ESTANTE_DEGUSTACAO (new FragmentEstanteDegustacao()),
        FRAGMENTO_DETALHES_NOVO (new FragmentDetalhesGeralNovo());

        private Fragment frag;
        FRAGMENTS(Fragment frag)
        {
            this.frag = frag;
        }

        public Fragment getFragment()
        {
            return this.frag;
        }
    }

    /**
     * Always passes ignoreAddBackStack as true, so a non-shelf screen opened this way first
     * removes the current one and pops one back-stack entry.
     */
    public  void changeFragment(FRAGMENTS frag, String titulo)
    {
        changeFragment(frag, true,titulo);
    }

    /**
     * With an empty back stack, a confirmation dialog appears only while DownloadService is
     * running; otherwise back behaves normally. With entries, one is popped and the screen
     * tracking steps back one level.
     */
    @Override
    public void onBackPressed() { // to back manage
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.atencao_);
            String sair = getString(R.string.deseja_sair_do_aplicativo);
            String downAtivo = getString(R.string.download_em_andamento1);
            // A FINISHED transaction gives the plain exit question. A running, cancelled or absent
            // transaction gives the download-in-progress warning.
            if (MyUtil.isMyServiceRunning(DownloadService.class, this))
            {
                if (DownloadService.transaction != null && DownloadService.transaction
                                .getStatus() == AsyncTask.Status.RUNNING) {
                    builder.setMessage(downAtivo);
                } else if (DownloadService.transaction != null && DownloadService.transaction
                        .getStatus() == AsyncTask.Status.FINISHED) {
                    builder.setMessage(sair);
                } else if (DownloadService.transaction != null && DownloadService.transaction
                        .isCancelled()) {
                    builder.setMessage(downAtivo);
                } else {
                    builder.setMessage(downAtivo);
                }
            }
            else
            {
                builder.setMessage(sair);
            }

            builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // pressionando "sim" o download em andamento
                    // e interrompido antes de sair
                    pararDownload();

                    // Runs only after pararDownload, so the transfer is cancelled and its partial
                    // files are removed before the activity leaves.
                    BaseActivityDegustacao.super.onBackPressed();
                    alterarTitulo(getString(R.string.app_name));
                }
            });

            builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // pressionando "nao" apenas fecha o dialog
                    alerta.dismiss();
                }
            });

            alerta = builder.create();
            // se o service está rodando
            // exibe o aviso
            // caso contrário volta normalmente
            if (MyUtil.isMyServiceRunning(DownloadService.class, this)) {
                // The dialog is always built, but it is shown only in this branch.
                alerta.show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
            // Only one level of history is kept, so after two pops currentFragment still points at
            // the same oldFragment.
            currentFragment = oldFragment;

            alterarTitulo(getString(R.string.app_name));
        }
    }

    /**
     * Resets the download notification so it can be dismissed and clears all notifications. It
     * then cancels a running transaction, or stops the service through its stored intent and
     * context if the service is still up. Whenever a transaction exists, the files under
     * DownloadService.fileDirs are deleted.
     */
    private void pararDownload()
    {
        if (DownloadHelper.mNotificationBuilder != null) {
            DownloadHelper.mNotificationBuilder.setProgress(0, 0, false)
                    .setOngoing(false).setAutoCancel(true);
        }
        if (DownloadHelper.mNotificationManager != null) {
            DownloadHelper.mNotificationManager.cancelAll();
        }

        // stop transactio
        if (DownloadService.transaction != null) {
            // if is running
            if (DownloadService.transaction.getStatus() == AsyncTask.Status.RUNNING) {
                // cancel(true) also interrupts the worker thread if it is in the middle of a
                // transfer.
                DownloadService.transaction.cancel(true);
            } else if (MyUtil.isMyServiceRunning(
                    DownloadService.class, this)) {
                if (DownloadService.serviceIntent != null
                        && DownloadService.context != null) {
                    DownloadService.context
                            .stopService(DownloadService.serviceIntent);
                }
            }

            // Runs in both branches above, so a finished transaction also has its files under
            // fileDirs deleted.
            if (DownloadService.fileDirs != null) {

                MyUtil.delete(DownloadService.fileDirs);
            }
        }
    }

    public void alterarTitulo(String titulo)
    {
        getSupportActionBar().setTitle(titulo);
    }

    /**
     * Chooses one of three paths. With no current screen, the fragment is placed without a
     * back-stack entry and without changing the action bar title. The shelf clears the whole back
     * stack and becomes the root. Any other screen is pushed onto the back stack. The last two
     * paths save the previous screen in oldFragment.
     */
    public void changeFragment(FRAGMENTS currFrag, final boolean ignoreAddBackStack, String titulo)
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Writes the static titulo, so iniFragments can reuse it after the activity is recreated.
        this.titulo = titulo;

        if (currentFragment==null)
        {
            Fragment fragNew = currFrag.getFragment();

            currentFragment = currFrag;

            ft.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);

            ft.replace(R.id.container, fragNew);

            ft.commit();
        }
        else if (currFrag.name().equalsIgnoreCase("FRAGMENTO_ESTANTE_DEGUSTACAO"))
        {
            // For the shelf, the same enum-held instance is placed again, and it is never added to
            // the back stack.
            Fragment fragNew = currFrag.getFragment();

            oldFragment = currentFragment;
            currentFragment = currFrag;

            ft.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);
            // POP_BACK_STACK_INCLUSIVE with a null name pops every entry, so back from the shelf
            // reaches the root branch of onBackPressed.
            fm.popBackStack (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            ft.replace(R.id.container, fragNew);
            ft.commit();
            alterarTitulo(titulo);
        }
        else if (!currFrag.name().equalsIgnoreCase("FRAGMENTO_ESTANTE_DEGUSTACAO"))
        {
            // Dropping the current fragment and popping its entry before pushing the new one means
            // a detail screen opened over another takes its place instead of stacking on top.
            if (ignoreAddBackStack)
            {
                ft.remove(currentFragment.getFragment());
                getSupportFragmentManager().popBackStack();
            }

            Fragment fragNew = currFrag.getFragment();

            oldFragment = currentFragment;
            currentFragment = currFrag;

            ft.setCustomAnimations(R.anim.transac_out, R.anim.transac_in);

            ft.replace(R.id.container, fragNew);
            // A null name makes the entry anonymous; onBackPressed undoes it with a plain pop.
            ft.addToBackStack(null);

            ft.commit();
            alterarTitulo(titulo);
        }
    }
}
