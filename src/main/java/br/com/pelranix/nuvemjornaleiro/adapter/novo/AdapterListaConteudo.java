/*
 * Shows a list of Thumb items as cards in a RecyclerView. The acao string picks the card colour
 * and the title text, Picasso loads the cover, and a status icon comes from the rows stored on the
 * device for the current subscriber. Each card has a popup menu to open details, share by email or
 * Facebook, queue a download, delete local content or remove offline availability. The stored rows
 * are reread in getItemCount and setItensBanco and matched to the items by idThumb while binding.
 * Deletes and offline removal write through DAOConteudo and then redraw the list.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.novo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.PopupMenuCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivityDegustacao;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AdapterListaConteudo extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The items on screen. The constructor sets it, and getConteudoEstante and the delete handler
     * replace it.
     */
    private List<Thumb> itens;
    private Activity context;
    private DAOConteudo daoConteudo;
    /**
     * Rows stored on the device for the current subscriber. They are used only to copy
     * statusDownload onto the items as each row is bound.
     */
    private List<Thumb> itensBanco;
    /**
     * The item whose cover or menu was touched last. The click and menu handlers assign it before
     * they use it, so it always refers to the card being acted on.
     */
    private Thumb thumb;
    /**
     * The screen kind, compared case-insensitively with the "titulos_acao_*" values.
     * onBindViewHolder calls equalsIgnoreCase on it directly, so it must not be null there,
     * although the holder checks for null.
     */
    private String acao;
    private Tracker mTracker;
    /**
     * The email and Facebook rows of the share dialog. They are looked up again each time a dialog
     * is built.
     */
    private LinearLayout layEmail, layFacebook;

    /**
     * Keeps the given list as it is. Later changes to that list show up on the next redraw.
     */
    public AdapterListaConteudo(Activity context, List<Thumb> conteudos, String acao) {
        this.itens = conteudos;
        this.context = context;
        this.acao = acao;
    }

    @Override
    public int getItemCount() {
        // Rereads the stored rows each time the count is asked for. Statuses set elsewhere, for
        // example by a finished download, are then current when rows are bound.
        daoConteudo = new DAOConteudo(context);
        itensBanco  = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
        return itens.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        HolderListaConteudo holderListaConteudo = (HolderListaConteudo) holder;


        final Thumb conteudo = itens.get(position);

        holderListaConteudo.titulo.setText(conteudo.getNome());
        holderListaConteudo.edicao.setText(conteudo.getEdicao());

        // In the magazine and newspaper title lists the edition text becomes the title and the
        // edition view is hidden. This overrides the text set just above; every other acao keeps
        // name over edition.
        if (acao.equalsIgnoreCase("titulos_acao_revista") || acao.equalsIgnoreCase("titulos_acao_jornais")) {
            holderListaConteudo.titulo.setText(conteudo.getEdicao());
            holderListaConteudo.edicao.setVisibility(View.GONE);
        } else {
            holderListaConteudo.titulo.setText(conteudo.getNome());
            holderListaConteudo.edicao.setText(conteudo.getEdicao());
        }

        // Picks the cover in order: caminhoImagem, then caminhoCapa, then the transparent
        // placeholder drawable. A path that is null, blank or not a valid URL is skipped in favour
        // of the next choice.
        if (conteudo.getCaminhoImagem() != null && !conteudo.getCaminhoImagem().trim().isEmpty() && URLUtil.isValidUrl(conteudo.getCaminhoImagem())) {
            Picasso.with(context)
                    .load(conteudo.getCaminhoImagem())
                    .placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente))
                    .error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente))
                    .into(holderListaConteudo.thumb);

        } else if (conteudo.getCaminhoCapa() != null && !conteudo.getCaminhoCapa().trim().isEmpty() && URLUtil.isValidUrl(conteudo.getCaminhoCapa())) {

            Picasso.with(context)
                    .load(conteudo.getCaminhoCapa())
                    .placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente))
                    .error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente))
                    .into(holderListaConteudo.thumb);

        }else {
            Picasso.with(context)
                    .load(R.drawable.thumb_nuvem_transparente)
                    .placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente))
                    .error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente))
                    .into(holderListaConteudo.thumb);
        }

        // Copies the stored download status onto the item by idThumb. The loop does not stop at
        // the first match, so if two stored rows share an idThumb the later one's status wins. An
        // item with no stored row keeps whatever status it already had.
        for(Thumb thumb: itensBanco){
            if(conteudo.getIdThumb().equals(thumb.getIdThumb())){
                conteudo.setStatusDownload(thumb.getStatusDownload());
            }
        }


        // A null status or NORMAL hides both icons. DISPONIVEL_OFFLINE shows the offline badge,
        // and any other value shows the icon AplicacaoNuvem picks for that status.
        boolean disponivelOffline = false;
        if (conteudo.getStatusDownload() != null) {
            if (conteudo.getStatusDownload() == StatusEnum.NORMAL.getValueInteger()) {
                holderListaConteudo.status.setVisibility(View.GONE);
                holderListaConteudo.offline.setVisibility(View.GONE);
            }else if (conteudo.getStatusDownload() == StatusEnum.DISPONIVEL_OFFLINE.getValueInteger()) {
                holderListaConteudo.status.setVisibility(View.GONE);
                holderListaConteudo.offline.setVisibility(View.VISIBLE);
                holderListaConteudo.offline.setImageResource(R.drawable.available_offline);
                disponivelOffline = true;
            } else {
                holderListaConteudo.offline.setVisibility(View.GONE);
                holderListaConteudo.status.setVisibility(View.VISIBLE);
                holderListaConteudo.status.setImageResource(AplicacaoNuvem.imageByStatus(conteudo.getStatusDownload()));
            }
        } else {
            holderListaConteudo.status.setVisibility(View.GONE);
            holderListaConteudo.offline.setVisibility(View.GONE);
        }

        // A new popup menu is built on every bind, so its entries always match the status just
        // computed for this item.
        final PopupMenu popMenu = new PopupMenu(context, holderListaConteudo.menu);
        popMenu.inflate(R.menu.menu_conteudo);
        // Items available offline get "remove offline" instead of delete; all other items lose the
        // offline entry.
        if(disponivelOffline){
            popMenu.getMenu().removeItem(R.id.menu_conteudo_excluir);
        }else{
            popMenu.getMenu().removeItem(R.id.menu_conteudo_offline);
        }

        holderListaConteudo.menu.setOnTouchListener(PopupMenuCompat.getDragToOpenListener(popMenu));
        // The other-editions entry is removed on every screen.
        popMenu.getMenu().removeItem(R.id.menu_conteudo_outras_edicoes);

        // Delete stays only on the shelf screen. Removing an entry already removed above does
        // nothing, so a shelf item that is offline keeps only the offline entry.
        if (!acao.equalsIgnoreCase("titulos_acao_estante"))
            popMenu.getMenu().removeItem(R.id.menu_conteudo_excluir);

        holderListaConteudo.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thumb = conteudo;
                popMenu.show();
                Log.i("PING", "posição: " + position);
            }
        });

        holderListaConteudo.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumb = conteudo;

                // Opening details saves the item as JSON and its name through SocialUtils, then
                // asks the host activity to switch fragments. Any host that is not a BaseActivity
                // is cast to BaseActivityDegustacao, so the host must be one of the two.
                Gson gson = new Gson();
                SocialUtils.saveListField(context, SocialUtils.DETALHES_CACHE, gson.toJson(thumb));
                SocialUtils.saveListField(context, "title_detalhe_conteudo", thumb.getNome());

                if(context instanceof BaseActivity){
                    ((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_DETALHES_NOVO, false, thumb.getNome());
                }else{
                    ((BaseActivityDegustacao)context).changeFragment(BaseActivityDegustacao.FRAGMENTS.FRAGMENTO_DETALHES_NOVO, false, thumb.getNome());
                }

            }
        });

        popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Each branch handles one menu id and returns true. Ids it does not know return
                // false.
                int id = item.getItemId();
                thumb = conteudo;

                if (id == R.id.menu_conteudo_detalhes_edicao) {
                    Gson gson = new Gson();
                    SocialUtils.saveListField(context, SocialUtils.DETALHES_CACHE, gson.toJson(thumb));
                    SocialUtils.saveListField(context, "title_detalhe_conteudo", thumb.getNome());

                    if(context instanceof  BaseActivity){
                        ((BaseActivity)context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_DETALHES_NOVO, false, thumb.getNome());
                    }else{
                        ((BaseActivityDegustacao)context).changeFragment(BaseActivityDegustacao.FRAGMENTS.FRAGMENTO_DETALHES_NOVO, false, thumb.getNome());
                    }

                    return true;
                }

                if (id == R.id.menu_conteudo_compartilhar) {
                    // Builds the share dialog with no title bar and a custom background; tapping
                    // outside closes it. inicializarComponents wires its two rows before it is
                    // shown.
                    Dialog d = new Dialog(context);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.tab_social);
                    d.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
                    d.setCanceledOnTouchOutside(true);
                    inicializarComponents(d, context, thumb);
                    d.show();
                    return true;
                }

                if (id == R.id.menu_conteudo_ler) {
                    // Reading hands the item to DownloadHelper's download queue.
                    new DownloadHelper().downloadQueue(context, thumb);

                    return true;
                }

                if (id == R.id.menu_conteudo_excluir) {
                    excluir(context, thumb);
                    return true;
                }

                // Removing offline availability has no return of its own, so this branch ends at
                // return false below.
                if(id == R.id.menu_conteudo_offline){
                    removerOffline(thumb);
                }

                return false;
            }
        });

    }

    private void removerOffline(Thumb thumb) {
        // Marks the item DISPONIVEL for this subscriber, then reloads the shelf list (on the shelf
        // only) and redraws all rows. The idThumb is turned into a String by concatenation.
        daoConteudo.atualizaStatusRemoverOffline(LoginTransaction.getInstance().getSubscriber(), thumb.getIdThumb()+"", StatusEnum.DISPONIVEL.getValueInteger());
        if (acao.equalsIgnoreCase("titulos_acao_estante"))
            getConteudoEstante();
        notifyDataSetChanged();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Reloads the shelf from MyUtil and sorts it by statusDownload from highest to lowest, by
     * sorting ascending and then reversing; statuses 1, 3, 2 end up as 3, 2, 1. The comparator
     * calls compareTo on the status, so every shelf item needs a non-null status. This method only
     * replaces itens; the caller must notify the adapter.
     */
    public void getConteudoEstante(){
        List<Thumb> conteudos = MyUtil.carregarConteudoEstante(context);
        // Closes the database once the shelf rows are loaded, before sorting.
        DatabaseManager.getInstance().closeDatabase();

        //Ordenação
            Collections.sort(conteudos, new Comparator<Thumb>() {

                @Override
                public int compare(Thumb t1, Thumb t2) {
                    return t1.getStatusDownload().compareTo(t2.getStatusDownload());
                }
            });
            Collections.reverse(conteudos);

        //Se estiver offline, deixar somente os disponíveis offline na lista
        if(!MyUtil.isNetworkAvailable(context)){
            Iterator<Thumb> itemIterator = conteudos.iterator();
            Thumb item;
            while (itemIterator.hasNext()) {
                item = itemIterator.next();
                // With no network, only items marked DISPONIVEL_OFFLINE stay. Items with a null
                // status are dropped as well.
                if(item.getStatusDownload() == null || !item.getStatusDownload().equals(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger())){
                    itemIterator.remove();
                }
            }
        }

        itens = conteudos;
    }


    /**
     * Asks for confirmation before deleting an item. If more than one stored row shares its
     * idThumb (a count of 2, for example), the dialog warns about other users and deletion goes by
     * idThumb. Otherwise the standard message is shown and deletion goes by idConteudo.
     */
    private void excluir(final Activity context, final Thumb conteudo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.atencao_);

        boolean varios = false;

        daoConteudo = new DAOConteudo(context);

        if (daoConteudo.count(conteudo.getIdThumb().toString()) > 1)
            varios = true;

        if (varios)
            builder.setMessage(R.string.outros_usuarios);
        else
            builder.setMessage(R.string.deseja_excluir_conteudo);

        // The database is closed while the dialog waits. A confirmed delete opens its own
        // DAOConteudo.
        DatabaseManager.getInstance().closeDatabase();

        final boolean finalVarios = varios;
        builder.setPositiveButton(R.string.sim,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // In the tasting activity only the downloaded zip is removed. No rows are
                        // deleted and the list is not redrawn.
                        if (context instanceof BaseActivityDegustacao)
                            MyUtil.delete(MyUtil.getPath(context)
                                    + conteudo.getIdThumb().toString() + ".zip");
                        else {

                            daoConteudo = new DAOConteudo(context);

                            if (finalVarios)
                                daoConteudo.deleteIdThumb(conteudo.getIdThumb().toString());
                            else
                                daoConteudo.deleteIdConteudo(conteudo.getIdConteudo().toString());

                            // Replaces itens with every stored row for the subscriber. Any
                            // previous shelf sort or offline filter is not reapplied here.
                            itens = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());

                            // The zip file name is the item's idThumb plus ".zip" under MyUtil's
                            // path.
                            MyUtil.delete(MyUtil.getPath(context)
                                    + conteudo.getIdThumb().toString() + ".zip");

                            notifyDataSetChanged();

                            DatabaseManager.getInstance().closeDatabase();

                        }

                        // The removal toast is shown in both branches.
                        Toast.makeText(context, R.string.conteudo_removido,
                                Toast.LENGTH_SHORT).show();
                    }
                });

        builder.setNegativeButton(R.string.nao,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Each row inflates item_lista_revista. The holder gets acao so it can style the card once,
     * when the row is created.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_lista_revista, parent, false);
        return new HolderListaConteudo(inflate, acao);
    }

    /**
     * Holds the views of one card and applies the colour and edition visibility for the screen
     * kind. An unknown or empty acao leaves the layout's own defaults.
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

            if (acao != null && !acao.isEmpty()) {
                if (acao.equalsIgnoreCase("titulos_acao_revista")) {
                    card.setCardBackgroundColor(v.getResources().getColor(R.color.revistas_));
                    edicao.setVisibility(View.GONE);
                } else if (acao.equalsIgnoreCase("titulos_acao_jornais")) {
                    card.setCardBackgroundColor(v.getResources().getColor(R.color.jornais_));
                    edicao.setVisibility(View.GONE);
                } else if (acao.equalsIgnoreCase("titulos_acao_estante") || acao.equalsIgnoreCase("titulos_acao_degustacao")) {
                    card.setCardBackgroundColor(v.getResources().getColor(R.color.estante_));
                    edicao.setVisibility(View.VISIBLE);
                } else if (acao.equalsIgnoreCase("titulos_acao_busca_r")) {
                    card.setCardBackgroundColor(v.getResources().getColor(R.color.revistas_));
                    edicao.setVisibility(View.VISIBLE);
                } else if (acao.equalsIgnoreCase("titulos_acao_busca_j")) {
                    card.setCardBackgroundColor(v.getResources().getColor(R.color.jornais_));
                    edicao.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Wires the share dialog rows. Each row shares the item, sends an analytics screen view named
     * from the detail label, the item's name and edition and a suffix for the channel, and then
     * closes the dialog. The application context must be an AplicacaoNuvem for the tracker cast to
     * work.
     */
    private void inicializarComponents(final Dialog d, final Context context, final Thumb thumb){

        layEmail = (LinearLayout) d.findViewById(R.id.tabsociallinearEmail);
        layFacebook = (LinearLayout) d.findViewById(R.id.tabsociallinearFacebook);

        layEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialUtils.emailShare(context, thumb);
                AplicacaoNuvem mApp = ((AplicacaoNuvem) context.getApplicationContext());
                mTracker = mApp.getDefaultTracker();
                // The screen name joins the strings without a space before the email suffix.
                mTracker.setScreenName(context.getString(R.string.act_detalhes) + " " + thumb.getNome() + " " + thumb.getEdicao() + context.getString(R.string.act_compartilhar_email));
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                d.dismiss();
            }
        });

        layFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialUtils.facebookShare(context, thumb);
                AplicacaoNuvem mApp = ((AplicacaoNuvem) context.getApplicationContext());
                mTracker = mApp.getDefaultTracker();
                // The Facebook screen name adds a space before its suffix.
                mTracker.setScreenName(context.getString(R.string.act_detalhes) + " " + thumb.getNome() + " " + thumb.getEdicao() + " "+context.getString(R.string.act_compartilhar_facebook));
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                d.dismiss();
            }
        });

    }

    /**
     * Rereads the stored rows and redraws only the first item whose idThumb matches the given
     * string, ignoring case. For example, an idThumb of 42 matches "42", and only that row is
     * rebound with its new status. If nothing matches, nothing is redrawn.
     */
    public void setItensBanco(Context context, String idThumb) {
        if(daoConteudo == null){
            // The DAO is created only if none exists yet, so the context argument is used only on
            // that first call.
            daoConteudo = new DAOConteudo(context);
        }

        itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());

        for (int i = 0; i < itens.size(); i++) {
            if(itens.get(i).getIdThumb().toString().equalsIgnoreCase(idThumb)){
                notifyItemChanged(i);
                break;
            }
        }
    }
}
