/*
 * Shows the shelf's stored Thumb items as cards, each with a cover image, a title and a popup
 * menu. Each of the four menu entries it handles shows a long Toast with the entry's title and the
 * item name, and any other entry returns false. onCreateViewHolder reads the item at the index
 * given by the view type and passes its type to the holder, and onBindViewHolder fills the title,
 * image and menu for the bound position.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.novo;

import android.app.Activity;
import android.support.v4.widget.PopupMenuCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterListaConteudoMinhaEstante extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    private List<Thumb> itens;

    /**
     * The list is kept as given, so changes the caller makes to it show up here once RecyclerView
     * is notified.
     */
    public AdapterListaConteudoMinhaEstante(Activity context, List<Thumb> itens) {
        super();

        this.itens = itens;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        HolderListaConteudo conteudo = (HolderListaConteudo) viewHolder;

        Thumb thumb = itens.get(position);

        conteudo.titulo.setText(thumb.getNome());

        // Image source falls back in order: caminhoImagem, then caminhoCapa, each used only if
        // non-blank and a valid URL, then the bundled transparent thumb, which is also the
        // placeholder and error image.
        if (thumb.getCaminhoImagem() != null && !thumb.getCaminhoImagem().trim().isEmpty() && URLUtil.isValidUrl(thumb.getCaminhoImagem())) {
            Picasso.with(context).load(thumb.getCaminhoImagem()).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(conteudo.thumb);
        } else if (thumb.getCaminhoCapa() != null && !thumb.getCaminhoCapa().trim().isEmpty() && URLUtil.isValidUrl(thumb.getCaminhoCapa())) {
            Picasso.with(context).load(thumb.getCaminhoCapa()).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(conteudo.thumb);
        } else {
            Picasso.with(context).load(R.drawable.thumb_nuvem_transparente).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(conteudo.thumb);
        }

        // A fresh PopupMenu is built on every bind, with the delete and offline entries removed
        // before it is shown.
        final PopupMenu popMenu = new PopupMenu(context, conteudo.menu);
        popMenu.inflate(R.menu.menu_conteudo);
        popMenu.getMenu().removeItem(R.id.menu_conteudo_excluir);
        popMenu.getMenu().removeItem(R.id.menu_conteudo_offline);
        conteudo.menu.setOnTouchListener(PopupMenuCompat.getDragToOpenListener(popMenu));

        conteudo.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popMenu.show();
            }
        });

        popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                int id = menuItem.getItemId();

                if (id == R.id.menu_conteudo_detalhes_edicao) {

                    // The item is read again through the captured position when the entry is
                    // clicked, so the Toast names whatever sits at that index at that moment.
                    Toast.makeText(context, menuItem.getTitle() + "\n" + itens.get(position).getNome(), Toast.LENGTH_LONG).show();

                    return true;

                } else if (id == R.id.menu_conteudo_compartilhar) {

                    Toast.makeText(context, menuItem.getTitle() + "\n" + itens.get(position).getNome(), Toast.LENGTH_LONG).show();

                    return true;

                } else if (id == R.id.menu_conteudo_ler) {

                    Toast.makeText(context, menuItem.getTitle() + "\n" + itens.get(position).getNome(), Toast.LENGTH_LONG).show();

                    return true;

                } else if (id == R.id.menu_conteudo_outras_edicoes) {

                    Toast.makeText(context, menuItem.getTitle() + "\n" + itens.get(position).getNome(), Toast.LENGTH_LONG).show();

                    return true;

                }

                return false;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_revista, parent, false);
        // With view types equal to positions, a type of 2 reads itens.get(2) and hands that item's
        // getType() to the new holder.
        return new HolderListaConteudo(view, itens.get(viewType).getType());
    }

    // Each position gets its own view type, so onCreateViewHolder can look up the item
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the views of one shelf card; the card is tinted with the estante_ color once here,
     * when the holder is created.
     */
    public static class HolderListaConteudo extends RecyclerView.ViewHolder {

        protected LinearLayout layout;
        protected ImageView thumb;
        protected TextView titulo;
        protected TextView edicao;
        protected CardView card;
        protected Button menu;

        public HolderListaConteudo(View view, String type) {
            super(view);

            layout = (LinearLayout) view.findViewById(R.id.lay_item_lista_conteudo);
            thumb = (ImageView) view.findViewById(R.id.iv_thumb_item_lista_conteudo);
            titulo = (TextView) view.findViewById(R.id.tv_titulo_item_lista_conteudo);
            edicao = (TextView) view.findViewById(R.id.tv_descricao_item_lista_conteudo);
            card = (CardView) view.findViewById(R.id.card_thumb_item_lista_conteudo);
            card.setCardBackgroundColor(view.getResources().getColor(R.color.estante_));
            menu = (Button) view.findViewById(R.id.btn_menu_item_lista_conteudo);
        }
    }
}
