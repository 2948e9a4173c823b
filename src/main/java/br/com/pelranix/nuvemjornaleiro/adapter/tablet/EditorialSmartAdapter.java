/*
 * Shows Editorial entries as shelf rows of thumbnails for a list view, using the same row
 * arithmetic and view reuse as the tablet editorial adapter. Each bound entry is logged and its
 * image fetched by a DownloadImageTask tied to the activity. A tap first checks for a network
 * connection, and without one shows a no-internet dialog; with one it requests the entry's news
 * list. "sucesso" switches to the news fragment, "false" loads agency preferences and then opens
 * the configuration fragment, and any other result is shown as a message, with a retry-later text
 * when it is empty. The activity is cast to BaseActivity for dialogs and fragment changes.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.library.android.utils.ImageLoaderListener;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Editorial;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListNoticiasTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadImageTask;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class EditorialSmartAdapter extends BaseAdapter implements ImageLoaderListener {

	List<Editorial> itens;
	LayoutInflater layoutInflater;
	Activity act;
	/**
	 * Must be positive: it divides the entry count into rows and spaces each row's slice of the
	 * list.
	 */
	int itensporlinha;

	public EditorialSmartAdapter(Context context, List<Editorial> itens,	Activity act, int itensporlinha) {
		this.itens = itens;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.act = act;
		this.itensporlinha = itensporlinha;

	}

	/**
	 * Recurses into child groups before removing this group's children, leaving the row container
	 * empty for the new slice.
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
			// Rounds up so a partial last row still counts: 10 entries at 4 per row give 2.5,
			// reported as 3 rows.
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
		// Rows are recycled by the list, so old thumbnails are dropped before this row's slice is
		// added.
		removerViews(lay);

		for (int i = 0; i < itensporlinha; i++) {
			// Row position times row width plus i picks the entry; indices past the end are
			// skipped, so the final row may hold fewer thumbnails.
			if (((itensporlinha * position) + i) < itens.size()) {
				Editorial tabthumb = itens.get((itensporlinha * position) + i);
				if (tabthumb != null) {
					Log.i("PING", tabthumb.toString());

					View tabthumbView = layoutInflater.inflate(R.layout.parteleira_tablet, null);

					ImageView thumbimg = (ImageView) tabthumbView.findViewById(R.id.tabthumbimgthumbleft);

					// The image task is given the activity as well as the target view, and a fresh
					// one starts on every bind.
					new DownloadImageTask(thumbimg, act).execute(tabthumb.getCaminhoImagem());
					
					thumbimg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The entry is read from the view's tag at tap time, so the handler
							// follows whatever entry the view currently holds.
							Editorial value = (Editorial) v.getTag();
							if (value != null) {
								// The network check comes before the progress dialog, so an
								// offline tap only shows the warning and sends no request.
								if (MyUtil.isNetworkAvailable(act)) {
									MyDialogs.showProgressDialog((BaseActivity)act);

									new ListNoticiasTransaction(act.getString(R.string.URL_LISTAR_NOTICIAS)+value.getIdPais()+"/"+value.getIdAgencia(),(BaseActivity)act,new MyAsynkMethods() {

										@Override
										public void onPostExecute(String result) {					
											// Only the success branch leaves the progress dialog
											// showing, since it moves straight to the news
											// fragment; every other branch hides it first.
											if(result.equalsIgnoreCase("sucesso")){
												
												((BaseActivity) act).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_NOTICIAS, false,act.getString(R.string.noticias_));
												
											} else {
												MyDialogs.hideProgressMessage();
												if(result.equalsIgnoreCase("false")){
													
													MyDialogs.showProgressDialog((BaseActivity)act);
													new AgenciaConfigTransaction(act.getString(R.string.URL_LISTAR_PREFS),(BaseActivity)act, new MyAsynkMethods() {
														
														@Override
														public void onPostExecute(String result) {					
															MyDialogs.hideProgressMessage();
	
															// A successful preference load tells the user to
															// configure first access and opens the configuration
															// fragment; any other result reports configuration
															// as unavailable.
															if(result.equalsIgnoreCase("sucesso")){
																Toast.makeText((BaseActivity)act,R.string.configuracao_primeiro_acesso,Toast.LENGTH_LONG).show();
																
																((BaseActivity) act).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_CONFIGURACOES, false,"Config. Notícias");
																	
															}else{
																Toast.makeText(act,R.string.configuracao_indisponivel,Toast.LENGTH_LONG).show();						
															}																						
														}
													}).execute(act.getString(R.string.URL_LISTAR_PREFS));														
												}else {
													// An empty result gets the retry-later message; any
													// other text is shown to the user exactly as
													// received.
													if(!result.equalsIgnoreCase("")){
														Toast.makeText((BaseActivity)act,result,Toast.LENGTH_LONG).show();	
													}else{
														Toast.makeText((BaseActivity)act,R.string.tente_novamente_em_alguns_instantes,Toast.LENGTH_LONG).show();
													}												
												}																														
											}
										}
									}).execute((String[])null);
								} else {
									MyDialogs.showMessageDialog(act, act.getString(R.string.seminternet),act.getString(R.string.atencao));
								}
							}
						}
					});
					// The tapped thumbnail returns this entry through its tag.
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
