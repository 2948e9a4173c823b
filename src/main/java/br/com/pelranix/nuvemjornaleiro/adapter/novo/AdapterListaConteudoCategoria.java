/*
 * Binds a list of Revista items to cards and adds the download status, cover image and a per-row
 * action menu. The status comes from Thumb rows that DAOConteudo returns for the current
 * subscriber, read at construction and again in setItensBanco. The acao string chosen at
 * construction sets the card colour, whether the edition text shows, and which "other editions"
 * helper a thumbnail tap opens. Choosing a menu item turns the row's Revista into a Thumb held in
 * a shared field. The share dialog's email and Facebook listeners read that field later, so they
 * always act on the item last chosen from a menu.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.novo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.widget.PopupMenuCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.ConteudoHelper;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterListaConteudoCategoria extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Revista> itens;
    private Activity context;
    private String acao;
    /**
     * Created in the constructor; setItensBanco creates it again only if it is null.
     */
    private DAOConteudo daoConteudo;
    /**
     * Snapshot of database rows that each bind reads for status; it is refreshed only through
     * setItensBanco.
     */
    private List<Thumb> itensBanco;
    /**
     * Fetched from the application on each share click rather than once.
     */
    private Tracker mTracker;
    /**
     * This and layEmail are reassigned each time a share dialog is built.
     */
    private LinearLayout layFacebook;
    private LinearLayout layEmail;
    /**
     * Shared by all rows: written by onMenuItemClick and read by the share listeners built in
     * inicializarComponents.
     */
    private Thumb thumb;

    public AdapterListaConteudoCategoria(Activity activity, List<Revista> itens, String acao) {
        this.itens = itens;
        this.context = activity;
        this.acao = acao;
        daoConteudo = new DAOConteudo(activity);
        // The subscriber comes from the LoginTransaction singleton, so this database read depends
        // on its state at construction.
        itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
    }


    @Override
    public int getItemCount() {
        // No header rows here; each position maps straight to itens.get(position).
        return (itens.size());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        final HolderListaConteudo conteudo = (HolderListaConteudo) holder;
        final Revista revista = (Revista) itens.get(i);

        // The first database row with the same content id supplies the status. It is written into
        // the Revista itself. Without a match, the status is cleared.
        revista.setStatusDownload(null);
        for (Thumb conItem : itensBanco) {
            if (revista.getContent_id().equals(conItem.getIdThumb())) {
                revista.setStatusDownload(conItem.getStatusDownload());
                break;
            }
        }

        // A null status hides both icons, NORMAL hides both, DISPONIVEL_OFFLINE shows the offline
        // icon, and any other value shows the icon that AplicacaoNuvem.imageByStatus picks.
        if (revista.getStatusDownload() != null) {
            if (revista.getStatusDownload() == StatusEnum.NORMAL.getValueInteger()) {
                conteudo.status.setVisibility(View.GONE);
                conteudo.offline.setVisibility(View.GONE);
            } else if (revista.getStatusDownload() == StatusEnum.DISPONIVEL_OFFLINE.getValueInteger()) {
                conteudo.status.setVisibility(View.GONE);
                conteudo.offline.setVisibility(View.VISIBLE);
                conteudo.offline.setImageResource(R.drawable.available_offline);
            } else {
                conteudo.offline.setVisibility(View.GONE);
                conteudo.status.setVisibility(View.VISIBLE);
                conteudo.status.setImageResource(AplicacaoNuvem.imageByStatus(revista.getStatusDownload()));
            }
        } else {
            conteudo.status.setVisibility(View.GONE);
            conteudo.offline.setVisibility(View.GONE);
        }

        // Revista and jornais cards show only the title, matching the holder, which hides edicao
        // for those two acao values.
        if (!acao.equalsIgnoreCase("categorias_acao_revista") && !acao.equalsIgnoreCase("categorias_acao_jornais")) {
            conteudo.titulo.setText(revista.getNome());
            conteudo.edicao.setText(revista.getEdicao());
        } else {
            conteudo.titulo.setText(revista.getNome());
        }


        // Image fallback order: caminhoImagem, then caminhoCapa, each only if non-blank and a
        // valid URL, and finally the local drawable.
        if (revista.getCaminhoImagem() != null && !revista.getCaminhoImagem().trim().isEmpty() && URLUtil.isValidUrl(revista.getCaminhoImagem())) {
            Picasso.with(context).load(revista.getCaminhoImagem()).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(conteudo.thumb);
        } else if (revista.getCaminhoCapa() != null && !revista.getCaminhoCapa().trim().isEmpty() && URLUtil.isValidUrl(revista.getCaminhoCapa())) {
            Picasso.with(context).load(revista.getCaminhoCapa()).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(conteudo.thumb);
        } else {
            Picasso.with(context).load(R.drawable.thumb_nuvem_transparente).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(conteudo.thumb);
        }

        // A new popup is built on every bind so that its listener captures this row's revista.
        final PopupMenu popMenu = new PopupMenu(context, conteudo.menu);
        popMenu.inflate(R.menu.menu_conteudo);
        // Dragging from the button opens the popup, in addition to the click listener below.
        conteudo.menu.setOnTouchListener(PopupMenuCompat.getDragToOpenListener(popMenu));
        // Delete and offline actions are removed, so they never appear from this list.
        popMenu.getMenu().removeItem(R.id.menu_conteudo_excluir);
        popMenu.getMenu().removeItem(R.id.menu_conteudo_offline);

        conteudo.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenu.show();
            }
        });
        // A thumbnail tap does something only for the revista and jornais acao values; other
        // values ignore it.
        conteudo.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acao.equalsIgnoreCase("categorias_acao_revista")) {
                    ConteudoHelper.outrasEdicoesRevista(revista, context);
                } else if (acao.equalsIgnoreCase("categorias_acao_jornais")) {
                    ConteudoHelper.outrasEdicoesJornal(revista, context);
                }
            }
        });
        popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int idMenuItem = item.getItemId();
                // Set before any branch so that the share dialog's listeners, which run later,
                // read this row's Thumb.
                thumb = DownloadHelper.conteudo(revista);
                if (idMenuItem == R.id.menu_conteudo_ler) {
                    DownloadHelper downloadHelper = new DownloadHelper();
                    // Reading starts by queueing the download of the converted Thumb.
                    downloadHelper.downloadQueue(context, thumb);
                    return true;
                } else if (idMenuItem == R.id.menu_conteudo_detalhes_edicao) {
                    Gson gson = new Gson();
                    // The Thumb is stored as JSON under DETALHES_CACHE, with its name under a
                    // title key, before the details fragment opens.
                    SocialUtils.saveListField(context, SocialUtils.DETALHES_CACHE, gson.toJson(thumb));
                    SocialUtils.saveListField(context, "title_detalhe_conteudo", thumb.getNome());
                    ((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_DETALHES_NOVO, false, thumb.getNome());
                    return true;
                } else if (idMenuItem == R.id.menu_conteudo_compartilhar) {

                    // Share dialog without a title bar that closes on an outside touch; its rows
                    // are wired by inicializarComponents.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.tab_social);
                    dialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);

                    dialog.setCanceledOnTouchOutside(true);
                    inicializarComponents(dialog, context);
                    dialog.show();

                    return true;
                } else if (idMenuItem == R.id.menu_conteudo_outras_edicoes) {
                    if (acao.equalsIgnoreCase("categorias_acao_revista")) {
                        ConteudoHelper.outrasEdicoesRevista(revista, context);
                    } else if (acao.equalsIgnoreCase("categorias_acao_jornais")) {
                        ConteudoHelper.outrasEdicoesJornal(revista, context);
                    }

                    return true;
                }
                // Unrecognised items also return true, so the click is always consumed.
                return true;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout for every row; the holder colours it from acao.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_revista, parent, false);
        return new HolderListaConteudo(v, acao);
    }

    /**
     * Finds the email and Facebook rows in the dialog and attaches listeners that share the
     * current thumb. Each listener then records a screen view named "<detalhes> <nome> <edicao>
     * <channel>" and dismisses the dialog.
     */
    private void inicializarComponents(final Dialog dialog, final Context context) {

        layEmail = (LinearLayout) dialog.findViewById(R.id.tabsociallinearEmail);
        layFacebook = (LinearLayout) dialog.findViewById(R.id.tabsociallinearFacebook);


        layEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialUtils.emailShare(context, thumb);
                // The cast requires the application object to be an AplicacaoNuvem.
                AplicacaoNuvem application = (AplicacaoNuvem) context.getApplicationContext();
                mTracker = application.getDefaultTracker();
                mTracker.setScreenName(context.getString(R.string.act_detalhes) + " " + thumb.getNome() + " " + thumb.getEdicao() + " " + context.getString(R.string.act_compartilhar_email));
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                dialog.dismiss();
            }
        });

        layFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialUtils.facebookShare(context, thumb);
                AplicacaoNuvem application = (AplicacaoNuvem) context.getApplicationContext();
                mTracker = application.getDefaultTracker();
                mTracker.setScreenName(context.getString(R.string.act_detalhes) + " " + thumb.getNome() + " " + thumb.getEdicao() + " " + context.getString(R.string.act_compartilhar_facebook));
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                dialog.dismiss();

            }
        });
    }

    /**
     * The card colour and edicao visibility are fixed per acao when the holder is created, since
     * every row shares one acao.
     */
    public static class HolderListaConteudo extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected ImageView thumb;
        protected TextView titulo;
        protected TextView edicao;
        protected CardView card;
        protected Button menu;
        protected ImageView status;
        protected ImageView offline;


        public HolderListaConteudo(View v, String acao) {
            super(v);

            layout = (LinearLayout) v.findViewById(R.id.lay_item_lista_conteudo);
            thumb = (ImageView) v.findViewById(R.id.iv_thumb_item_lista_conteudo);
            titulo = (TextView) v.findViewById(R.id.tv_titulo_item_lista_conteudo);
            edicao = (TextView) v.findViewById(R.id.tv_descricao_item_lista_conteudo);
            card = (CardView) v.findViewById(R.id.card_thumb_item_lista_conteudo);
            menu = (Button) v.findViewById(R.id.btn_menu_item_lista_conteudo);
            status = (ImageView) v.findViewById(R.id.icon_status);
            offline = (ImageView) v.findViewById(R.id.icon_offline);

            // A null or empty acao, or any value not listed, leaves the layout's default colour
            // and edicao visible.
            if (acao != null && !acao.isEmpty()) {
                if (acao.equalsIgnoreCase("categorias_acao_revista")) {
                    card.setCardBackgroundColor(v.getResources().getColor(R.color.revistas_));
                    edicao.setVisibility(View.GONE);
                } else if (acao.equalsIgnoreCase("categorias_acao_jornais")) {
                    card.setCardBackgroundColor(v.getResources().getColor(R.color.jornais_));
                    edicao.setVisibility(View.GONE);
                } else if (acao.equalsIgnoreCase("categorias_acao_estante")) {
                    card.setCardBackgroundColor(v.getResources().getColor(R.color.estante_));
                } else if (acao.equalsIgnoreCase("categorias_acao_busca")) {
                    card.setCardBackgroundColor(v.getResources().getColor(R.color.noticias_));
                }
            }
        }
    }

    /**
     * Reloads the status rows and rebinds only the first item whose content id, as text, equals
     * idConteudo ignoring case. For example "42" matching index 3 calls notifyItemChanged(3), and
     * that bind reads the new status. With no match nothing is redrawn, although the rows are
     * still reloaded.
     */
    public void setItensBanco(Context context, String idConteudo) {

        if (daoConteudo == null) {
            daoConteudo = new DAOConteudo(context);
        }

        itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
        for (int i = 0; i < itens.size(); i++) {
            if (itens.get(i).getContent_id().toString().equalsIgnoreCase(idConteudo)) {
                notifyItemChanged(i);
                break;
            }
        }

    }


}
