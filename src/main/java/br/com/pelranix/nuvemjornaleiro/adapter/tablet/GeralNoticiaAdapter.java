/*
 * Displays news items as rows for a tablet list, each row holding a fixed number of item cards
 * built from title, summary, date and an optional image. The constructor sets up the shared
 * ImageLoader singleton, which getView then uses to fill each card's image. getCount and getView
 * use the same row arithmetic: a row's slice starts at itensporlinha * position. A card's click
 * handler reads its news item from the tag, requests the full article by id, and on "sucesso"
 * opens the web view fragment titled with agency and category; other results are reported as a
 * message.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.library.android.utils.ImageLoaderListener;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Noticia;
import br.com.pelranix.nuvemjornaleiro.transactions.BuscaNoticiaTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class GeralNoticiaAdapter extends BaseAdapter implements ImageLoaderListener {

	List<Noticia> itens;
	LayoutInflater layoutInflater;
	Activity act;
	int itensporlinha;
	/**
	 * Built from the context once per construction and used to initialize the global ImageLoader
	 * instance.
	 */
	private ImageLoaderConfiguration config;
	Noticia noticia;
	LinearLayout laydetalhes;
	public static Boolean done = false; 
	ProgressDialog mProgressDialog;

	public GeralNoticiaAdapter(Context context, List<Noticia> itens,Activity act, int itensporlinha) {
		this.itens = itens;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.act = act;
		this.itensporlinha = itensporlinha;
		// ImageLoader is a process-wide singleton, so this init configures image loading for every
		// caller, not just this adapter.
		this.config = MyUtil.initImageConfig(context);
		ImageLoader.getInstance().init(config);
	}

	private void removerViews(ViewGroup view) {
		for (int i = 0; i < view.getChildCount(); ++i) {
			View child = view.getChildAt(i);
			if (child instanceof ViewGroup) {
				removerViews((ViewGroup) child);
			}
		}
		view.removeAllViews();
	}

	@Override
	public void onLoad(ImageView imgView, int intRandomNumberUnique,
			int intIdPosition) {
		imgView.setImageBitmap(null);
	}

	@Override
	public int getCount() {
		if (itens != null) {
			double t = Double.valueOf(itens.size()) / itensporlinha;

			// Rows are rounded up: 5 news items at 2 per row give 2.5, so 3 rows are reported.
			return (int) Math.ceil(t);

		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int arg0) {
		// Returns the argument itself as the id.
		return arg0;
	}

	@Override
	public Noticia getItem(int arg0) {
		// Indexes the flat news list with the argument as given, not a row's slice of it.
		return itens.get(arg0);
	}

	public void setItens(ArrayList<Noticia> itens) {
		this.itens = itens;
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout layout;
		View rangeView = convertView;
		if (rangeView == null) {
			layout = (LinearLayout) layoutInflater.inflate(R.layout.tablet_noticia_layout, null);
		} else {
			layout = (LinearLayout) rangeView;
		}

		LinearLayout lay = (LinearLayout) layout.findViewById(R.id.tabnoticiaprateleira);
		lay.setClickable(false);
		// Empties the reused row container so only the current slice's cards are shown.
		removerViews(lay);

		for (int i = 0; i < itensporlinha; i++) {
			// Items past the end of the list are skipped, so the last row may be short; null items
			// add no card.
			if (((itensporlinha * position) + i) < itens.size()) {
				Noticia noticia = itens.get((itensporlinha * position) + i);
				if (noticia != null) {
					
					View tabthumbView = layoutInflater.inflate(R.layout.tablet_noticia_modelo, null);
					
					LinearLayout laytabnoticia = (LinearLayout) tabthumbView.findViewById(R.id.tabnoticialaytabnoticia);
					// The click handler reads the news item back from this tag.
					laytabnoticia.setTag(noticia);
					laytabnoticia.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							final Noticia n = (Noticia)v.getTag();
							
							MyDialogs.showProgressDialog((Activity)act);

							// Article URL is the search base string plus the item's id; the
							// transaction gets null varargs because the URL went to its
							// constructor.
							new BuscaNoticiaTransaction(act.getString(R.string.URL_BUSCA_NOTICIAS)+n.getIdNoticia(),(TabletBaseActivity)act,new MyAsynkMethods() {
								
								@Override
								public void onPostExecute(String result) {					
									// On success the progress dialog is left showing while the
									// fragment changes; the title joins agency and category with
									// ": ".
									if(result.equalsIgnoreCase("sucesso")){
										
										((TabletBaseActivity) act).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_WEBVIEW, false,n.getAgencia()+": "+n.getCategoria());
										 
									} else {
										MyDialogs.hideProgressMessage();
										
										// An empty result falls back to the retry-later message;
										// any other text is shown as received.
										if(!result.equalsIgnoreCase("")){
											Toast.makeText((TabletBaseActivity)act,result,Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText((TabletBaseActivity)act,R.string.tente_novamente_em_alguns_instantes,Toast.LENGTH_LONG).show();
										}																	
									}
								}
							}).execute((String[])null);							
						}
					});
					ImageView noticiaimg = (ImageView) tabthumbView.findViewById(R.id.tabnoticiaimgtabnoticia);
					
					// The image is loaded only for a non-null, non-empty path; otherwise the view
					// is set GONE so the card takes no space for it.
					if(noticia.getCaminhoImagem() != null && !noticia.getCaminhoImagem().equalsIgnoreCase("")){
						ImageLoader.getInstance().displayImage(noticia.getCaminhoImagem(), noticiaimg);												
					}else{
						noticiaimg.setVisibility(View.GONE);
					}
					
					TextView tvtitulo = (TextView) tabthumbView.findViewById(R.id.tabnoticiatvtitulotabnoticia);
					tvtitulo.setText(noticia.getTitulo());
					
					TextView tvresumo = (TextView) tabthumbView.findViewById(R.id.tabnoticiatvresumotabnoticia);
					tvresumo.setText(noticia.getResumo());
					
					TextView tvdata = (TextView) tabthumbView.findViewById(R.id.tabnoticiatvfontetabnoticia);
					tvdata.setText(noticia.getData());
					
					laytabnoticia.setClickable(false);
					noticiaimg.setClickable(false);
					
					lay.addView(tabthumbView);
				}
			}
		}
		return layout;
	}
	
}
