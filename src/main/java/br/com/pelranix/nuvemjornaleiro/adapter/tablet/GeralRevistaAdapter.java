/*
 * Tablet shelf adapter that lays Revista items out in rows of itensporlinha covers, each row a
 * recycled layout_prateleira_tablet filled with one parteleira_tablet view per item. The
 * constructor loads the subscriber's stored Thumb records once, and getView matches each item
 * against them to show its download or offline icon. Tapping a cover, when operacao is "revista"
 * or "jornal", shows a progress dialog and runs a ThumbTransaction for that item's contents URL.
 * On "sucesso" it sends an analytics screen view and switches the TabletBaseActivity to the titles
 * fragment; otherwise it hides the dialog and shows a toast.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class GeralRevistaAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by every adapter instance; it is reassigned from the application on
	 * each successful tap.
	 */
	public static Tracker mTracker;
	List<Revista> itens;
	LayoutInflater layoutInflater;
	Activity act;
	Spinner spinner;
	int itensporlinha;
	String operacao;
	/**
	 * Snapshot read only in the constructor, so status changes stored later are not seen until a
	 * new adapter is built.
	 */
	List<Thumb> itensBanco;

	protected ImageLoader imageLoader = ImageLoader.getInstance(); // ImageLoader para cache das imagens
	DisplayImageOptions options;

	public GeralRevistaAdapter(final Context context, List<Revista> itens, final Activity act, int itensporlinha, String operacao, Spinner spinner) {
		this.itens = itens;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.act = act;
		this.itensporlinha = itensporlinha;
		this.operacao = operacao;
		this.spinner = spinner;

		// Failed loads fall back to the thumb drawable, and resetViewBeforeLoading clears a
		// recycled ImageView so it does not show the previous cover. RGB_565 uses two bytes per
		// pixel instead of four.
		this.options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.thumb).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc().resetViewBeforeLoading().bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		DAOConteudo daoConteudo = new DAOConteudo(act);
		itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
	}

	/**
	 * Clears nested groups depth-first before emptying vg itself. Rows are reused through
	 * convertView, so the shelf must be emptied before new covers are added, or the previous row's
	 * covers would stay.
	 */
	private void removerViews(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v instanceof ViewGroup)
				removerViews((ViewGroup) v);
		}
		vg.removeAllViews();
	}

	@Override
	public int getCount() {
		if (itens != null) {
			// Counts rows, not magazines. For example, 7 items at 3 per row gives ceil(7 / 3.0) =
			// 3 rows, and the last row holds one cover.
			return (int) Math.ceil(itens.size() / (double) itensporlinha);
		} else {
			return 0;
		}
	}

	@Override
	public Revista getItem(int position) {
		// A row holds several magazines, so no single item or id exists; callers get null and 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the shelf to redraw.
	 */
	public void setItens(ArrayList<Revista> itens) {
		this.itens = itens;
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout v = (LinearLayout) convertView;
		if (v == null) {
			v = (LinearLayout) layoutInflater.inflate(R.layout.layout_prateleira_tablet, null);
		}
		LinearLayout prateleira = (LinearLayout) v.findViewById(R.id.tabprateleira);
		removerViews(prateleira);
		for (int i = 0; i < itensporlinha; i++) {
			// The flat index is itensporlinha * position + i. At 4 per row, row 2 covers indices 8
			// to 11. Indices past the end are skipped, so the last row can be shorter, and null
			// entries leave no gap view.
			if (itensporlinha * position + i < itens.size()) {
				final Revista r = itens.get(itensporlinha * position + i);
				if (r == null) {
					continue;
				}
				View vi = layoutInflater.inflate(R.layout.parteleira_tablet, null);
				ImageView img = (ImageView) vi.findViewById(R.id.tabthumbimgthumbleft);

				// Verificar o status de offline
				verifyStatusOffline(vi, r);

				imageLoader.displayImage(r.getCaminhoImagem(), img, options);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the magazine from the tag set below, not from the captured r.
						Revista revistaSelecionada = (Revista) v.getTag();
						if (revistaSelecionada != null) {
							if (operacao.equalsIgnoreCase("revista") || operacao.equalsIgnoreCase("jornal")) {
								MyDialogs.showProgressDialog(act);
								SocialUtils.saveListField(act, "list_thumbs_revistas", null);
								// The URL is URL_LIST_CONTEUDOS followed by the magazine id; it
								// goes to the constructor, so execute passes no arguments.
								new ThumbTransaction(act.getString(R.string.URL_LIST_CONTEUDOS) + revistaSelecionada.getIdRevista(), act, "revista", new MyAsynkMethods() {
									@Override
									public void onPostExecute(String s) {
										// The spinner returns to its first entry whatever the
										// result, provided it has entries.
										if (spinner != null && spinner.getCount() > 0) {
											spinner.setSelection(0);
										}
										// Only "sucesso" counts as success; s must not be null.
										// act must be a TabletBaseActivity for the fragment
										// switch.
										if (s.equalsIgnoreCase("sucesso")) {
											if (operacao.equalsIgnoreCase("revista")) {
												AplicacaoNuvem application = (AplicacaoNuvem) act.getApplicationContext();
												mTracker = application.getDefaultTracker();
												mTracker.setScreenName(v.getContext().getString(R.string.cat_menu_home_tablet) + " " + v.getContext().getString(R.string.cat_revista));
												mTracker.send(new HitBuilders.ScreenViewBuilder().build());
											} else if (operacao.equalsIgnoreCase("jornal")) {
												AplicacaoNuvem application = (AplicacaoNuvem) act.getApplicationContext();
												mTracker = application.getDefaultTracker();
												mTracker.setScreenName(v.getContext().getString(R.string.cat_menu_home_tablet) + " " + v.getContext().getString(R.string.cat_jornal) + " " + revistaSelecionada.getNome());
												mTracker.send(new HitBuilders.ScreenViewBuilder().build());
											}
											SocialUtils.saveListField(act, "tipo_acao", "acao_revista");
											((TabletBaseActivity) act).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_TITULOS, true, revistaSelecionada.getNome());
										} else {
											MyDialogs.hideProgressMessage();
											// A non-empty result is shown as the error text; an
											// empty one falls back to the generic retry message.
											if (!s.equalsIgnoreCase("")) {
												Toast.makeText(act, s, Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(act, R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
											}
										}
									}
								}).execute((String[]) null);
							}
						}
					}
				});

				// Set after the listener is attached but before any click, so onClick always finds
				// the magazine.
				img.setTag(r);

				TextView tvtitulo = (TextView) vi.findViewById(R.id.tabthumbtvtituloleft);
				tvtitulo.setText(r.getTitulo());

				TextView tvedicao = (TextView) vi.findViewById(R.id.tabthumbtvedicaoleft);
				tvedicao.setText(r.getEdicao());
				tvedicao.setVisibility(View.GONE);

				img.setTag(r);
				prateleira.addView(vi);
			}
		}
		return v;
	}

	/**
	 * Copies the stored download status onto the item when its content_id matches a stored
	 * idThumb; if several match, the last one wins. With no stored status the icons stay as
	 * inflated. NORMAL hides both icons. DISPONIVEL_OFFLINE shows the offline icon. Any other
	 * value shows the status button with the drawable chosen by AplicacaoNuvem.imageByStatus.
	 */
	private void verifyStatusOffline(View root, Revista thumb) {
		ImageView btnOffline = (ImageView) root.findViewById(R.id.icon_status);
		ImageView iconOffline = (ImageView) root.findViewById(R.id.icon_offline);

		for (Thumb tmp : itensBanco) {
			if (thumb.getContent_id().equals(tmp.getIdThumb())) {
				thumb.setStatusDownload(tmp.getStatusDownload());
			}
		}

		if (thumb.getStatusDownload() != null) {
			if (thumb.getStatusDownload() == StatusEnum.NORMAL.getValueInteger()) {
				btnOffline.setVisibility(View.GONE);
				iconOffline.setVisibility(View.GONE);
			} else if (thumb.getStatusDownload() == StatusEnum.DISPONIVEL_OFFLINE.getValueInteger()) {
				btnOffline.setVisibility(View.GONE);
				iconOffline.setVisibility(View.VISIBLE);
				iconOffline.setImageResource(R.drawable.available_offline);
			} else {
				iconOffline.setVisibility(View.GONE);
				btnOffline.setVisibility(View.VISIBLE);
				btnOffline.setImageResource(AplicacaoNuvem.imageByStatus(thumb.getStatusDownload()));
			}
		}
	}
}
