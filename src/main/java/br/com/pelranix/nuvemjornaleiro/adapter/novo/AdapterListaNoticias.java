/*
 * Shows news entries in a RecyclerView, with a configuration button row before them. Binding a
 * news row sets its title and date, loads its thumbnail with Picasso and wires a click to
 * carregarNoticia. That method fetches the full story through BuscaNoticiaTransaction and then
 * switches to the web-view fragment. The menu row's click fetches agency preferences through
 * AgenciaConfigTransaction and opens the settings fragment. Both flows check the network first and
 * show a progress dialog, and their callbacks cast the Activity to BaseActivity, so the adapter
 * must be created with a BaseActivity.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.novo;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Noticia;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.BuscaNoticiaTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Row 0 is always the configuration-menu row and every other row is the news item one index
 * before it, so all news items are shown after the menu row.
 */
public class AdapterListaNoticias extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Static and shared by every adapter instance; it is reassigned from the application's default
	 * tracker on each successful story load.
	 */
	public static Tracker mTracker;
	private List<Noticia> itens;

	private Activity context;
	private String tipo;
	
	public AdapterListaNoticias(Activity ctx, List<Noticia> itens) {
		this.itens = itens;
		this.context = ctx;
		
	}

	@Override
	public int getItemCount() {
		// The extra count is the menu row, so an empty list still yields one row, the menu alone.
		return itens.size() + 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
		if (getItemViewType(pos) != 0){
			HolderListaConteudo holderListaConteudo = (HolderListaConteudo) viewHolder;

			// Converts adapter position to list index: position 1 reads item 0 and position 3
			// reads item 2.
			Noticia conteudo = itens.get(pos - 1);

			holderListaConteudo.resumo.setText(conteudo.getTitulo());
			holderListaConteudo.data.setText(conteudo.getData());
			
			// A remote load is attempted only when the path is non-null, not blank and accepted by
			// URLUtil.isValidUrl. Otherwise the bundled drawable is loaded directly, and the same
			// drawable serves as placeholder and error image in both cases.
			if (conteudo.getCaminhoImagem() != null && !conteudo.getCaminhoImagem().trim().isEmpty() && URLUtil.isValidUrl(conteudo.getCaminhoImagem())) {
				Picasso.with(context).load(conteudo.getCaminhoImagem()).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(holderListaConteudo.thumb);
			} else {
				Picasso.with(context).load(R.drawable.thumb_nuvem_transparente).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(holderListaConteudo.thumb);
			}
			
			holderListaConteudo.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The item is looked up again at click time, using the position captured when
					// this row was bound.
					carregarNoticia(itens.get(pos - 1), context);
					
				}

				
			});
			
			
		}else{
			HolderMenuConfigurar configurar = (HolderMenuConfigurar) viewHolder;
			
			configurar.config.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without network no request is made and only a message dialog is shown.
					if (MyUtil.isNetworkAvailable(context)) {
						MyDialogs.showProgressDialog(context);
						new AgenciaConfigTransaction(
								context.getString(R.string.URL_LISTAR_PREFS),
								context, new MyAsynkMethods() {

									@Override
									public void onPostExecute(String resultado) {
										// The progress dialog is hidden before the result is
										// inspected, so it closes on both outcomes.
										MyDialogs.hideProgressMessage();
										// Only the literal "sucesso", compared ignoring case,
										// opens the settings fragment; any other result shows a
										// toast.
										if (resultado.equalsIgnoreCase("sucesso")) {
											((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_CONFIGURACOES_AGENCIAS, false, context.getString(R.string.configuracoes_noticias));
										}else{
											Toast.makeText(context, R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
										}
									}
								}).execute(context.getString(R.string.URL_LISTAR_PREFS));

					} else {
						MyDialogs.showMessageDialog(
								context,
								context.getString(R.string.seminternet),
								context.getString(R.string.atencao));
					}
					
				}
			});
			
		}

	}

	/**
	 * Static so it can be called without an adapter instance. The request URL is the search base
	 * URL with the news id appended. On success the story is reported as a screen view and the
	 * web-view fragment is shown with the title "agency: category". On failure a toast shows the
	 * returned text.
	 */
	public static void carregarNoticia (final Noticia noticia,final Activity context){

		if (MyUtil.isNetworkAvailable(context)) {
			MyDialogs.showProgressDialog(context);
			// The URL goes in through the constructor, so execute receives a null argument array.
			new BuscaNoticiaTransaction(context.getString(R.string.URL_BUSCA_NOTICIAS) + noticia.getIdNoticia(), context, new MyAsynkMethods() {

				@Override
				public void onPostExecute(String resultado) {
					if (resultado.equalsIgnoreCase("sucesso")) {

						mTracker = ((AplicacaoNuvem) context.getApplicationContext()).getDefaultTracker();
						// The screen name joins the category label, the agency and the title with
						// single spaces.
						mTracker.setScreenName(context.getString(R.string.cat_agencias)+ " " + noticia.getAgencia() + " " + noticia.getTitulo());
						mTracker.send(new HitBuilders.ScreenViewBuilder().build());

						((BaseActivity)context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_WEBVIEW_NOTICIA, false, noticia.getAgencia() + ": " + noticia.getCategoria());
					}else{
						
						MyDialogs.hideProgressMessage();
						// An empty result shows the generic retry message; any other text is shown
						// to the user as it is.
						if (!resultado.equalsIgnoreCase(""))
						Toast.makeText((BaseActivity)context, resultado, Toast.LENGTH_LONG).show();
						else Toast.makeText((BaseActivity)context, R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
					}
				}
			}).execute((String[]) null);

		}else{
			MyDialogs.showMessageDialog(context, context.getString(R.string.seminternet), context.getString(R.string.atencao));
		}
	
		
	}
	
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int tipo) {
		// Type 0 comes only from position 0 (see getItemViewType) and inflates the menu layout;
		// every other type gets a news row.
		if (tipo == 0){
			View layoutMenuConfig =	LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_noticia_config, viewGroup, false);
			HolderMenuConfigurar configurar = new HolderMenuConfigurar(layoutMenuConfig);
			return configurar;
		}
		
		
		View layoutNoticia =	LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_noticia_novo, viewGroup, false);
		HolderListaConteudo listaConteudo = new HolderListaConteudo(layoutNoticia, this.tipo);
		return listaConteudo;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) return 0;
		return 1;
	}
	
	/**
	 * Looks up the configuration button once and colours it with the news colour when the holder
	 * is created.
	 */
	public static class HolderMenuConfigurar extends RecyclerView.ViewHolder{
		protected Button config;
		protected CardView card;

		public HolderMenuConfigurar(View itemView) {
			super(itemView);
			config = (Button) itemView.findViewById(R.id.btn_config_menu_agencia_config);
			config.setBackgroundColor(itemView.getResources().getColor(R.color.noticias_));
			
		}
		
	}
	
	/**
	 * Looks up each child view once when the row is inflated, so rebinding for another news item
	 * only updates text, image and listener.
	 */
	public static class HolderListaConteudo extends RecyclerView.ViewHolder {

		protected ImageView thumb;
		protected ImageView seta;
		protected TextView resumo;
		protected RelativeLayout layout;
		protected TextView data;

		public HolderListaConteudo(View itemView, String tipo) {
			super(itemView);
			layout = (RelativeLayout) itemView.findViewById(R.id.lay_noticia_novo);
			thumb = (ImageView) itemView.findViewById(R.id.imgnoticias);
			seta = (ImageView) itemView.findViewById(R.id.imgseta);
			resumo = (TextView) itemView.findViewById(R.id.tvresumo);
			data = (TextView) itemView.findViewById(R.id.tvdata);
			
		}

	}
	

}
