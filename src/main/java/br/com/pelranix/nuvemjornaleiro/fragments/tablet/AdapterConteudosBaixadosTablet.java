/*
 * Lists downloaded content in a RecyclerView inside a host dialog, filling each row with a cover
 * image, title, edition, category and formatted size. Tapping a row's delete view opens a yes/no
 * AlertDialog whose message and deletion path depend on how many records reference the row's
 * thumb. Confirming deletes the record, reloads `itens` for the logged-in subscriber, deletes the
 * downloaded zip and refreshes the list. The host dialog is closed once the list is empty. Tapping
 * a row hands the item to the owning fragment's details dialog.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdapterConteudosBaixadosTablet extends
		RecyclerView.Adapter<AdapterConteudosBaixadosTablet.HolderConteudosBaixadosTablet> {

	/**
	 * Replaced wholesale by a fresh DAO query after each deletion, so bound positions and
	 * getItemCount always refer to the latest list.
	 */
	List<Thumb> itens;
	/**
	 * Kept as a field so the negative button's listener can dismiss the confirmation that was
	 * built for it.
	 */
	AlertDialog alerta;
	/**
	 * Host dialog, dismissed by the positive button when a deletion leaves the list empty.
	 */
	Dialog dialog;
	Activity context;
	FragmentTabletConteudosBaixados baixados;
	/**
	 * Not set by the constructor; a new instance is created on each delete click and again on
	 * confirmation.
	 */
	DAOConteudo daoConteudo;

	public AdapterConteudosBaixadosTablet(Activity context,
			List<Thumb> itens, Dialog dialog,FragmentTabletConteudosBaixados baixados) {
		this.itens = itens;
		this.context = context;
		this.dialog = dialog;
		this.baixados = baixados;
	}

	public static class HolderConteudosBaixadosTablet extends RecyclerView.ViewHolder {

		protected RelativeLayout layout;
		protected ImageView thumb;
		protected TextView titulo;
		protected TextView edicao;
		protected TextView tamanho;
		protected TextView categoria;
		protected TextView apagar;

		public HolderConteudosBaixadosTablet(View view) {
			super(view);
			this.layout = (RelativeLayout) view
					.findViewById(R.id.layList_conteudos_baixados);
			this.thumb = (ImageView) view
					.findViewById(R.id.img_thumb_conteudos_baixados);
			this.titulo = (TextView) view
					.findViewById(R.id.tv_titulo_conteudos_baixados);
			this.edicao = (TextView) view
					.findViewById(R.id.tv_edicao_conteudos_baixados);
			this.tamanho = (TextView) view
					.findViewById(R.id.tv_bytes_conteudos_baixados);
			this.categoria = (TextView) view
					.findViewById(R.id.tv_categoria_conteudos_baixados);
			this.apagar = (TextView) view
					.findViewById(R.id.img_apagar_conteudos_baixados);
		}
	}

	@Override
	public int getItemCount() {
		return this.itens.size();
	}

	@Override
	public void onBindViewHolder(HolderConteudosBaixadosTablet tablet,
			final int position) {

		final Thumb conteudo = itens.get(position);

		String link = MyUtil.retornaLink(conteudo.getCaminhoCapa(),
				conteudo.getCaminhoImagem());

		// With no link, the pending load is cancelled and the image cleared, so a recycled row
		// neither keeps the previous item's cover nor receives it late.
		if (!link.isEmpty()) {

			tablet.thumb.setBackgroundDrawable(null);

			ImageLoader.getInstance().displayImage(link, tablet.thumb);
		} else {

			ImageLoader.getInstance().cancelDisplayTask(tablet.thumb);
			tablet.thumb.setImageDrawable(null);
		}

		String tituloExibido = "";

		// A null or whitespace-only title falls back to the name; for example, a title of "  "
		// shows getNome() instead.
		if (conteudo.getTitulo() != null && !conteudo.getTitulo().trim().isEmpty())
			tituloExibido = conteudo.getTitulo();
		else
			tituloExibido = conteudo.getNome();

		tablet.titulo.setText(tituloExibido);
		tablet.edicao.setText(conteudo.getEdicao());
		tablet.categoria.setText(conteudo.getCategoria());
		// The byte count is passed as an int and formatted with the "###.##" pattern.
		tablet.tamanho.setText(MyUtil.convertPowerOfByte(
				conteudo.getTamanho().intValue(), "###.##"));
		tablet.apagar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle(R.string.atencao_);
				daoConteudo = new DAOConteudo(view.getContext());

				// One flag picks both the dialog message and, on confirmation, whether deletion is
				// keyed by thumb id or content id.
				boolean varios = false;

				// the content is shared with other users when more than one record references the thumb
				if (daoConteudo.count(conteudo.getIdThumb().toString()) > 1) {

					varios = true;
				}

				if (varios) {

					builder.setMessage(R.string.outros_usuarios);
				} else {

					builder.setMessage(R.string.deseja_excluir_conteudo);
				}
				
				// Copied into a final local so the anonymous positive-button listener can read it.
				final boolean temVarios = varios;

				// The connection used by the count query is closed before the dialog waits for the
				// user; the positive handler then builds a new DAO.
				DatabaseManager.getInstance().closeDatabase();

				builder.setPositiveButton(R.string.sim,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {

								daoConteudo = new DAOConteudo(view.getContext());
								
								if(temVarios){
									
									daoConteudo.deleteIdThumb(conteudo.getIdThumb().toString());
								}else{
																
									daoConteudo.deleteIdConteudo(conteudo.getIdConteudo().toString());
								}
								
								Toast.makeText(view.getContext(), R.string.conteudo_removido,
										Toast.LENGTH_SHORT).show();
								// The list is reloaded from the database rather than edited in
								// place, then notifyDataSetChanged rebinds every row against it.
								itens = daoConteudo.list(LoginTransaction
										.getInstance().getSubscriber());
								// The zip is named after the thumb id under the app path; for id
								// 42 this is the path followed by "42.zip". It is deleted in both
								// branches.
								MyUtil.delete(MyUtil.getPath(view.getContext()) + conteudo.getIdThumb().toString() + ".zip");
								notifyDataSetChanged();
								DatabaseManager.getInstance().closeDatabase();

								if (itens.size() < 1) {

									dialog.dismiss();
								}
							}
						});
				builder.setNegativeButton(R.string.nao,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {

								// The field was assigned before show(), so it refers to this
								// dialog when the button is pressed.
								alerta.dismiss();
							}
						});
				alerta = builder.create();
				alerta.show();
			}
		});
		tablet.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {

				// The item is read from the current `itens` when the row is tapped, using the
				// position captured at bind time.
				baixados.dialogDetalhes(context, itens.get(position));
			}
		});
	}

	@Override
	public HolderConteudosBaixadosTablet onCreateViewHolder(ViewGroup parent,
			int viewType) {

		// Inflated against the parent for layout params but not attached, since the RecyclerView
		// attaches holder views itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.layout_conteudo_baixado_modelo, parent, false);

		return new HolderConteudosBaixadosTablet(view);
	}

}
