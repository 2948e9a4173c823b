/*
 * Turns spinner selections and search text into network requests for newspaper and magazine
 * listings, then switches the hosting screen to show the results. Each of the four listeners reads
 * the selected model from its spinner's adapter and passes it to a static loader. The four
 * selection loaders check connectivity, show a progress dialog and run a ThumbTransaction. Its
 * callback hides the dialog and branches on the returned string. On "sucesso" they record an
 * analytics screen view, store list fields through SocialUtils and change the BaseActivity
 * fragment; buscar instead checks text length and swaps the fragment itself.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.adapter.spinner.SpinnerAdapterCategoriasRevista;
import br.com.pelranix.nuvemjornaleiro.adapter.spinner.SpinnerAdapterRegioesJornal;
import br.com.pelranix.nuvemjornaleiro.adapter.spinner.SpinnerAdapterTitulos;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Categoria;
import br.com.pelranix.nuvemjornaleiro.models.Jornal;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ConteudoHelper {
    /**
     * Shared by every callback and overwritten with the application's default tracker just before
     * each screen-view hit, so it holds whatever the last successful selection load fetched.
     */
    private static Tracker mTracker;
    public static final AdapterView.OnItemSelectedListener itemSelectedRegioes = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // The cast requires the spinner to use SpinnerAdapterRegioesJornal; any other adapter
            // type throws ClassCastException here.
            SpinnerAdapterRegioesJornal adapter = (SpinnerAdapterRegioesJornal) parent.getAdapter();
            Jornal jornal = adapter.getItem(position);
            // An item whose idJornal is 0 starts no request, so selecting that position does
            // nothing.
            if (jornal.getIdJornal() != 0) {
                // The cast means the spinner's view context must be a BaseActivity before the
                // loader is ever reached.
                regioes(jornal, (BaseActivity) view.getContext());
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Same shape as itemSelectedTitulosR, but it routes to outrasEdicoesJornal, so the two differ
     * only in the loader and therefore in the analytics and list labels that follow.
     */
    public static final AdapterView.OnItemSelectedListener itemSelectedTitulosJ = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            SpinnerAdapterTitulos adapterTitulos = (SpinnerAdapterTitulos) parent.getAdapter();
            Revista revista = adapterTitulos.getItem(position);
            // fazer a requisicao para receber o adapter de titulos
            if (revista.getIdRevista() != 0) {
                outrasEdicoesJornal(revista, (BaseActivity) view.getContext());
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * The category's getIdRevista value is used both for the zero check here and, in categorias,
     * to build the request URL.
     */
    public static final AdapterView.OnItemSelectedListener itemSelectedCategorias = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            SpinnerAdapterCategoriasRevista adapter = (SpinnerAdapterCategoriasRevista) parent.getAdapter();
            Categoria categoria = adapter.getItem(position);
            if (categoria.getIdRevista() != 0) {
                categorias(categoria, (BaseActivity) view.getContext());
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Magazine-title listener; an item with idRevista 0 is skipped exactly as in the journal
     * variant.
     */
    public static final AdapterView.OnItemSelectedListener itemSelectedTitulosR = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            SpinnerAdapterTitulos adapterTitulos = (SpinnerAdapterTitulos) parent.getAdapter();
            Revista revista = adapterTitulos.getItem(position);
            // fazer a requisicao para receber o adapter de titulos
            if (revista.getIdRevista() != 0) {
                outrasEdicoesRevista(revista, (BaseActivity) view.getContext());
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * Loads the contents of one journal title. For example, with idRevista 42 the request URL is
     * the URL_LIST_CONTEUDOS string with "42" appended directly and no separator added.
     */
    public static void outrasEdicoesJornal(final Revista revista, final Activity context) {

        // When offline, no dialog is shown and no request is made; MyUtil.sessionOffline takes
        // over.
        if (MyUtil.isNetworkAvailable(context)) {
            MyDialogs.showProgressDialog(context);
            ThumbTransaction listaCategorias = new ThumbTransaction(
                    context.getString(R.string.URL_LIST_CONTEUDOS)
                            + revista.getIdRevista(), context, "jornal", new MyAsynkMethods() {

                @Override
                public void onPostExecute(String resultado) {
                    // The progress dialog is hidden before any branch, so it closes on success and
                    // on both error paths.
                    MyDialogs.hideProgressMessage();
                    // Only the word "sucesso", in any letter case, counts as success; every other
                    // value is handled as an error text or as empty.
                    if (resultado.equalsIgnoreCase("sucesso")) {
                        mTracker = ((AplicacaoNuvem) context.getApplication()).getDefaultTracker();
                        mTracker.setScreenName(context.getString(R.string.cat_jornal) + " " + revista.getNome());
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        // "titulos_acao" gets "titulos_acao_jornais" here and
                        // "titulos_acao_revista" in outrasEdicoesRevista; the title name is stored
                        // as "title_conteudo" before the fragment switch.
                        SocialUtils.saveListField(context, "titulos_acao", "titulos_acao_jornais");
                        SocialUtils.saveListField(context, "title_conteudo", revista.getNome());
                        ((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_CONTEUDO_GERAL, false, revista.getNome());
                    } else {
                        // A non-empty result is shown as-is in a toast; an empty one falls back to
                        // the generic retry dialog.
                        if (!resultado.equalsIgnoreCase("")) {
                            Toast.makeText(((BaseActivity) context), resultado, Toast.LENGTH_LONG).show();
                        } else {
                            MyDialogs.showMessageDialog(context, context.getString(R.string.tente_novamente_em_alguns_instantes), context.getString(R.string.erro_login));
                        }
                    }
                }
            });
            // The cast passes a null varargs array rather than an array holding null; the request
            // URL travels through the constructor, not through execute's arguments.
            listaCategorias.execute((String[]) null);

        } else {
            MyUtil.sessionOffline(context);
        }
    }

    /**
     * Loads the titles for one journal region: URL_LIST_TITULOS_JORNAIS plus idJornal, tagged
     * "categoria jornal". On success it opens FRAGMENTO_CATEGORIAS_GERAL titled with the journal
     * description instead of the content fragment.
     */
    public static void regioes(final Jornal jornal, final Activity context) {

        if (MyUtil.isNetworkAvailable(context)) {
            MyDialogs.showProgressDialog(context);
            ThumbTransaction listaCategorias = new ThumbTransaction(
                    context.getString(R.string.URL_LIST_TITULOS_JORNAIS)
                            + jornal.getIdJornal(), context, "categoria jornal", new MyAsynkMethods() {

                @Override
                public void onPostExecute(String resultado) {
                    MyDialogs.hideProgressMessage();
                    if (resultado.equalsIgnoreCase("sucesso")) {
                        mTracker = ((AplicacaoNuvem) context.getApplication()).getDefaultTracker();
                        // The screen name joins three parts with single spaces: the journal label,
                        // the category word and the description.
                        mTracker.setScreenName(context.getString(R.string.cat_jornal) + " " + context.getString(R.string.act_categoria) + " " + jornal.getDescricao());
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        // Unlike the content loaders, no "title_conteudo" is saved here; the
                        // description reaches only changeFragment.
                        SocialUtils.saveListField(context, "categorias_acao", "categorias_acao_jornais");
                        ((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_CATEGORIAS_GERAL, false, jornal.getDescricao());
                    } else {
                        if (!resultado.equalsIgnoreCase("")) {
                            Toast.makeText(((BaseActivity) context), resultado, Toast.LENGTH_LONG).show();
                        } else {
                            MyDialogs.showMessageDialog(context, context.getString(R.string.tente_novamente_em_alguns_instantes), context.getString(R.string.erro_login));
                        }
                    }
                }
            });
            listaCategorias.execute((String[]) null);

        } else {
            MyUtil.sessionOffline(context);
        }
    }

    /**
     * Works like outrasEdicoesJornal with the same URL base. It differs in the tag "revista", the
     * cat_revista screen prefix and the "titulos_acao_revista" label.
     */
    public static void outrasEdicoesRevista(final Revista revista, final Activity context) {

        if (MyUtil.isNetworkAvailable(context)) {
            MyDialogs.showProgressDialog(context);
            ThumbTransaction listaCategorias = new ThumbTransaction(
                    context.getString(R.string.URL_LIST_CONTEUDOS)
                            + revista.getIdRevista(), context, "revista", new MyAsynkMethods() {

                @Override
                public void onPostExecute(String resultado) {
                    MyDialogs.hideProgressMessage();
                    if (resultado.equalsIgnoreCase("sucesso")) {
                        mTracker = ((AplicacaoNuvem) context.getApplication()).getDefaultTracker();
                        mTracker.setScreenName(context.getString(R.string.cat_revista) + " " + revista.getNome());
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        SocialUtils.saveListField(context, "titulos_acao", "titulos_acao_revista");
                        SocialUtils.saveListField(context, "title_conteudo", revista.getNome());
                        ((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_CONTEUDO_GERAL, false, revista.getNome());
                    } else {
                        if (!resultado.equalsIgnoreCase("")) {
                            Toast.makeText(((BaseActivity) context), resultado, Toast.LENGTH_LONG).show();
                        } else {
                            MyDialogs.showMessageDialog(context, context.getString(R.string.tente_novamente_em_alguns_instantes), context.getString(R.string.erro_login));
                        }
                    }
                }
            });
            listaCategorias.execute((String[]) null);

        } else {
            MyUtil.sessionOffline(context);
        }
    }

    /**
     * Requests URL_LIST_TITULOS_REVISTAS plus categoria.getIdRevista, tagged "categoria revista".
     * On success it opens FRAGMENTO_CATEGORIAS_GERAL titled with the category description.
     */
    public static void categorias(final Categoria categoria, final Activity context) {

        if (MyUtil.isNetworkAvailable(context)) {
            MyDialogs.showProgressDialog(context);
            ThumbTransaction listaCategorias = new ThumbTransaction(
                    context.getString(R.string.URL_LIST_TITULOS_REVISTAS)
                            + categoria.getIdRevista(), context, "categoria revista", new MyAsynkMethods() {

                @Override
                public void onPostExecute(String resultado) {
                    MyDialogs.hideProgressMessage();
                    if (resultado.equalsIgnoreCase("sucesso")) {
                        mTracker = ((AplicacaoNuvem) context.getApplication()).getDefaultTracker();
                        mTracker.setScreenName(context.getString(R.string.cat_revista) + " " + categoria.getDescricao());
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        SocialUtils.saveListField(context, "categorias_acao", "categorias_acao_revista");
                        ((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_CATEGORIAS_GERAL, false, categoria.getDescricao());
                    } else {
                        if (!resultado.equalsIgnoreCase("")) {
                            Toast.makeText(((BaseActivity) context), resultado, Toast.LENGTH_LONG).show();
                        } else {
                            MyDialogs.showMessageDialog(context, context.getString(R.string.tente_novamente_em_alguns_instantes), context.getString(R.string.erro_login));
                        }
                    }
                }
            });
            listaCategorias.execute((String[]) null);

        } else {
            MyUtil.sessionOffline(context);
        }
    }

    /**
     * Runs a text search with no connectivity check. tipo and texto go straight to the
     * ThumbTransaction constructor, and acao is the value later saved under "titulos_acao".
     */
    public static void buscar(final Activity context, final String texto, String tipo, final String acao) {
        // At least four characters are required: "abc" (length 3) only shows the texto3cara toast,
        // while "abcd" starts the request.
        if (texto.length() > 3) {
            MyDialogs.showProgressDialog(context);
            ThumbTransaction thumbRequest = new ThumbTransaction(context.getString(R.string.URL_BUSCA), context, "busca", texto, tipo, new MyAsynkMethods() {
                @Override
                public void onPostExecute(String resultado) {
                    MyDialogs.hideProgressMessage();
                    if (resultado.equalsIgnoreCase("sucesso")) {
                        // The fragment switch is built directly in one transaction here, not
                        // through changeFragment.
                        FragmentTransaction ft = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                        BaseActivity.FRAGMENTS fragEnum = BaseActivity.FRAGMENTS.FRAGMENTO_CONTEUDO_GERAL;
                        // If the FRAGMENTO_CONTEUDO_GERAL fragment is already added, it is removed
                        // in this same transaction before the replace below puts it into
                        // R.id.container.
                        if (fragEnum.getFragment().isAdded()) {
                            ft.remove(fragEnum.getFragment());
                        }
                        SocialUtils.saveListField(context, "titulos_acao", acao);
                        Fragment fragment = fragEnum.getFragment();
                        // oldFragment must copy currentFragment before currentFragment is
                        // overwritten; reversing these two lines would lose the previous screen.
                        BaseActivity.oldFragment = BaseActivity.currentFragment;
                        BaseActivity.currentFragment = fragEnum;
                        ft.replace(R.id.container, fragment);
                        // Adding to the back stack lets Back return to the screen shown before the
                        // search.
                        ft.addToBackStack(null);
                        ft.commit();
                        // The title is resultados_para followed directly by texto with no
                        // separator inserted; the same string is both saved and set as the
                        // activity title.
                        SocialUtils.saveListField(context, "title_conteudo", context.getString(R.string.resultados_para) + texto);
                        ((BaseActivity) context).alterarTitulo(context.getString(R.string.resultados_para) + texto);
                    } else {
                        // Search errors are always toasts; the empty case shows the retry string
                        // instead of the dialog the selection loaders use.
                        if (!resultado.equalsIgnoreCase("")) {
                            Toast.makeText(context, resultado, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            // This is the same null-varargs execute as in the other loaders; the search text and
            // type reach the task only through its constructor.
            thumbRequest.execute((String[]) null);

        } else {
            Toast.makeText(context, context.getString(R.string.texto3cara), Toast.LENGTH_LONG).show();
        }
    }
}
