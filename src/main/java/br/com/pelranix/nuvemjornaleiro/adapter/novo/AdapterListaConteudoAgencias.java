/*
 * Shows a list of Editorial entries under a configure row, and turns taps into network requests
 * that end in a fragment switch on the hosting BaseActivity. Tapping an entry's thumbnail calls
 * carregarNoticias, which asks ListNoticiasTransaction for that agency's news. It opens the news
 * fragment on success, or loads preferences first when none exist. Tapping the configure row loads
 * preferences through AgenciaConfigTransaction and then opens the configuration fragment. Each
 * request path checks the network first, shows a progress dialog before starting and hides it in
 * the callback, and casts the Activity to BaseActivity only on success.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.novo;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Editorial;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListNoticiasTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Position 0 is always the configure button row; every later position shows the Editorial one
 * index before it, so all itens are shown after the configure row.
 */
public class AdapterListaConteudoAgencias extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of the content rows; adapter position p (p >= 1) shows itens.get(p - 1). An empty
     * list still gives one row, the configure button.
     */
    private List<Editorial> itens;
    /**
     * Used for Picasso, string lookups and dialogs; on success it is cast to BaseActivity, so it
     * must be one.
     */
    private Activity context;
    private String tipo;

    public AdapterListaConteudoAgencias(Activity activity, List<Editorial> itens) {
        this.itens = itens;
        this.context = activity;
    }

    @Override
    public int getItemCount() {
        // One extra row for the configure button; for example 3 editorials give 4 rows, with
        // positions 1..3 reading indices 0..2.
        return (itens.size() + 1);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) != 0) {
            final HolderListaConteudo conteudo = (HolderListaConteudo) holder;
            // Offset by one because position 0 is taken by the configure row.
            final Editorial editorial = itens.get(position - 1);

            // The title shows the country name; the holder's edicao view is not filled here.
            conteudo.titulo.setText(editorial.getPais());

            // A remote image is loaded only when the path is non-null, non-blank and a valid URL
            // by URLUtil; placeholder and error use the same drawable, so a failed load looks like
            // the empty case.
            if (editorial.getCaminhoImagem() != null && !editorial.getCaminhoImagem().trim().isEmpty() && URLUtil.isValidUrl(editorial.getCaminhoImagem())) {
                Picasso.with(context).load(editorial.getCaminhoImagem()).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(conteudo.thumb);
            } else {
                // Loading the local drawable through Picasso as well replaces any earlier request
                // on this recycled ImageView.
                Picasso.with(context).load(R.drawable.thumb_nuvem_transparente).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(conteudo.thumb);
            }
            conteudo.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The list is read again at click time, using the position captured when the
                    // row was bound.
                    carregarNoticias(itens.get(position - 1), context);

                }
            });
        } else {
            // Position 0 is the only row of view type 0, so the holder here is the configure
            // holder.
            final HolderMenuConfigurar hMenuConfig = (HolderMenuConfigurar) holder;
            hMenuConfig.config.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection only a message dialog is shown and no request starts.
                    if (MyUtil.isNetworkAvailable(context)) {
                        MyDialogs.showProgressDialog(context);
                        new AgenciaConfigTransaction(context.getString(R.string.URL_LISTAR_PREFS), context, new MyAsynkMethods() {
                            @Override
                            public void onPostExecute(String resultado) {
                                MyDialogs.hideProgressMessage();
                                // Only a case-insensitive "sucesso" opens the configuration
                                // screen; any other result string shows the unavailable toast.
                                if (resultado.equalsIgnoreCase("sucesso")) {
                                    ((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_CONFIGURACOES_AGENCIAS, false, context.getString(R.string.configuracoes_noticias));
                                } else {
                                    Toast.makeText(context, R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
                                }
                            }
                        }).execute(context.getString(R.string.URL_LISTAR_PREFS));
                    } else {
                        MyDialogs.showMessageDialog(context, context.getString(R.string.seminternet), context.getString(R.string.atencao));
                    }
                }
            });
        }
    }


    /**
     * Static so other screens can start a news load with just an agency and an Activity; a null
     * agency does nothing. The URL is the base plus idPais, "/" and idAgencia, so ids 5 and 12
     * give base + "5/12".
     */
    public static void carregarNoticias(Editorial agencia,final Activity context) {
        if (agencia != null) {
            if (MyUtil.isNetworkAvailable(context)) {
                MyDialogs.showProgressDialog(context);
                new ListNoticiasTransaction(context.getString(R.string.URL_LISTAR_NOTICIAS)+agencia.getIdPais()+"/"+agencia.getIdAgencia(), context, new MyAsynkMethods() {
                    @Override
                    public void onPostExecute(String resultado) {
                        MyDialogs.hideProgressMessage();
                        // Results: "sucesso" opens the news fragment, "false" means no preferences
                        // and loads them, any other non-empty text is shown as is, and an empty
                        // string gives the generic retry toast.
                        if (resultado.equalsIgnoreCase("sucesso")) {
                            ((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_NOTICIAS_NOVO, false, context.getString(R.string.noticias_));
                        } else if (resultado.equalsIgnoreCase("false")) {//sem prefs, carregar prefs e ir para a tela de config
                            // A new progress dialog is needed because the first one was already
                            // hidden at the top of this callback.
                            MyDialogs.showProgressDialog(context);
                            new AgenciaConfigTransaction(context.getString(R.string.URL_LISTAR_PREFS), context, new MyAsynkMethods() {
                                @Override
                                public void onPostExecute(String resultado) {
                                    MyDialogs.hideProgressMessage();
                                    if (resultado.equalsIgnoreCase("sucesso")) {
                                        // On a first access the user is told to configure before
                                        // the configuration screen opens.
                                        Toast.makeText(context, R.string.configuracao_primeiro_acesso, Toast.LENGTH_LONG).show();
                                        ((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_CONFIGURACOES_AGENCIAS, false, "Config. Notícias");
                                    } else {
                                        Toast.makeText(context, R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }).execute(context.getString(R.string.URL_LISTAR_PREFS));
                        }else if(!resultado.equalsIgnoreCase("")){
                            Toast.makeText(context, resultado, Toast.LENGTH_LONG).show();

                        }else{
                            Toast.makeText(context, R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
                        }
                    }
                }).execute((String[]) null);
            } else {
                MyDialogs.showMessageDialog(context, context.getString(R.string.seminternet), context.getString(R.string.atencao));
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        // Type 0 comes only from position 0 through getItemViewType.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_agencia_config, parent, false);
            viewHolder = new HolderMenuConfigurar(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_agencia, parent, false);
            viewHolder = new HolderListaConteudo(v, tipo);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the configure button. The item count is increased by one for it.
        return position == 0 ? 0 : 1;
    }


    /**
     * Holder for content rows; the card colour is set once at creation, not on each bind.
     */
    public static class HolderListaConteudo extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected ImageView thumb;
        protected TextView titulo;
        protected TextView edicao;
        protected CardView card;
        protected Button menu;

        public HolderListaConteudo(View v, String tipo) {
            super(v);

            layout = (LinearLayout) v.findViewById(R.id.lay_item_lista_conteudo);
            thumb = (ImageView) v.findViewById(R.id.iv_thumb_item_lista_conteudo);
            titulo = (TextView) v.findViewById(R.id.tv_titulo_item_lista_conteudo);
            edicao = (TextView) v.findViewById(R.id.tv_descricao_item_lista_conteudo);
            card = (CardView) v.findViewById(R.id.card_thumb_item_lista_conteudo);
            card.setCardBackgroundColor(v.getResources().getColor(R.color.noticias_));
            menu = (Button) v.findViewById(R.id.btn_menu_item_lista_conteudo);

        }

    }

    /**
     * Holder for the configure row; its click listener is attached in onBindViewHolder.
     */
    public static class HolderMenuConfigurar extends RecyclerView.ViewHolder {
        protected Button config;

        public HolderMenuConfigurar(View v) {
            super(v);
            config = (Button) v.findViewById(R.id.btn_config_menu_agencia_config);
            config.setBackgroundColor(v.getResources().getColor(R.color.noticias_));

        }

    }

}
