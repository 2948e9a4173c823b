/*
 * Lays out a flat list of Editorial entries as shelf rows for a list view, with a fixed number of
 * thumbnails in each row. getCount turns the entry count into a row count, and getView reuses or
 * inflates a row, empties its inner container, then adds one thumbnail per entry in that row's
 * slice and starts an image download for each. Tapping a thumbnail stores the entry's country and
 * agency ids in the static fields and requests its news list. On "sucesso" it opens the news
 * fragment, on "false" it loads agency preferences and opens the config dialog, and otherwise it
 * shows the returned text.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentDialogConfig;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Editorial;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ImageDownloadTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListNoticiasTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;

import java.util.ArrayList;
import java.util.List;

public class EditorialAdapter extends BaseAdapter implements ImageLoaderListener {

	List<Editorial> itens;
	LayoutInflater layoutInflater;
	Activity act;
	/**
	 * Entries per row: the divisor in getCount and the stride that maps a row to its slice of the
	 * list, so it must be positive for the row math to hold.
	 */
	int itensporlinha;
	/**
	 * Static, so the ids of the last tapped entry are shared by every instance; each tap
	 * overwrites both before the news request starts.
	 */
	public static int idpais;
	public static int idagencia;

	public EditorialAdapter(Context context, List<Editorial> itens,	Activity act, int itensporlinha) {
		this.itens = itens;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.act = act;
		this.itensporlinha = itensporlinha;

	}

	/**
	 * Clears nested groups depth-first and then this one, so a recycled row is empty before
	 * getView fills it.
	 */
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
			// Dividing as double avoids integer truncation: 7 entries at 3 per row give 7.0 / 3 =
			// 2.33, rounded up to 3 rows, the last holding one entry.
			double t = Double.valueOf(itens.size()) / itensporlinha;

			return (int) Math.ceil(t);

		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public Editorial getItem(int arg0) {
		return null;
	}

	public void setItens(ArrayList<Editorial> itens) {
		this.itens = itens;
	}

	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout layout;
		View rangeView = convertView;
		if (rangeView == null) {
			layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_prateleira_tablet,null);
		} else {
			layout = (LinearLayout) rangeView;
		}

		LinearLayout lay = (LinearLayout) layout.findViewById(R.id.tabprateleira);
		// Without this, a reused row would keep the previous row's thumbnails beside the new ones.
		removerViews(lay);

		for (int i = 0; i < itensporlinha; i++) {
			// Flat index is itensporlinha * position + i: at 3 per row, row 2 covers 6 to 8, and
			// with 7 entries only 6 passes, so the last row is short; null entries leave no gap
			// filler.
			if (((itensporlinha * position) + i) < itens.size()) {
				Editorial tabthumb = itens.get((itensporlinha * position) + i);
				if (tabthumb != null) {

					View tabthumbView = layoutInflater.inflate(R.layout.parteleira_tablet, null);

					ImageView thumbimg = (ImageView) tabthumbView.findViewById(R.id.tabthumbimgthumbleft);

					ImageDownloadTransaction downloadTransaction = new ImageDownloadTransaction(
							thumbimg);
					downloadTransaction.execute(tabthumb.getCaminhoImagem());

					thumbimg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Editorial value = (Editorial) v.getTag();

							if (value != null) {

								MyDialogs.showProgressDialog(act);

								idpais = value.getIdPais();
								idagencia = value.getIdAgencia();

								// URL is the news base plus country id, "/" and agency id, so ids
								// 1 and 5 give base + "1/5"; execute gets null varargs because the
								// URL already went to the constructor.
								new ListNoticiasTransaction(act.getString(R.string.URL_LISTAR_NOTICIAS)+value.getIdPais()+"/"+value.getIdAgencia(),(TabletBaseActivity)act,new MyAsynkMethods() {

									@Override
									public void onPostExecute(String result) {					
										
										// Results are compared ignoring case, and any text other
										// than "sucesso" or "false" is shown to the user
										// unchanged.
										if(result.equalsIgnoreCase("sucesso")){
											
											((TabletBaseActivity) act).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_NOTICIAS, true,act.getString(com.jornaleiro.leitor.R.string.app_name));
											
										} else if(result.equalsIgnoreCase("false")){
											MyDialogs.showProgressDialog((TabletBaseActivity) act);

											new AgenciaConfigTransaction(act.getString(R.string.URL_LISTAR_PREFS),(TabletBaseActivity)act, new MyAsynkMethods() {
												
												@Override
												public void onPostExecute(String result) {					
													MyDialogs.hideProgressMessage();

													if(result.equalsIgnoreCase("sucesso")){
														Toast.makeText((TabletBaseActivity)act,R.string.configuracao_primeiro_acesso,Toast.LENGTH_LONG).show();
														
														FragmentDialogConfig.showDialog(act);
															
													}else{
														Toast.makeText(act,R.string.configuracao_indisponivel,Toast.LENGTH_LONG).show();						
													}																						
												}
											}).execute(act.getString(R.string.URL_LISTAR_PREFS));
								
											
										}else {
											MyDialogs.hideProgressMessage();

											Toast.makeText((TabletBaseActivity)act,result,Toast.LENGTH_LONG).show();
										}
									}
								}).execute((String[])null);
							}
						}
					});
					// The click handler reads the entry back from this tag, so it must be set for
					// taps to do anything.
					thumbimg.setTag(tabthumb);
					TextView tvtitulo = (TextView) tabthumbView.findViewById(R.id.tabthumbtvtituloleft);
					tvtitulo.setVisibility(View.GONE);
					TextView tvdata = (TextView) tabthumbView.findViewById(R.id.tabthumbtvedicaoleft);
					tvdata.setVisibility(View.GONE);

					thumbimg.setTag(tabthumb);

					lay.addView(tabthumbView);
				}
			}
		}
		return layout;
	}
}
