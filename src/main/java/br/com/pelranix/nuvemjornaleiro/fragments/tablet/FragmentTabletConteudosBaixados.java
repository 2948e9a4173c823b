/*
 * Builds an offline-shelf dialog and a detail dialog for downloaded items. The offline shelf is a
 * two-column grid of the logged-in subscriber's downloaded items, read from the local database.
 * The detail dialog for one Thumb lets the user read it, share it, or add or remove it from the
 * shelf. Reading goes through abrirConteudo: an existing local zip is extracted and its PDF opened
 * in ViewerActivity, otherwise DownloadService is started or a toast or the shared DownloadHelper
 * dialog is shown. The thumb field set by dialogDetalhes is shared by every later handler, and
 * init also needs the act field that only showDialog sets.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.connection.DaoBuscarFoto;
import br.com.pelranix.nuvemjornaleiro.connection.DownloadAsync;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;
import br.com.pelranix.nuvemjornaleiro.transactions.DownloadTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.EstanteTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ZipExtractTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.GalleryViewLeitor;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.List;

import org.melrodex.ui.viewer.ViewerActivity;

/**
 * Not an Android fragment; it keeps the views of the most recent detail dialog in fields, so each
 * call to dialogDetalhes rebinds them.
 */
public class FragmentTabletConteudosBaixados {
	DownloadTransaction lt;
	TextView tvRevista;
	TextView tvEdicao;
	TextView tvCategoria;
	TextView tvDescricao;
	LinearLayout laydetalhes;
	LinearLayout laymain;
	Button imgAddEstante;
	Button imgLer;
	ImageView imgthumb;
	ImageView imgCompartilhar;
	public String[] lista_conteudos_baixados;
	private RecyclerView gridView;
	private DAOConteudo daoConteudo;
	private Dialog dialog;
	private String filesDir;
	private List<Thumb> list;
	private Tracker mTracker;
	/**
	 * Public and static so it can be read without an instance; set to true after each successful
	 * shelf add or remove, and never reset in this class.
	 */
	public static Boolean changed = false;
	private Activity act;
    LinearLayout layEmail, layFacebook;
	
	/**
	 * Keeps act for later use by init, fills the grid and returns the dialog without showing it,
	 * so the caller must show it. The database is closed right after list() returns, so the
	 * adapter works only on the in-memory list it is given along with this dialog and this
	 * instance.
	 */
	public Dialog showDialog(Activity act){
		this.act = act;
		dialog = new Dialog(this.act);
		dialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
		dialog.setTitle(R.string.estante_offline);
		dialog.setContentView(R.layout.fragment_conteudos_baixados);
		daoConteudo = new DAOConteudo(dialog.getContext());
		list = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
		DatabaseManager.getInstance().closeDatabase();
		gridView = (RecyclerView)dialog.findViewById(R.id.lv_conteudos_baixados_fragment);
		AdapterConteudosBaixadosTablet tablet = new AdapterConteudosBaixadosTablet(
				this.act,
				list,dialog, this);
		// Two columns, vertical scrolling, not reversed.
		GridLayoutManager manager = new GridLayoutManager(this.act, 2, GridLayoutManager.VERTICAL, false);
		gridView.setLayoutManager(manager);
		gridView.setAdapter(tablet);
		return dialog;
	}
	
	/**
	 * Does nothing when thumb is null; otherwise stores it in the shared thumb field before any
	 * listener can read it.
	 */
	public void dialogDetalhes(final Context act,Thumb thumb){
		this.thumb = thumb;
		if(this.thumb != null){
			final Dialog dialog = new Dialog(act);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A stored value of 3 thumbs per row selects the 7-inch layout; any other value,
			// including an unset one, uses the default layout.
			if(SocialUtils.getInt(act, "THUMBPORLINHAS") == 3)
				dialog.setContentView(R.layout.tablet_detalhes_7polegadas);
			else
				dialog.setContentView(R.layout.tablet_detalhes);
			dialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
			dialog.setCanceledOnTouchOutside(true);
			inicializarComponents(dialog);
			// Multiplying before dividing keeps integer precision: a screen width of 1280 gives
			// 1280*90/100 = 1152, and 1001 gives 900. The layout's own height is kept.
			int width = TabletBaseActivity.width * 90/100;
			laymain.setLayoutParams(new FrameLayout.LayoutParams(width,laymain.getLayoutParams().height));
			downloadFoto(this.thumb.getCaminhoCapa());
			tvRevista.setText(this.thumb.getNome());
			tvEdicao.setText(this.thumb.getEdicao());
			tvCategoria.setText(act.getString(R.string.categoria_) + this.thumb.getCategoria());
			tvDescricao.setText(this.thumb.getDescricao());
			// The Boolean tag mirrors the shelf state and is what the click listener below reads
			// to choose between removing and adding, so text, background and tag must change
			// together.
			if(this.thumb.isEstante()){
				imgAddEstante.setBackgroundResource(R.drawable.shapecinza);
				imgAddEstante.setText(R.string.removerestante);
				imgAddEstante.setTag(true);
			}
			else{
				imgAddEstante.setBackgroundResource(R.drawable.shapeazul);
				imgAddEstante.setText(R.string.addestante);
				imgAddEstante.setTag(false);
			}
			// Passes the detail dialog along so extrairPdf can dismiss it once the viewer is
			// started.
			imgLer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					abrirConteudo(dialog,act);
				}
			});
			imgCompartilhar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A separate share dialog that shadows the detail dialog; init wires its email
					// and Facebook rows.
					final Dialog dialog = new Dialog(v.getContext());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.tab_social);
					dialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
					dialog.setCanceledOnTouchOutside(true);
					init(dialog);
					dialog.show();
				}
			});
			imgCompartilhar.setTag(thumb);
			imgAddEstante.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A true tag means the item is on the shelf, so the remove endpoint is called;
					// act must be a TabletBaseActivity or the cast throws ClassCastException.
					if((Boolean)imgAddEstante.getTag()){
						new EstanteTransaction(act.getString(R.string.URL_REMOVER_ESTANTE),(TabletBaseActivity)act,FragmentTabletConteudosBaixados.this.thumb.getIdThumb(),new MyAsynkMethods() {
							
							@Override
							public void onPostExecute(String result) {
								// Any result other than "sucesso", compared case-insensitively,
								// leaves the button and local data as they were; a null result
								// would throw NullPointerException.
								if(result.equalsIgnoreCase("sucesso")){
									// Marks the matching entry, by thumb id, in the cached shelf
									// list as removed.
									List<Thumb> list = MyExtras.initListsThumb(act, "list_thumbs_estante");
									for(int i  = 0; i < list.size(); i++){
										FragmentTabletConteudosBaixados.this.thumb.setEstante(false);
										if(list.get(i).getIdThumb().equals(FragmentTabletConteudosBaixados.this.thumb.getIdThumb())){
											list.get(i).setEstante(false);
										}
									}
									imgAddEstante.setBackgroundResource(R.drawable.shapeazul);
									imgAddEstante.setText(R.string.addestante);
									imgAddEstante.setTag(false);
									changed = true;
									Toast.makeText(act,R.string.item_retirado_da_estante,Toast.LENGTH_LONG).show();
									// Writes the new state to the local database as well, so the
									// offline list agrees with the server.
									atualizaEstante(act,FragmentTabletConteudosBaixados.this.thumb, false);
									AplicacaoNuvem application = (AplicacaoNuvem) act.getApplicationContext();
							        mTracker = application.getDefaultTracker();
							        mTracker.setScreenName(act.getString(R.string.cat_revista)+" "+act.getString(R.string.act_remover_estante)+" "+FragmentTabletConteudosBaixados.this.thumb.getNome());
							        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
								}	
							}
						}).execute(act.getString(R.string.URL_REMOVER_ESTANTE));
					}else if(!(Boolean)imgAddEstante.getTag()){
						// Mirror of the removal branch for an item not on the shelf.
						new EstanteTransaction(act.getString(R.string.URL_ADICIONAR_ESTANTE), (TabletBaseActivity)act,FragmentTabletConteudosBaixados.this.thumb.getIdThumb(),new MyAsynkMethods() {
							
							@Override
							public void onPostExecute(String result) {
								if(result.equalsIgnoreCase("sucesso")){
									List<Thumb> list = MyExtras.initListsThumb(act, "list_thumbs_estante");
									for(int i  = 0; i < list.size(); i++){
										FragmentTabletConteudosBaixados.this.thumb.setEstante(true);
										if(list.get(i).getIdThumb().equals(FragmentTabletConteudosBaixados.this.thumb.getIdThumb())){
											list.get(i).setEstante(true);
										}
									}
									imgAddEstante.setBackgroundResource(R.drawable.shapecinza);
									imgAddEstante.setText(R.string.removerestante);
									imgAddEstante.setTag(true);
									changed = true;
									Toast.makeText(act,R.string.item_adicionado_a_estante,Toast.LENGTH_LONG).show();
									atualizaEstante(act,FragmentTabletConteudosBaixados.this.thumb, true);
									AplicacaoNuvem application = (AplicacaoNuvem) act.getApplicationContext();
							        mTracker = application.getDefaultTracker();
							        mTracker.setScreenName(act.getString(R.string.cat_revista)+" "+act.getString(R.string.act_adicionar_estante));
							        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
								}	
							}
						}).execute(act.getString(R.string.URL_ADICIONAR_ESTANTE));
					}
				
				}
			});
			dialog.show();
		}
		
	}
	
	Thumb thumb;
	
	/**
	 * Uses its own DAO, writes the shelf flag for the current subscriber and the thumb id as a
	 * string, then closes the database.
	 */
	private void atualizaEstante(Context act, Thumb t, boolean bool){
		DAOConteudo daoconteudo = new DAOConteudo(act);
		daoconteudo.atualizaEstante(LoginTransaction.getInstance().getSubscriber(), t.getIdThumb().toString(),bool);
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Must run after setContentView, since every lookup searches the dialog's current layout.
	 */
	private void inicializarComponents(Dialog dialog){
		tvRevista = (TextView) dialog.findViewById(R.id.tabdetalhestvrevista);
		tvEdicao = (TextView) dialog.findViewById(R.id.tabdetalhestvedicao);
		tvCategoria = (TextView) dialog.findViewById(R.id.tabdetalhestvcategoria);
		tvDescricao = (TextView) dialog.findViewById(R.id.tabdetalhestvdescricao);
		imgAddEstante = (Button) dialog.findViewById(R.id.tabdetalhesimgaddestante);
		imgLer = (Button) dialog.findViewById(R.id.tabdetalhesimgler);
		imgthumb = (ImageView) dialog.findViewById(R.id.tabdetalhesimgthumb);
		laydetalhes = (LinearLayout) dialog.findViewById(R.id.tabdetalheslaydetalhes);
		laymain = (LinearLayout) dialog.findViewById(R.id.tabdetalheslaymain);
		imgCompartilhar = (ImageView)dialog.findViewById(R.id.tabdetalhesimgcompartilhar); 
	}
	
	/**
	 * Fetches the cover off the UI thread; a null drawable leaves the image as it was.
	 */
	private void downloadFoto(String url) {
		DownloadAsync.MyAsynkMethods methods = new DownloadAsync.MyAsynkMethods() {
			
			@Override
			public void onPostExecute(Drawable result) {
				if(result != null){
					imgthumb.setBackgroundDrawable(result);
				}
			}
		};
		new DaoBuscarFoto(url, methods).execute(url);
	}
	
	/**
	 * Runs MyUtil.verificaBase for the current thumb and logs a read screen view, then hands off
	 * to extraction.
	 */
	private void open(Dialog dialog, Context act) {
    	MyUtil.verificaBase(act,thumb);
    	AplicacaoNuvem application = (AplicacaoNuvem) act.getApplicationContext();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(act.getString(R.string.cat_revista)+" "+act.getString(R.string.act_ler)+" "+thumb.getNome());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        extrairPdf(dialog,act);
    }
    
	/**
	 * The zip path is MyUtil.getPath plus the id plus ".zip", so id 42 gives getPath's value
	 * followed by "42.zip"; any separator must come from getPath.
	 */
	protected void abrirConteudo(Dialog dialog, Context act) {
    	TabletBaseActivity activity = (TabletBaseActivity) act;
		filesDir = MyUtil.getPath(activity);
        arquivo = filesDir + thumb.getIdThumb() +".zip";
        
        // This runs when no download service is running but a builder is left from an earlier
        // download. It cancels every notification of the app, mNotificationID's among them.
        if (!MyUtil.isMyServiceRunning(DownloadService.class,act) && DownloadHelper.mNotificationBuilder != null) {
        	DownloadHelper.mNotificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
	    	DownloadHelper.mNotificationBuilder = new NotificationCompat.Builder(act);
	    	DownloadHelper.mNotificationManager.cancelAll();
        }
        // Compared with the static DownloadService.url to tell whether the download in progress is
        // this item.
        final String url = act.getString(R.string.URL_DOWNLOAD)+thumb.getIdThumb()+"/PDFZIP";
        // A zip that exists while the service is downloading this same URL may still be
        // incomplete, so the progress dialog is shown instead of opening it.
        if(MyUtil.exists(arquivo)){
          	if (MyUtil.isMyServiceRunning(DownloadService.class,act)) {
            	if(url.equals(DownloadService.url)){
            		DownloadHelper.mAlertDialog.show();
            	}else{
            		open(dialog,act);
            	}	
        	}else{
        		open(dialog,act);
        	}     	
        
        }else {
        	// Without the zip, a network connection is required before anything else.
        	if (MyUtil.isNetworkAvailable(act)) {
    	        if (!MyUtil.isMyServiceRunning(DownloadService.class,act)) {
    	        	// With no service running but DownloadService.url still equal to this item's
    	        	// URL, the shared dialog is shown rather than starting a second download.
    	        	if (!url.equals(DownloadService.url)) {
    	        		String fileDirs = filesDir;
	                    Intent intent = new Intent(act, DownloadService.class);
	                    intent.putExtra("thumb", thumb);
	                    intent.putExtra("url", url);
	                    intent.putExtra("fileDirs", arquivo);
	                    intent.putExtra("diretorio", fileDirs);
	                    // Set before startService so the service has the activity available when
	                    // it starts.
	                    DownloadService.activity = activity;
	                    Log.i("My-Service","TESTE");
	                    act.startService(intent);
	                } else{
	                	DownloadHelper.mAlertDialog.show();
	                }    
    	        }else if (DownloadService.transaction != null && DownloadService.transaction.isCancelled()) {//download atual sendo cancelado
					Toast.makeText(act,R.string.download_sendo_cancelado, Toast.LENGTH_SHORT).show();
    	        }else {
    	        	// Only one download runs at a time: the same URL reopens its progress dialog,
    	        	// and a different one only gets a toast.
    	        	if (url.equals(DownloadService.url)) {
    	        		if(MyUtil.isNetworkAvailable(act))//verificando que caso o alert dialog esteja sendo exibido e o usuário se descone seja exibida a mensagem "VERIFIQUE SUA CONCEXÃO"
    	        			DownloadHelper.mAlertDialog.show();
						else
							Toast.makeText(act,R.string.verifique_sua_conexao, Toast.LENGTH_SHORT).show();
    	        	}else {
    	        		Toast.makeText(act,R.string.outro_download_andamento, Toast.LENGTH_SHORT).show();
    	        	} 	
    	        }
        	}else {
        		Toast.makeText(act,R.string.verifique_sua_conexao, Toast.LENGTH_SHORT).show();
        	}
        }
    }

    /**
     * Set by abrirConteudo and read by extrairPdf, including its failure path; empty until
     * abrirConteudo first runs.
     */
    private String arquivo = "";
    
    /**
     * Shows a progress dialog and extracts the zip into the temporary folder for this thumb, a
     * subfolder named by its id.
     */
    @TargetApi(11)
	private void extrairPdf(final Dialog dialog,final Context act) {
    	MyDialogs.showProgressDialog(act);
    	
    	ZipExtractTransaction transaction = new ZipExtractTransaction((TabletBaseActivity)act, new MyAsynkMethods() {
			
			@Override
			public void onPostExecute(String result) {
				// On success the viewer gets final.pdf from that folder, and the detail dialog is
				// dismissed after the activity is started.
				if(result.equalsIgnoreCase("sucesso")){
					MyDialogs.hideProgressMessage();
					File file = new File(MyUtil.getPathTmp(act)+thumb.getIdThumb() +"/final.pdf");
					Intent intent = new Intent(Intent.ACTION_VIEW,	Uri.fromFile(file));
					intent.putExtra("fileName", MyUtil.getPathTmp(act)+thumb.getIdThumb() +"/final.pdf");
					intent.putExtra("password", "YOUR_PDF_PASSWORD");
					intent.putExtra("nidReference", thumb.getIdThumb());
					intent.putExtra("isJornal", false);
			        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			        // Static field set just before starting the viewer.
			        GalleryViewLeitor.idThumb = thumb.getIdThumb();
			        intent.putExtra("password", "YOUR_PDF_PASSWORD");
			        intent.setClass(act, ViewerActivity.class);
			        act.startActivity(intent);
			        dialog.dismiss();
				}else{
					// On any other result the zip is deleted and abrirConteudo runs again. Because
					// the file no longer exists, it takes the download branch: a new download if
					// the network is up and no service runs, otherwise a toast or the progress
					// dialog.
					MyDialogs.hideProgressMessage();
					MyUtil.delete(arquivo);
					abrirConteudo(dialog,act);
				}
			}
		});
    	// From API 11, AsyncTask.execute runs tasks one after another, so the thread pool is used
    	// to keep extraction from waiting behind other tasks; older versions already run execute
    	// in parallel.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		transaction.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,arquivo,MyUtil.getPathTmp(act) + thumb.getIdThumb() + "/");
    	else
    		transaction.execute(arquivo,MyUtil.getPathTmp(act) + thumb.getIdThumb() + "/");
    }
    
    /**
     * The listeners use the act field from showDialog, not the dialog's context, for the app name
     * and the tracker, so showDialog must have run first or these clicks throw
     * NullPointerException.
     */
    private void init(final Dialog d){
        layEmail = (LinearLayout) d.findViewById(R.id.tabsociallinearEmail);
        layFacebook = (LinearLayout) d.findViewById(R.id.tabsociallinearFacebook);
        layEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Built from resource strings with the thumb name inserted; thumb is read at click
				// time, so it is whichever item was last given to dialogDetalhes.
				String mensagem = d.getContext().getString(R.string.estou_lendo_a_revista_) + thumb.getNome() + d.getContext().getString(R.string.atraves_da_nj) + d.getContext().getString(R.string.assine_voce_tambem)+"\n"+d.getContext().getString(R.string.site_nj);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		        // The mailto URI only picks an email app; the subject (the app name) and the body
		        // come from the extras below.
		        Uri data = Uri.parse("mailto:?subject=" + "" + "&body=" + "");
		        intent.setData(data);
		        String name = act.getString(com.jornaleiro.leitor.R.string.app_name);
		        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, name);
		        intent.putExtra(android.content.Intent.EXTRA_TEXT, mensagem);
		        d.getContext().startActivity(intent);
		        d.dismiss();
		        AplicacaoNuvem application = (AplicacaoNuvem) act.getApplicationContext();
		        mTracker = application.getDefaultTracker();
		        mTracker.setScreenName(v.getContext().getString(R.string.cat_revista)+" "+v.getContext().getString(R.string.act_compartilhar_email));
		        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		});
        layFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares the same shared thumb, then closes the share dialog and logs the Facebook
				// share.
				SocialUtils.facebookShare(v.getContext(), thumb);
				d.dismiss();
				AplicacaoNuvem application = (AplicacaoNuvem) act.getApplicationContext();
		        mTracker = application.getDefaultTracker();
		        mTracker.setScreenName(v.getContext().getString(R.string.cat_revista)+" "+v.getContext().getString(R.string.act_compartilhar_facebook)+" "+thumb.getNome());
		        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		});
       
    }
}
