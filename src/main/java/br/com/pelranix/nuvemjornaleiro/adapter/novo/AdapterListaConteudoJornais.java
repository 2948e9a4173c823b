/*
 * Drives a RecyclerView of newspaper editions whose position 0 is a header row, with a titles
 * spinner, a regions spinner and a search field, and whose other positions are edition cards. The
 * constructor puts a placeholder Revista at index 0 so the header has a slot, and getItemViewType,
 * onCreateViewHolder and onBindViewHolder all branch on that first position. Download statuses
 * come from the DAOConteudo thumbs of the logged-in subscriber, reloaded in getItemCount and
 * setItensBanco and matched to each card while binding. The thumb field is shared between the card
 * popup menu and the share dialog listeners, so sharing acts on the item whose menu entry was last
 * chosen.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.novo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.PopupMenuCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.adapter.spinner.SpinnerAdapterRegioesJornal;
import br.com.pelranix.nuvemjornaleiro.adapter.spinner.SpinnerAdapterTitulos;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.models.Jornal;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.ConteudoHelper;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterListaConteudoJornais extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    private DAOConteudo daoConteudo;
    /**
     * Stored thumbs for the current subscriber, reloaded on every getItemCount call and in
     * setItensBanco, and read only while binding card rows.
     */
    private List<Thumb> itensBanco;
    /**
     * This is the caller's own list: the constructor inserts into it, so every caller index moves
     * up by one after construction.
     */
    private List<Revista> itens;

    private LinearLayout layEmail;
    private LinearLayout layFacebook;
    /**
     * Written on each popup menu click from the chosen Revista, and read later by the email and
     * Facebook listeners built in inicializarComponents.
     */
    private Thumb thumb;
    private Tracker mTracker;

    /**
     * Created once, on the first header bind, and reused each time the header row is bound again.
     */
    private SpinnerAdapterTitulos adapterSpinnerTitulos;
    private SpinnerAdapterRegioesJornal adapterRegioesJornal;

    public AdapterListaConteudoJornais(Activity context, List<Revista> itens) {
        super();

        this.itens = itens;
        // A null list skips the insertion; otherwise the placeholder is added only when the first
        // item's getIdRevista is non-null.
        if (itens != null && itens.get(0).getIdRevista() != null) {
            itens.add(0, new Revista(0, context.getString(R.string.titulos), null, null, null, context.getString(R.string.titulos)));
        }
        this.context = context;
        daoConteudo = new DAOConteudo(context);
    }

    @Override
    public int getItemCount() {
        // Queries the DAO each time RecyclerView asks for the count, so the bindings that follow
        // compare against the latest download statuses.
        itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
        return itens.size();
    }

    /*
        == 0 = Spinners especialistas e pesquisa
        > 0 = Lista de itens
     */
    @TargetApi(16)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) != 0) {
            final HolderListaConteudo holderLista = (HolderListaConteudo) viewHolder;

            // Positions index itens directly because index 0 holds the header placeholder, so card
            // position 1 is the first real edition.
            final Revista conteudo = itens.get(position);

            holderLista.titulo.setText(conteudo.getNome());
            holderLista.edicao.setText(conteudo.getEdicao());

            try {
                conteudo.setStatusDownload(null);
                for (Thumb t : itensBanco) {
                    // The first match by content id wins. The status is written onto the Revista
                    // itself and cleared on each bind when no thumb matches.
                    if (conteudo.getContent_id().equals(t.getIdThumb())) {
                        conteudo.setStatusDownload(t.getStatusDownload());
                        break;
                    }
                }

                // Three outcomes: NORMAL hides both icons, DISPONIVEL_OFFLINE shows only the
                // offline badge, and any other status shows only the status icon with the drawable
                // AplicacaoNuvem.imageByStatus returns; no matching thumb hides both.
                if (conteudo.getStatusDownload() != null) {
                    if (conteudo.getStatusDownload() == StatusEnum.NORMAL.getValueInteger()) {
                        holderLista.status.setVisibility(View.GONE);
                        holderLista.offline.setVisibility(View.GONE);
                    } else if (conteudo.getStatusDownload() == StatusEnum.DISPONIVEL_OFFLINE.getValueInteger()) {
                        holderLista.status.setVisibility(View.GONE);
                        holderLista.offline.setVisibility(View.VISIBLE);
                        holderLista.offline.setImageResource(R.drawable.available_offline);
                    } else {
                        holderLista.offline.setVisibility(View.GONE);
                        holderLista.status.setVisibility(View.VISIBLE);
                        holderLista.status.setImageResource(AplicacaoNuvem.imageByStatus(conteudo.getStatusDownload()));
                    }
                } else {
                    holderLista.status.setVisibility(View.GONE);
                    holderLista.offline.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("ERROR", "Exception: " + e.getMessage());
            }


            // Image source falls back in order: caminhoImagem, then caminhoCapa, each used only if
            // non-blank and accepted by URLUtil.isValidUrl, then the bundled transparent thumb,
            // which also serves as Picasso's placeholder and error image.
            if (conteudo.getCaminhoImagem() != null && !conteudo.getCaminhoImagem().trim().isEmpty() && URLUtil.isValidUrl(conteudo.getCaminhoImagem())) {
                Picasso.with(context).load(conteudo.getCaminhoImagem()).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(holderLista.thumb);
            } else if (conteudo.getCaminhoCapa() != null && !conteudo.getCaminhoCapa().trim().isEmpty() && URLUtil.isValidUrl(conteudo.getCaminhoCapa())) {
                Picasso.with(context).load(conteudo.getCaminhoCapa()).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(holderLista.thumb);
            } else {
                Picasso.with(context).load(R.drawable.thumb_nuvem_transparente).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(holderLista.thumb);
            }

            // A fresh PopupMenu is built on every bind, without the delete and offline entries;
            // the handler below reacts to the details, share, read and other-editions ids and
            // returns false for anything else.
            final PopupMenu popMenu = new PopupMenu(context, holderLista.menu);
            popMenu.inflate(R.menu.menu_conteudo);
            popMenu.getMenu().removeItem(R.id.menu_conteudo_excluir);
            popMenu.getMenu().removeItem(R.id.menu_conteudo_offline);
            // The drag-to-open listener lets a press and drag on the button open the menu, while
            // the click listener below opens it on a tap.
            holderLista.menu.setOnTouchListener(PopupMenuCompat.getDragToOpenListener(popMenu));

            holderLista.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popMenu.show();
                }
            });

            holderLista.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConteudoHelper.outrasEdicoesJornal(conteudo, context);
                }
            });

            popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    int id = menuItem.getItemId();

                    // The conversion runs on every menu click and is kept in the field, because
                    // the share dialog's listeners read it after this method has returned.
                    thumb = DownloadHelper.conteudo(conteudo);

                    if (id == R.id.menu_conteudo_detalhes_edicao) {

                        Gson gson = new Gson();

                        // The details screen gets the thumb as JSON and its title through
                        // SocialUtils storage, then the fragment is switched; the adapter's
                        // Activity must be a BaseActivity or the cast throws ClassCastException.
                        SocialUtils.saveListField(context, SocialUtils.DETALHES_CACHE, gson.toJson(thumb));
                        SocialUtils.saveListField(context, "title_detalhe_conteudo", thumb.getNome());

                        ((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_DETALHES_NOVO, false, thumb.getNome());

                        return true;

                    } else if (id == R.id.menu_conteudo_compartilhar) {

                        Dialog mDialog = new Dialog(context);
                        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mDialog.setContentView(R.layout.tab_social);

                        mDialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
                        mDialog.setCanceledOnTouchOutside(true);

                        // Must run after setContentView, since it finds the email and Facebook
                        // rows inside this dialog's layout.
                        inicializarComponents(mDialog, context);

                        mDialog.show();

                        return true;

                    } else if (id == R.id.menu_conteudo_ler) {

                        // Reading sends the converted thumb to the download queue rather than
                        // opening it here.
                        new DownloadHelper().downloadQueue(context, thumb);

                        return true;

                    } else if (id == R.id.menu_conteudo_outras_edicoes) {

                        // Same action as tapping the cover image.
                        ConteudoHelper.outrasEdicoesJornal(conteudo, context);

                        return true;

                    }

                    return false;
                }
            });

        } else {
            final HolderMenuConteudo holder = (HolderMenuConteudo) viewHolder;
            if (adapterSpinnerTitulos == null) {
                // The titles spinner gets the same itens list, so its first entry is the
                // placeholder the constructor inserted.
                adapterSpinnerTitulos = new SpinnerAdapterTitulos(context, itens);
            }
            holder.titulos.setAdapter(adapterSpinnerTitulos);

            if (adapterRegioesJornal == null) {
                // The regions list gets a placeholder Jornal at index 0, and the same label is
                // passed to the adapter as its prompt text.
                List<Jornal> list = MyExtras.initListsCategoriasJornais(context);
                list.add(0, new Jornal(0, context.getString(R.string.combo_jornais)));
                adapterRegioesJornal = new SpinnerAdapterRegioesJornal(context, list, context.getString(R.string.combo_jornais));
            }
            holder.categorias.setAdapter(adapterRegioesJornal);

            holder.titulos.setSelection(Integer.MIN_VALUE, false);
            // The selection listener is attached in a posted Runnable, after this bind has
            // finished, and the dropdown width is read there because holder.layout reports a width
            // of 0 before it has been laid out.
            holder.titulos.post(new Runnable() {
                @Override
                public void run() {
                    holder.titulos.setOnItemSelectedListener(ConteudoHelper.itemSelectedTitulosJ);

                    // setDropDownWidth exists only from API 16, hence this check and the
                    // @TargetApi(16) on the method.
                    if (Build.VERSION.SDK_INT >= 16) {
                        holder.titulos.setDropDownWidth(holder.layout.getWidth());
                    }
                }
            });

            holder.categorias.setSelection(Integer.MIN_VALUE, false);
            holder.categorias.post(new Runnable() {
                @Override
                public void run() {
                    holder.categorias.setOnItemSelectedListener(ConteudoHelper.itemSelectedRegioes);

                    if (Build.VERSION.SDK_INT >= 16) {
                        holder.categorias.setDropDownWidth(holder.layout.getWidth());
                    }
                }
            });

            // The search icon only hides the keyboard for the busca field; searching itself is
            // started from the keyboard action below.
            holder.pesquisa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyUtil.hideKeyboard(context, holder.busca);
                }
            });

            holder.busca.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard is closed and the field is hidden whenever it loses focus.
                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        holder.busca.setVisibility(View.GONE);
                    }
                }
            });

            holder.busca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Only the IME search action starts a search, passing the typed text with
                        // the fixed "J" and "titulos_acao_busca_j" arguments; other actions return
                        // false so the default handling runs.
                        ConteudoHelper.buscar(context, v.getText().toString(), "J", "titulos_acao_busca_j");
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the header layout and HolderMenuConteudo, and any other type gets an edition
        // card.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_conteudo, parent, false);
            return new HolderMenuConteudo(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_revista, parent, false);
            return new HolderListaConteudo(view);
        }
    }

    /**
     * Looks up the email and Facebook rows and keeps them in fields. Each click shares the current
     * thumb field, sends a screen view to the application's default Tracker, named from the
     * details string, title, edition and share channel, then dismisses the dialog.
     */
    private void inicializarComponents(final Dialog dialog, final Context context) {

        layEmail = (LinearLayout) dialog.findViewById(R.id.tabsociallinearEmail);
        layFacebook = (LinearLayout) dialog.findViewById(R.id.tabsociallinearFacebook);

        layEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SocialUtils.emailShare(context, thumb);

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
     * Reloads the stored thumbs, then refreshes only the first card whose content id matches
     * content_id ignoring case, skipping index 0 because it is the header. Example: content_id
     * "ABC" and item 3 with id "abc" give notifyItemChanged(3), and the loop stops there. If
     * daoConteudo is null it is first created from the passed context.
     */
    public void setItensBanco(Context context, String content_id) {

        if (daoConteudo == null) {
            daoConteudo = new DAOConteudo(context);
        }

        itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());

        for (int i = 0; i < itens.size(); i++) {
            if (i > 0) {
                if (itens.get(i).getContent_id().toString().equalsIgnoreCase(content_id)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Holds the views of one edition card; the card is tinted with the jornais_ color once here,
     * when the holder is created.
     */
    public static class HolderListaConteudo extends RecyclerView.ViewHolder {

        protected LinearLayout layout;
        protected ImageView thumb;
        protected TextView titulo;
        protected TextView categoria;
        protected TextView edicao;
        protected CardView card;
        protected Button menu;
        protected ImageView status;
        protected TextView apagar;
        protected TextView tamanho;
        protected ImageView offline;

        public HolderListaConteudo(View view) {
            super(view);

            layout = (LinearLayout) view.findViewById(R.id.lay_item_lista_conteudo);
            thumb = (ImageView) view.findViewById(R.id.iv_thumb_item_lista_conteudo);
            titulo = (TextView) view.findViewById(R.id.tv_titulo_item_lista_conteudo);
            edicao = (TextView) view.findViewById(R.id.tv_descricao_item_lista_conteudo);
            card = (CardView) view.findViewById(R.id.card_thumb_item_lista_conteudo);
            card.setCardBackgroundColor(view.getResources().getColor(R.color.jornais_));
            menu = (Button) view.findViewById(R.id.btn_menu_item_lista_conteudo);
            status = (ImageView) view.findViewById(R.id.icon_status);
            offline = (ImageView) view.findViewById(R.id.icon_offline);
        }
    }

    /**
     * Holds the header row; its spinners and search icon are painted with the jornais_ color once
     * here, not on every bind.
     */
    public static class HolderMenuConteudo extends RecyclerView.ViewHolder {

        protected LinearLayout layout;
        protected Spinner titulos;
        protected Spinner categorias;
        protected ImageView pesquisa;
        protected EditText busca;

        public HolderMenuConteudo(View view) {
            super(view);

            layout = (LinearLayout) view.findViewById(R.id.lay_menu_conteudo_conteiner_sup);
            titulos = (Spinner) view.findViewById(R.id.spinner_todas_fragment_novo_lista_revistas);
            categorias = (Spinner) view.findViewById(R.id.spinner_categorias_fragment_novo_lista_revistas);
            pesquisa = (ImageView) view.findViewById(R.id.btn_pesquisa_fragment_novo_lista_revistas);
            busca = (EditText) view.findViewById(R.id.edt_pesquisa_fragment_novo_lista_revistas);

            titulos.setBackgroundColor(view.getResources().getColor(R.color.jornais_));
            categorias.setBackgroundColor(view.getResources().getColor(R.color.jornais_));
            pesquisa.setBackgroundColor(view.getResources().getColor(R.color.jornais_));
        }
    }

    /**
     * Only position 0 is the header, which has to agree with the placeholder the constructor
     * inserts at index 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
