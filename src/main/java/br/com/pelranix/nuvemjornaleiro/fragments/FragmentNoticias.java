/*
 * Shows a list of news items, one row per item with title, date and an optional thumbnail.
 * onCreateView loads the items through MyExtras.initListsNoticia, sets the screen title, fills the
 * ListView through the inner NoticiaAdapter and hides the progress message. Tapping a row checks
 * connectivity, shows a progress dialog and runs a BuscaNoticiaTransaction for that item's id. On
 * a "sucesso" result it sends an analytics screen view and asks BaseActivity to switch to the news
 * web-view fragment; otherwise it hides the progress and shows a toast. With no items the fragment
 * shows a toast and goes back.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.connection.DaoBuscarFoto;
import br.com.pelranix.nuvemjornaleiro.connection.DownloadAsync;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Noticia;
import br.com.pelranix.nuvemjornaleiro.transactions.BuscaNoticiaTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class FragmentNoticias extends Fragment{
	
	public static int qtdlinhas;
	/**
	 * Public and static, so the value set in onCreateView (1 item per row) can be read without a
	 * reference to this fragment, and every instance shares it.
	 */
	public static int itensporlinha;
	
	/**
	 * Assigned only when the loaded list is non-null and non-empty; otherwise it stays null.
	 */
	private List<Noticia> noticias;

	private View v;
	ListView lv;
	
	/**
	 * Re-read from the application on each successful row tap, just before the screen view is
	 * sent.
	 */
	private Tracker mTracker;
	
	LinearLayout lay;
	
	Spinner spinner;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Publishes the screen title through BaseActivity's static field before the layout is
		// inflated.
		BaseActivity.titulo=getActivity().getString(R.string.noticias_);

		v = inflater.inflate(R.layout.fragment_noticias, container,false);

		int pl = 1;
		
        itensporlinha=pl;
		
        List<Noticia> temp = MyExtras.initListsNoticia(getActivity());
        
        // A null result and an empty list are handled the same way, as nothing to show.
        if(temp != null && !temp.isEmpty()){
        	noticias=temp;
        	
        }else{
        	Toast.makeText(getActivity(), R.string.sem_noticias_exibir, Toast.LENGTH_LONG).show();
        	// Going back does not end this method: the view is still built and returned, which is
        	// why the adapter is only attached under the same check below.
        	getActivity().onBackPressed();
        }
		
        lv = (ListView) v.findViewById(R.id.noticiaslvnoticias);
        // The list itself takes no clicks or focus; taps are handled by the listener on each row's
        // RelativeLayout in getView.
        lv.setClickable(false);
        lv.setFocusable(false);
        lv.setBackgroundResource(com.jornaleiro.leitor.R.color.quasebranco);

        if(temp != null && !temp.isEmpty()){
        	NoticiaAdapter adapter = new NoticiaAdapter(v.getContext(), temp);
        	lv.setAdapter(adapter);
        }
        
		// Hides any progress message still showing from the step that opened this screen.
		MyDialogs.hideProgressMessage();
		return v;
	}
	/**
	 * Binds each Noticia to a layout_noticia_modelo row, reusing the recycled row view when the
	 * ListView passes one in.
	 */
	private class NoticiaAdapter extends ArrayAdapter<Noticia>{

		List<Noticia> itens;

		/**
		 * Evaluated when the adapter is constructed, which happens inside onCreateView while the
		 * fragment is attached to its activity.
		 */
		AplicacaoNuvem application = ((AplicacaoNuvem) FragmentNoticias.this.getActivity().getApplication());
		
		private ImageLoaderConfiguration config;
		
		public NoticiaAdapter(Context context, List<Noticia> itens) {
			super(context, R.layout.layout_noticia_modelo, itens);
			this.itens = itens;

			// The ImageLoader singleton is initialised with this configuration every time an
			// adapter is created, before any row asks it to display an image.
			config = MyUtil.initImageConfig(context);
			ImageLoader.getInstance().init(config);
		}

		@Override
		public View getView(int position, View viewa, ViewGroup parent) {
			View view = viewa;
			// Only inflate a new row when there is no recycled one; all fields are rebound below
			// either way.
			if(view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.layout_noticia_modelo, null);
			}

			final Noticia n=itens.get(position);
			
			RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.noticiaslaylist);
			// The tag is overwritten on every bind, so a recycled row's click always reads the
			// Noticia for its current position rather than an earlier one.
			lay.setTag(n);
			lay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(MyUtil.isNetworkAvailable(getActivity())){

						final Noticia n=(Noticia) v.getTag();
						
						MyDialogs.showProgressDialog(((BaseActivity) getActivity()));
						
						// The request URL is the string resource with the news id appended
						// directly, e.g. base + 42.
						BuscaNoticiaTransaction busca = new BuscaNoticiaTransaction(getString(R.string.URL_BUSCA_NOTICIAS)+n.getIdNoticia(), (BaseActivity) getActivity(), new MyAsynkMethods() {

							@Override
							public void onPostExecute(String result) {
								if(result.equalsIgnoreCase("sucesso")){
									
									mTracker = application.getDefaultTracker();
									mTracker.setScreenName(getString(R.string.cat_agencias)+ " - "+n.getAgencia() + " - " + n.getTitulo());
							    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
							    	    	
							    	  ((BaseActivity) getActivity()).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_WEBVIEW_NOTICIA, false, n.getAgencia()+": "+n.getCategoria());
							    	
							    	}else{
							    	MyDialogs.hideProgressMessage();
							    	// An empty result carries no message of its own, so the
							    	// generic "try again shortly" text is shown instead.
							    	if(!result.equalsIgnoreCase("")){
							    		Toast.makeText(((BaseActivity) getActivity()), result, Toast.LENGTH_LONG).show();
							    	}else{
							    		Toast.makeText(((BaseActivity) getActivity()), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
							    	}
							    }

							}
						});
						// No arguments are passed because the URL was already given to the
						// constructor.
						busca.execute((String[]) null);
					}else{
						MyDialogs.showMessageDialog(FragmentNoticias.this.getActivity(), FragmentNoticias.this.getString(R.string.seminternet), FragmentNoticias.this.getString(R.string.atencao));
					}
					
				}

			});
			
			TextView tv = (TextView) view.findViewById(R.id.noticiastvresumo);
			tv.setText(n.getTitulo());
			
			TextView tvc = (TextView) view.findViewById(R.id.noticiastvcategoria);
			tvc.setText(n.getData());
			
			ImageView img = (ImageView) view.findViewById(R.id.noticiasimgnoticias);
				// With no image path, any pending load on this possibly recycled ImageView is
				// cancelled so a late image cannot land on the wrong row; the drawable is then
				// cleared and the placeholder thumb background is shown.
				if(n.getCaminhoImagem() != null && !n.getCaminhoImagem().equalsIgnoreCase("")){
					ImageLoader.getInstance().displayImage(n.getCaminhoImagem(), img);			
				}else{
					ImageLoader.getInstance().cancelDisplayTask(img);
					img.setImageDrawable(null);
					img.setBackgroundResource(R.drawable.thumb);
				}
			
			return view;
		}

		@Override
		public int getCount() {
			return itens.size();
		}

		@Override
		public Noticia getItem(int index) {
			return itens.get(index);
		}

		@Override
		public int getPosition(Noticia item) {
			return itens.indexOf(item);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the row position, so ids change whenever the list order changes.
			return position;
		}

	}
	
	/**
	 * Fetches a drawable from url through DaoBuscarFoto and, when the result is non-null, sets it
	 * as the background of lay.
	 */
	private void downloadFoto(String url){

		DaoBuscarFoto dao = new DaoBuscarFoto(url, new DownloadAsync.MyAsynkMethods() {
			
			@Override
			public void onPostExecute(Drawable result) {
				if (result != null) {
					lay.setBackgroundDrawable(result);
				}
				
			}
		});
		
		String[] args = { url};
		dao.execute(args);

	}

	
	
}
