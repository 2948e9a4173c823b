/*
 * Shows details of the item held in the static FragmentThumbMinhaEstante.thumbRevista and lets the
 * user add it to or remove it from the shelf, or open it for reading. The cover image is fetched
 * asynchronously and set as the layout background. The shelf button keeps the current membership
 * in its view tag, and each tap sends the matching add or remove request before flipping the tag
 * and icon. Reading opens ActivityLer at once when the item's zip file exists. Otherwise it
 * downloads the zip, extrair unpacks it and the reader opens, with isRunning, arquivo and
 * mProgressDialog shared between these steps and their callbacks.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.ActivityLer;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.connection.DaoBuscarFoto;
import br.com.pelranix.nuvemjornaleiro.connection.DownloadAsync;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentThumbMinhaEstante;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.DownloadTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.EstanteTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ZipExtractTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import java.util.List;

public class FragmenteTabletDetalhes extends Fragment {

	TextView tvRevista;
	TextView tvEdicao;
	TextView tvCategoria;
	TextView tvDescricao;
	ImageView imgAddEstante;
	ImageView imgLer;
	LinearLayout laymain, laydetalhes;
	Thumb thumb;
	/**
	 * Full path of the item's zip, set in abrirConteudo and read later by the download callback
	 * and by extrair.
	 */
	private String arquivo = "";
	/**
	 * True from the start of a download until its callback runs; a tap in between only reshows the
	 * progress dialog instead of starting a second download.
	 */
	private boolean isRunning = false;
	public static Boolean done = false;
	private String filesDir;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retorno = inflater.inflate(R.layout.tablet_detalhes, container, false);
		inicializarComponents(retorno);

		// The item comes from a static field, so it must be set before this view is created.
		thumb = FragmentThumbMinhaEstante.thumbRevista;
		downloadFoto(thumb.getCaminhoCapa());
		tvRevista.setText(thumb.getNome());
		tvEdicao.setText(thumb.getEdicao());
		tvCategoria.setText(getString(R.string.categoria_) + thumb.getCategoria());
		tvDescricao.setText(thumb.getDescricao());

		if (thumb.isEstante()) {

			imgAddEstante.setImageDrawable(getResources().getDrawable(R.drawable.add_estante));
			// The tag holds the membership as a Boolean: true shows add_estante and means the next
			// tap removes, false shows add_estante_hover and means the next tap adds.
			imgAddEstante.setTag(Boolean.valueOf(true));
		} else {
			imgAddEstante.setImageDrawable(getResources().getDrawable(R.drawable.add_estante_hover));
			imgAddEstante.setTag(Boolean.valueOf(false));
		}

		imgLer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				abrirConteudo(v);
			}
		});

		imgAddEstante.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Remover da estante
				if ((Boolean) imgAddEstante.getTag()) {

					if (MyUtil.isNetworkAvailable(getActivity())) {

						new EstanteTransaction(getString(R.string.URL_REMOVER_ESTANTE), (BaseActivity) getActivity(),
								thumb.getIdThumb(), new MyAsynkMethods() {

							@Override
							public void onPostExecute(String result) {

								// Only a result equal to "sucesso", ignoring case, changes
								// anything; any other result leaves the icon and tag as they were,
								// with no message.
								if (result.equalsIgnoreCase("sucesso")) {

									// Marks as off the shelf each entry whose id equals this
									// item's in the list MyExtras returns for
									// "list_thumbs_estante".
									List<Thumb> list = MyExtras.initListsThumb(getActivity(), "list_thumbs_estante");

									for (int i = 0; i < list.size(); i++) {
										thumb.setEstante(false);
										if (list.get(i).getIdThumb().equals(thumb.getIdThumb())) {
											list.get(i).setEstante(false);
										}
									}

									// Flips icon and tag so the next tap sends an add request.
									imgAddEstante.setImageDrawable(getResources().getDrawable(R.drawable.add_estante_hover));
									imgAddEstante.setTag(Boolean.valueOf(false));
									Toast.makeText(getActivity(), R.string.item_retirado_da_estante, Toast.LENGTH_LONG).show();
								}
							}
						}).execute(getString(R.string.URL_REMOVER_ESTANTE));
					} else {
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
					}
				} // Se NÃO estiver na estante
				else if (!(Boolean) imgAddEstante.getTag()) {

					if (MyUtil.isNetworkAvailable(getActivity())) {

						new EstanteTransaction(getString(R.string.URL_ADICIONAR_ESTANTE), (BaseActivity) getActivity(),
								thumb.getIdThumb(), new MyAsynkMethods() {

									@Override
									public void onPostExecute(String result) {

										// Same success check as removal; on success the matching
										// entries, the icon and the tag switch to on-shelf.
										if (result.equalsIgnoreCase("sucesso")) {

											List<Thumb> list = MyExtras.initListsThumb(getActivity(),
													"list_thumbs_estante");

											for (int i = 0; i < list.size(); i++) {
												thumb.setEstante(true);
												if (list.get(i).getIdThumb().equals(thumb.getIdThumb())) {
													list.get(i).setEstante(true);
												}
											}

											imgAddEstante.setImageDrawable(getResources().getDrawable(R.drawable.add_estante));
											imgAddEstante.setTag(Boolean.valueOf(true));
											Toast.makeText(getActivity(), R.string.item_adicionado_a_estante, Toast.LENGTH_LONG).show();

										}
									}
								}).execute(getString(R.string.URL_ADICIONAR_ESTANTE));
					} else {
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
					}
				}

			}
		});

		return retorno;
	}

	protected void abrirConteudo(View v) {
		// The name is appended directly to the path with no separator added here; for example, a
		// path ".../files/" and id "42" give ".../files/42.zip".
		filesDir = MyUtil.getPath(v.getContext());
		arquivo = filesDir + thumb.getIdThumb() + ".zip";

		// A new dialog is built only when idle, so during a download the existing dialog instance,
		// already handed to the transaction, is the one reshown.
		if (!isRunning) {
			mProgressDialog = new ProgressDialog(v.getContext());
			mProgressDialog.setMessage(getActivity().getString(R.string.carregando_conteudo));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
		}

		if (isRunning) {
			mProgressDialog.show();
		} else if (MyUtil.exists(arquivo)) {

			// An already downloaded zip opens the reader straight away, without a download or
			// extraction.
			isRunning = false;
			startActivity(new Intent((BaseActivity) getActivity(), ActivityLer.class));

		} else if (MyUtil.isNetworkAvailable(getActivity())) {
			// The download URL is the base URL followed by the item id, and the zip is written to
			// arquivo inside filesDir.
			DownloadTransaction d = new DownloadTransaction(getString(R.string.URL_DOWNLOAD)
					+ FragmentThumbMinhaEstante.thumbRevista.getIdThumb(), (BaseActivity) getActivity(), mProgressDialog, arquivo,
					filesDir, new MyAsynkMethods() {

						@Override
						public void onPostExecute(String result) {
							MyDialogs.hideProgressMessage();
							// Reset before the result is checked, so a later tap can start again
							// whether the download succeeded or failed.
							isRunning = false;
							if (result.equalsIgnoreCase("sucesso")) {

								// A success result without the file on disk counts as a failed
								// transfer.
								if (MyUtil.exists(arquivo)) {
									MyDialogs.showProgressDialog(getActivity());
									extrair();

								} else {
									Toast.makeText(getActivity(), R.string.erro_transferencia, Toast.LENGTH_LONG).show();

								}
							} else {
								MyDialogs.showMessageDialog((BaseActivity) getActivity(), getActivity().getString(
										R.string.tente_novamente_em_alguns_instantes), getString(R.string.atencao));

							}
						}
					});
			// Set before execute so a tap arriving while the download runs takes the reshow
			// branch.
			isRunning = true;
			d.execute(getString(R.string.URL_DOWNLOAD) + FragmentThumbMinhaEstante.thumbRevista.getIdThumb());
		} else {
			MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
		}
	}

	/**
	 * Unzips arquivo in the background, then opens the reader for types R or J; for any other type
	 * only the progress dialog is hidden.
	 */
	private void extrair() {

		new ZipExtractTransaction((BaseActivity) getActivity(), new MyAsynkMethods() {

			@Override
			public void onPostExecute(String result) {
				MyDialogs.hideProgressMessage();
				if (thumb.getType().equalsIgnoreCase("R")) {
					startActivity(new Intent((BaseActivity) getActivity(), ActivityLer.class));
					isRunning = false;

				} else if (thumb.getType().equalsIgnoreCase("J")) {
					startActivity(new Intent((BaseActivity) getActivity(), ActivityLer.class));
					isRunning = false;

				}
			}
		}).execute(arquivo);

	}

	private void inicializarComponents(View retorno) {

		tvRevista = (TextView) retorno.findViewById(R.id.detalhestvrevista);
		tvEdicao = (TextView) retorno.findViewById(R.id.detalhestvedicao);
		tvCategoria = (TextView) retorno.findViewById(R.id.detalhestvcategoria);
		tvDescricao = (TextView) retorno.findViewById(R.id.detalhestvdescricao);
		imgAddEstante = (ImageView) retorno.findViewById(R.id.detalhesimgaddestante);
		imgLer = (ImageView) retorno.findViewById(R.id.detalhesimgler);
		laymain = (LinearLayout) retorno.findViewById(R.id.detalheslayprincipal);
		laydetalhes = (LinearLayout) retorno.findViewById(R.id.detalheslaydetalhes);

	}

	ProgressDialog mProgressDialog;

	private void downloadFoto(String url) {
		DaoBuscarFoto task = new DaoBuscarFoto(url, new DownloadAsync.MyAsynkMethods() {

			@Override
			public void onPostExecute(Drawable result) {
				// A null drawable, such as a failed fetch, leaves the background unchanged.
				if (result != null)
					laymain.setBackgroundDrawable(result);
			}
		});
		task.execute(url);
	}

}
