/*
 * Shows the downloaded Thumb entries as RecyclerView rows, with a Picasso-loaded cover, a title,
 * edition, category and formatted size. Each row's delete control opens a confirmation dialog.
 * That dialog counts records sharing the thumb id, deletes the records, removes the zip file,
 * reloads the list for the current subscriber and redraws it. Tapping a row puts the item in a
 * static field of FragmentThumbMinhaEstante and asks the host BaseActivity to open the details
 * fragment.
 */
package br.com.pelranix.nuvemjornaleiro.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentThumbMinhaEstante;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Realiza a conexão da RecyclerView com o layout adapter.
**/
public class AdapterConteudosBaixados extends RecyclerView.Adapter<AdapterConteudosBaixados.HolderConteudosBaixados> {
	
	/**
	 * Replaced by each new confirmation dialog, so the negative button dismisses the dialog shown
	 * last.
	 */
	AlertDialog alerta;
	DAOConteudo daoConteudo;
	Button btnEstanteON;
	Button btnEstanteOFF;
	/**
	 * Must be a BaseActivity, because row clicks cast it to call changeFragment.
	 */
	Activity context;
	List<Thumb> itens;
	
	public AdapterConteudosBaixados(Activity context, List<Thumb> itens, AlertDialog alerta, Button btnEstanteON, Button btnEstanteOFF) {
		super();
		
		this.itens = itens;
		this.context = context;
		this.alerta = alerta;
		this.btnEstanteON = btnEstanteON;
		this.btnEstanteOFF = btnEstanteOFF;
	}
	
	@Override
	public int getItemCount() {
		return itens.size();
	}

	@Override
	public void onBindViewHolder(HolderConteudosBaixados holder, final int position) {
		final Thumb conteudo = itens.get(position);
		
		String link = MyUtil.retornaLink(conteudo.getCaminhoCapa(), conteudo.getCaminhoImagem());
		
		// An empty link skips the image load and clears the thumbnail.
		if(!link.isEmpty())
			Picasso.with(context)
	        .load(link)
	        .noFade()
	        .into(holder.thumb);
		else {
			Picasso.with(context).cancelRequest(holder.thumb);
			holder.thumb.setImageDrawable(null);
		}
		
		// Falls back to nome when titulo is null or only whitespace; a titulo of "  " shows nome
		// instead.
		String titulo = conteudo.getTitulo() != null && !conteudo.getTitulo().trim().isEmpty() ? conteudo.getTitulo() : conteudo.getNome();
		holder.titulo.setText(titulo);
		holder.edicao.setText(conteudo.getEdicao());
		holder.categoria.setText(conteudo.getCategoria());
		// The size is narrowed to int before MyUtil formats it with the pattern ###.##.
		holder.tamanho.setText(MyUtil.convertPowerOfByte(conteudo.getTamanho().intValue(), "###.##"));
		
		holder.apagar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle(R.string.atencao_);
							
				daoConteudo = new DAOConteudo(v.getContext());
				// conteúdo compartilhado por mais de um usuário
				final boolean varios = daoConteudo.count(conteudo.getIdThumb().toString()) > 1 ? true : false;
				
				if(varios)
					builder.setMessage(R.string.outros_usuarios);
				else
					builder.setMessage(R.string.deseja_excluir_conteudo);
				
				// Closed right after the count; the confirm handler opens a new DAO and closes the
				// database again once it has reloaded the list.
				DatabaseManager.getInstance().closeDatabase();
				
				builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						daoConteudo = new DAOConteudo(v.getContext());
						
						// A thumb id shared by more than one record is deleted through
						// deleteIdThumb; a single record is deleted through deleteIdConteudo by
						// its content id.
						if(varios)
							daoConteudo.deleteIdThumb(conteudo.getIdThumb().toString());
						else
							daoConteudo.deleteIdConteudo(conteudo.getIdConteudo().toString());

						Toast.makeText(v.getContext(), R.string.conteudo_removido, Toast.LENGTH_SHORT).show();
						
						// Replaces the adapter's list with a fresh query, and notifyDataSetChanged
						// redraws every row because no single position is tracked.
						itens = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
						// The file name is the storage path plus the thumb id plus ".zip"; thumb
						// id 42 gives path + "42.zip".
						MyUtil.delete(MyUtil.getPath(v.getContext()) + conteudo.getIdThumb().toString() + ".zip");
						notifyDataSetChanged();
						
						DatabaseManager.getInstance().closeDatabase();
						
						// When the deletion leaves no items, the two shelf buttons swap
						// backgrounds and the activity navigates back.
						if(itens.size() < 1){
							btnEstanteON.setBackgroundResource(R.drawable.menu_lista_categoria_hover);
							btnEstanteOFF.setBackgroundResource(R.drawable.menu_lista_categoria);
							context.onBackPressed();
						}
					}
				});
				
				builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alerta.dismiss();
					}
				});
				
				alerta = builder.create();
				alerta.show();
			}
		});
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Read at click time from the position captured at bind, and kept in the static
            	// field where the details fragment reads it.
            	FragmentThumbMinhaEstante.thumbRevista = itens.get(position);
				
            	((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_DETALHES, false, FragmentThumbMinhaEstante.thumbRevista.getNome());
            }
        });
		
    }

	@Override
	public HolderConteudosBaixados onCreateViewHolder(ViewGroup viewGroup, int pos) {
		// attachToRoot is false because the RecyclerView attaches the row itself.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_conteudo_baixado_modelo, viewGroup, false);
        return new HolderConteudosBaixados(view);
	}
	
	/**
	 * Looks up each row's views once, so binding reuses them without repeated findViewById calls.
	 */
	public static class HolderConteudosBaixados extends RecyclerView.ViewHolder {
        protected RelativeLayout layout;
		protected ImageView thumb;
		protected TextView titulo;
		protected TextView edicao;
		protected TextView tamanho;
		protected TextView categoria;
		protected TextView apagar;
         
        public HolderConteudosBaixados(View v) {
            super(v);

            layout = (RelativeLayout) v.findViewById(R.id.layList_conteudos_baixados);
    		thumb = (ImageView) v.findViewById(R.id.img_thumb_conteudos_baixados);
    		titulo = (TextView) v.findViewById(R.id.tv_titulo_conteudos_baixados);
    		edicao = (TextView) v.findViewById(R.id.tv_edicao_conteudos_baixados);
    		tamanho = (TextView) v.findViewById(R.id.tv_bytes_conteudos_baixados);
    		categoria = (TextView) v.findViewById(R.id.tv_categoria_conteudos_baixados);
    		apagar = (TextView) v.findViewById(R.id.img_apagar_conteudos_baixados);
        }
    }

}
