/*
 * Shows a list of Thumb items as shelf rows of itensporlinha covers each, and opens a details
 * dialog when a cover is tapped. The dialog can read the item (download a zip, extract it and open
 * the PDF viewer), add or remove it from offline reading, delete it from the shelf, or share it.
 * Displayed items (itens) are merged with the subscriber's database rows (itensBanco) so each
 * cover shows its download status. All dialog actions and both permission listeners act on the
 * static thumb set by the last cover tap. getConteudoLocal must run before inicializarComponents,
 * because the latter reads conteudoLocal to decide the offline button's state.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivityDegustacao;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletPrincipal;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;
import br.com.pelranix.nuvemjornaleiro.transactions.DownloadTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ZipExtractTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.GalleryViewLeitor;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.Permissions;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.melrodex.ui.viewer.ViewerActivity;

/**
 * Adapter positions are shelf rows, not single Thumbs, so getItem and getItemId return
 * placeholders and getView builds every cell of a row itself.
 */
public class GeralThumbAdapter extends BaseAdapter {

	/**
	 * Thumbs in display order; row r holds indexes r*itensporlinha up to (r+1)*itensporlinha-1.
	 * Replaced wholesale whenever the shelf is reloaded.
	 */
	List<Thumb> itens;
	/**
	 * Database rows for the current subscriber. They are used only to copy the download status
	 * onto displayed thumbs in verifyStatusOffline, so they must be re-read after any status
	 * change.
	 */
	List<Thumb> itensBanco;
	LayoutInflater layoutInflater;
	private String fromEstante;
	/**
	 * Thumb of the most recently opened details dialog. It is static, so it is shared by every
	 * adapter instance, and opening another dialog changes what pending listeners and downloads
	 * act on.
	 */
	public static Thumb thumb;
	Activity act;
	DisplayImageOptions options;
	/**
	 * Shared image loader singleton used for the small shelf covers; the dialog cover uses Picasso
	 * instead.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Number of cells per row; expected to be positive, since getCount divides by it and getView
	 * steps by it.
	 */
	int itensporlinha;
	TextView tvRevista;
	/**
	 * Read button of the last dialog built by inicializarComponents; it is static, so it is shared
	 * across instances.
	 */
	public static Button imgLer;
	/**
	 * These view fields are rebound by inicializarComponents each time a dialog opens, so they
	 * always point at the newest dialog's views.
	 */
	Button imgAddOffLine,imgExcluirEstante;
	LinearLayout laydetalhes,laymain;
	LinearLayout layFacebook,layEmail;
	ImageView imgCompartilhar,imgthumb;
	TextView tvEdicao,tvCategoria,tvDescricao;
	/**
	 * Shelf record whose id matches the static thumb, or null when the item is not stored locally;
	 * set by getConteudoLocal.
	 */
	Thumb conteudoLocal;
	DownloadTransaction lt;
	/**
	 * Created lazily by setItensBanco (both constructors call it) and replaced by excluir.
	 */
	DAOConteudo daoConteudo;
	ProgressDialog mProgressDialog;
	/**
	 * Zip path of the current thumb, set by abrirConteudo; extrairPdf deletes this file if
	 * extraction fails.
	 */
	private String arquivo ="";
	/**
	 * Read when the details dialog is dismissed: if true while the shelf view is active, the shelf
	 * is fetched again and the flag is reset after a successful reload.
	 */
	public Boolean changed =false;
	private Tracker mTracker;

	/**
	 * Content directory from MyUtil.getPath, used as the prefix of the zip path.
	 */
	private String filesDir;

	/**
	 * context is used only to get the inflater; act is used for resources, dialogs, services and
	 * the database. itensBanco is loaded here so the first getView can already mark statuses.
	 */
	public GeralThumbAdapter(Context context, List<Thumb> itens, Activity act, int itensporlinha) {
		this.itens = itens;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.act = act;
		this.itensporlinha = itensporlinha;
		// Failed loads fall back to the default thumb drawable. Covers are subsampled and cached
		// on disk, and RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory.
		this.options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.thumb)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc()
				.resetViewBeforeLoading().bitmapConfig(Bitmap.Config.RGB_565).build();

		setItensBanco(act);
		
	}

	/**
	 * Same as the first constructor, but also stores fromEstante; when it equals "estante"
	 * (ignoring case) the details dialog shows the delete button.
	 */
	public GeralThumbAdapter(Context context, List<Thumb> itens, Activity act, int itensporlinha, String fromEstante) {
		this.itens = itens;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.act = act;
		this.itensporlinha = itensporlinha;
		this.fromEstante = fromEstante;
		this.options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.thumb)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc()
				.resetViewBeforeLoading().bitmapConfig(Bitmap.Config.RGB_565).build();

		setItensBanco(act);
	}
	
	/**
	 * Clears nested groups depth-first and then this group. The loop finishes before
	 * removeAllViews, so child indexes stay stable while it recurses.
	 */
	private void removerViews(ViewGroup layColuna) {
		for (int i = 0; i < layColuna.getChildCount(); i++) {
			View view1 = layColuna.getChildAt(i);
			if (view1 instanceof ViewGroup) {
				removerViews((ViewGroup) view1);
			}
		}
		layColuna.removeAllViews();
	}

	// One shelf row holds itensporlinha thumbs
	@Override
	public int getCount() {
		// Null items give zero rows.
		int quantidadeCelulas = 0;
		if (itens != null) {
			// The double cast avoids integer division. Example: 7 thumbs with 3 per row give
			// ceil(2.33) = 3 rows, where integer division would give 2 and drop the seventh cover.
			quantidadeCelulas = (int) Math.ceil(itens.size() / (double) itensporlinha);
		}
		return quantidadeCelulas;
	}

	/**
	 * Returns null because one position is a whole row; callers must read cells through the view
	 * tags instead.
	 */
	@Override
	public Thumb getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void setItens(ArrayList<Thumb> itens) {
		this.itens = itens;
	}
	
	/**
	 * Sets or clears the shelf flag of one item for the current subscriber using a fresh DAO, then
	 * closes the shared database.
	 */
	private void atualizaEstante(Context cont, Thumb thumb, boolean contido) {
		DAOConteudo daoConteudo = new DAOConteudo(cont);
		daoConteudo.atualizaEstante(LoginTransaction.getInstance().getSubscriber(),thumb.getIdThumb().toString(), contido);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Builds a row by inflating one cell for each index linha*itensporlinha+celula. Example: row 2
	 * with 3 per row covers indexes 6, 7 and 8; with 7 items only index 6 exists, so the last row
	 * holds a single cover.
	 */
	@SuppressLint({"SimpleDateFormat", "InflateParams"})
	@Override
	public View getView(int linha, View v, ViewGroup viewGroup) {

		View view;
		if (v == null) {
			view = layoutInflater.inflate(R.layout.layout_prateleira_tablet, null);
		} else {
			view = v;
		}

		LinearLayout linhaPrateleira = (LinearLayout) view.findViewById(R.id.tabprateleira);
		// A recycled row still holds the previous row's cells, so it must be emptied before new
		// cells are added.
		removerViews(linhaPrateleira);
		
		for (int celula = 0; celula < this.itensporlinha; celula++) {

			// Skips cells past the end of the list on the final, partial row.
			if (((this.itensporlinha * linha) + celula) < itens.size()) {

				int index = (this.itensporlinha * linha) + celula;

				Thumb thumb = itens.get(index);
				// A null entry adds no cell, so the covers after it shift left within the row.
				if (thumb != null) {
					View thumbView;
					
					thumbView = layoutInflater.inflate(R.layout.parteleira_tablet, null);
					
					ImageView imgThumbLeft = (ImageView) thumbView.findViewById(R.id.tabthumbimgthumbleft);
					imageLoader.displayImage(thumb.getCaminhoImagem(), imgThumbLeft, options);
					// Applies the database status before the cell is shown, so status icons match
					// itensBanco.
					verifyStatusOffline(thumbView,thumb);
					imgThumbLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The thumb is read from the tapped view's tag at click time, not from
							// the loop variable, and is then published to the static field that
							// every dialog action reads.
							GeralThumbAdapter.thumb = (Thumb) v.getTag();
							if (GeralThumbAdapter.thumb != null) {

								final Dialog dialog = new Dialog(v.getContext());
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								// A stored setting of 3 covers per row selects the compact details
								// layout; any other value uses the standard one.
								if (SocialUtils.getInt(v.getContext(), "THUMBPORLINHAS") == 3) {
									dialog.setContentView(R.layout.tablet_detalhes_7polegadas);
								}else{
									dialog.setContentView(R.layout.tablet_detalhes);
								}
								
								dialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
								dialog.setCanceledOnTouchOutside(true);

								// Must run before inicializarComponents, which reads conteudoLocal
								// to set the offline button's colour, label and tag.
								GeralThumbAdapter.this.getConteudoLocal();

								inicializarComponents(dialog);
								// Dialog width is 90% of the activity width. Multiplying before
								// dividing keeps integer precision, e.g. 1280 * 90 / 100 = 1152.
								int width = (TabletBaseActivity.width * 90) / 100;
								laymain.setLayoutParams(new FrameLayout.LayoutParams(width, laymain.getLayoutParams().height));

								Picasso.with(act).load(GeralThumbAdapter.thumb.getCaminhoCapa())
										.placeholder(act.getResources().getDrawable(R.drawable.thumb))
										.error(act.getResources().getDrawable(R.drawable.thumb)).into(imgthumb);

								tvRevista.setText(GeralThumbAdapter.thumb.getNome());
								tvEdicao.setText(GeralThumbAdapter.thumb.getEdicao());
								tvCategoria.setText(v.getContext().getString(R.string.categoria_)
										+ GeralThumbAdapter.thumb.getCategoria());
								tvDescricao.setText(GeralThumbAdapter.thumb.getDescricao());

								imgExcluirEstante.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										excluir(act,GeralThumbAdapter.thumb,dialog);
									}
								});

								imgAddOffLine.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										// The tag holds a Boolean set by inicializarComponents or
										// addToBookcase: false means the item is not offline yet,
										// true means the button currently removes it.
										if ((Boolean) imgAddOffLine.getTag() == false) {
											// With 5 or more shelf items already flagged, adding
											// is refused with a toast. Otherwise storage
											// permission is requested first, and addToBookcase
											// runs only once it is granted.
											if (daoConteudo.countIsEstante(LoginTransaction.getInstance().getSubscriber()) >= 5) {
												Toast.makeText(act,
														act.getString(R.string.limite_leitura_offline),
														Toast.LENGTH_LONG).show();
											} else {
												new TedPermission(act).setPermissionListener(permissionlistenerestante)
														.setDeniedMessage(R.string.permission_write_rationale)
														.setPermissions(Permissions.PERMISSIONS_WRITE_EXTERNAL).check();
											}
										} else {
											// Reverts the item to plain available status and flips
											// the button back to its add state, so the next tap
											// adds it again.
											removerOffline(GeralThumbAdapter.thumb);
											imgAddOffLine.setBackgroundResource(R.drawable.shapeazul);
											imgAddOffLine.setText(R.string.addestante);
											imgAddOffLine.setTag(false);
										}
									}
								});
								imgLer.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Permission listeners receive no arguments, so the dialog
										// is stored here for permissionlistener to pass on to
										// abrirConteudo.
										dialogTed = dialog;
										new TedPermission(act).setPermissionListener(permissionlistener).setDeniedMessage(R.string.permission_write_rationale)
										.setPermissions(Permissions.PERMISSIONS_WRITE_EXTERNAL).check();
									}
								});

								imgCompartilhar.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										final Dialog dialog = new Dialog(v.getContext());
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog.setContentView(R.layout.tab_social);
										dialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
										dialog.setCanceledOnTouchOutside(true);
										init(dialog);
										dialog.show();

									}
								});
								// Tags the share icon with the current thumb.
								imgCompartilhar.setTag(GeralThumbAdapter.thumb);

								// Only when the shelf view is active and changed is true is the
								// shelf fetched again from the server. Otherwise the dialog is
								// simply dismissed.
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										if (FragmentTabletPrincipal.operacao.equalsIgnoreCase("estante") && changed) {
											MyDialogs.showProgressDialog((TabletBaseActivity) act);
											new ThumbTransaction(act.getString(R.string.URL_RECUPERAR_ESTANTE),
													(TabletBaseActivity) act, "estante", new MyAsynkMethods() {

														@Override
														public void onPostExecute(String resultado) {
															MyDialogs.hideProgressMessage();
															// On success the shelf list is reloaded from stored
															// extras and redrawn, and changed is reset so the
															// next dismissal does not fetch again.
															if (resultado.equalsIgnoreCase("sucesso")) {
																FragmentTabletPrincipal.operacao = "estante";
																itens = MyExtras.initListsThumb(act,
																		"list_thumbs_estante");
																notifyDataSetChanged();
																changed = false;
															} else {
																MyDialogs.hideProgressMessage();
																// The server returned its not-found text, meaning
																// the shelf is empty: a toast is shown, the title
																// list is loaded instead, and the main fragment is
																// swapped in with operacao set to "revista".
																if (resultado.contains("N\u00e3o foram encontrad")) {
																	Toast.makeText((TabletBaseActivity) act,
																			R.string.sem_conteudo_estante,
																			Toast.LENGTH_LONG).show();
																	MyDialogs
																			.showProgressDialog((TabletBaseActivity) act);
																	new ListsTransactions(
																			act.getString(R.string.URL_LIST_TITULOS_REVISTAS),
																			(TabletBaseActivity) act, "conteudo revista",
																			new MyAsynkMethods() {

																				@Override
																				public void onPostExecute(
																						String resultado) {

																					if (resultado
																							.equalsIgnoreCase("sucesso")) {

																						FragmentTabletPrincipal.operacao = "revista";
																						((TabletBaseActivity) act)
																								.changeFragment(
																										TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL,
																										true,
																										act.getString(com.jornaleiro.leitor.R.string.app_name));

																					} else {
																						MyDialogs
																								.hideProgressMessage();
																						// A non-empty server message is shown as is; an
																						// empty one becomes the generic retry toast.
																						if (!resultado
																								.equalsIgnoreCase("")) {
																							Toast.makeText(
																									(TabletBaseActivity) act,
																									resultado,
																									Toast.LENGTH_LONG)
																									.show();
																						} else {
																							Toast.makeText(
																									(TabletBaseActivity) act,
																									R.string.tente_novamente_em_alguns_instantes,
																									Toast.LENGTH_LONG)
																									.show();
																						}
																					}

																				}
																			}).execute((String[]) null);
																} else {
																	// Same message handling as above for shelf-fetch
																	// failures other than not-found.
																	if (!resultado.equalsIgnoreCase("")) {
																		Toast.makeText((TabletBaseActivity) act,
																				resultado, Toast.LENGTH_LONG).show();
																	} else {
																		Toast.makeText((TabletBaseActivity) act,
																				R.string.tente_novamente_em_alguns_instantes,
																				Toast.LENGTH_LONG).show();
																	}
																}
															}
														}
													}).execute((String[]) null);
										} else {
											dialog.dismiss();
										}
									}
								});
								dialog.show();
							}
						}
					});
					
					// Tags are set after the listener is attached; this is fine because the
					// listener reads the tag only when a click happens.
					imgThumbLeft.setTag(thumb);

					TextView tvTituloLeft = (TextView) thumbView.findViewById(R.id.tabthumbtvtituloleft);
					tvTituloLeft.setText(thumb.getEdicao());

					TextView tvEdicaoLeft = (TextView) thumbView.findViewById(R.id.tabthumbtvedicaoleft);
					// The title view already shows the edition, so the separate edition line is
					// hidden.
					tvEdicaoLeft.setVisibility(View.GONE);

					imgThumbLeft.setTag(thumb);
					
					linhaPrateleira.addView(thumbView);
					
				}
			}
		}
		
		return view;
	}
	/**
	 * Details dialog stored for permissionlistener; it is overwritten on every read-button tap.
	 */
	private Dialog dialogTed;
	 
	 
	/**
	 * Linear scan over itensBanco for each cell; when ids match, the stored status is copied onto
	 * the displayed thumb, and the last match wins. A null status leaves both icons as inflated.
	 * NORMAL hides both icons, DISPONIVEL_OFFLINE shows the offline icon, and any other value
	 * shows the icon that AplicacaoNuvem.imageByStatus picks.
	 */
	private void verifyStatusOffline(View thumbView,Thumb thumb) {
		ImageView imgStatus = (ImageView) thumbView.findViewById(R.id.icon_status);
		ImageView imgOffLine = (ImageView) thumbView.findViewById(R.id.icon_offline);
		for (Thumb thumbOffLine : itensBanco) {
			if (thumb.getIdThumb().equals(thumbOffLine.getIdThumb())) {
				thumb.setStatusDownload(thumbOffLine.getStatusDownload());
			}
		}
		if (thumb.getStatusDownload() != null) {
			if (thumb.getStatusDownload() == StatusEnum.NORMAL.getValueInteger()) {
				imgStatus.setVisibility(View.GONE);
				imgOffLine.setVisibility(View.GONE);
			} else if (thumb.getStatusDownload() == StatusEnum.DISPONIVEL_OFFLINE.getValueInteger()) {
				imgStatus.setVisibility(View.GONE);
				imgOffLine.setVisibility(View.VISIBLE);
				imgOffLine.setImageResource(R.drawable.available_offline);
			} else {
				imgOffLine.setVisibility(View.GONE);
				imgStatus.setVisibility(View.VISIBLE);
				imgStatus.setImageResource(AplicacaoNuvem.imageByStatus(thumb.getStatusDownload()));
			}
		}
	}

	/**
	 * Runs MyUtil.verificaBase for the current thumb, sends an analytics screen view named from
	 * category, action and title, then extracts and opens the PDF.
	 */
	private void open(Dialog dialog) {
		MyUtil.verificaBase(act, thumb);
		mTracker = ((AplicacaoNuvem)act.getApplicationContext()).getDefaultTracker();
		mTracker.setScreenName(act.getString(R.string.cat_revista) + " "+ act.getString(R.string.act_ler) + " " + thumb.getNome());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		extrairPdf(dialog);
	}
	
	/**
	 * Decides between opening, downloading and reporting. The zip path is filesDir + id + ".zip",
	 * e.g. id 42 gives filesDir + "42.zip".
	 */
	protected void abrirConteudo(Dialog dialog) {

		filesDir = MyUtil.getPath((TabletBaseActivity) act);
		arquivo = filesDir + thumb.getIdThumb() + ".zip";
		// When no download service is running but an old notification builder remains, a fresh
		// builder is made and all notifications are cancelled, so stale progress is cleared.
		if (!MyUtil.isMyServiceRunning(DownloadService.class,act) &&  DownloadHelper.mNotificationBuilder!=null) {
			DownloadHelper.mNotificationManager = (NotificationManager) act.getSystemService(act.NOTIFICATION_SERVICE); 	        
			DownloadHelper.mNotificationBuilder = new NotificationCompat.Builder(act);   	      
			DownloadHelper.mNotificationManager.cancelAll();
		}
 
		String url = act.getString(R.string.URL_DOWNLOAD) +thumb.getIdThumb() + "/PDFZIP";
		// An existing zip is opened directly, unless the running service is downloading this same
		// url; in that case the file may be partial, so the progress dialog is shown instead.
		if (MyUtil.exists(arquivo)){
			if (MyUtil.isMyServiceRunning(DownloadService.class,act)) {
				if (url.equals(DownloadService.url)) {
					DownloadHelper.mAlertDialog.show();
				} else {
					open(dialog);
				}
			} else {
				open(dialog);
			}
		} else {
			// No local zip: a network connection is required before any download is attempted.
			if(MyUtil.isNetworkAvailable(act)){
				if (!MyUtil.isMyServiceRunning(DownloadService.class,act)) {
					// A new download starts only when no service runs and the url differs from the
					// service's last url. The thumb, url, zip path and directory are passed as
					// extras, and the activity is set on the service before it starts.
					if (!url.equals(DownloadService.url)) {
						String diretorio = filesDir ;
						
						Intent intent = new Intent(act, DownloadService.class);
						intent.putExtra("thumb", thumb);
						intent.putExtra("url", url);
						intent.putExtra("fileDirs",arquivo);
						intent.putExtra("diretorio",diretorio);
						DownloadService.activity = act;
						Log.i("My-Service", "TESTE");
						act.startService(intent);
					}else{
						DownloadHelper.mAlertDialog.show();
					}	
				} else{
					// While the service runs, three cases are reported: a download being
					// cancelled, this same download (progress is shown if the network is still
					// up), or another item's download in progress.
					if(DownloadService.transaction != null && DownloadService.transaction.isCancelled()){
						Toast.makeText(act, R.string.download_sendo_cancelado,Toast.LENGTH_SHORT).show();
					} else {
						if (url.equals(DownloadService.url)){
							if (MyUtil.isNetworkAvailable(act)){
								DownloadHelper.mAlertDialog.show();
							} else {
								Toast.makeText(act, R.string.verifique_sua_conexao,Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(act, R.string.outro_download_andamento,Toast.LENGTH_SHORT).show();
						}	
					}
				}
			}else{
				Toast.makeText(act, R.string.verifique_sua_conexao,Toast.LENGTH_SHORT).show();
			}
		}
	}
    
	/**
	 * Inserts the current thumb into the download queue with AGUARDANDO status and tells the user
	 * it is waiting.
	 */
	public void addToDownloadQueue() {
		Toast.makeText(act, act.getString(R.string.aguardando_transferencia), Toast.LENGTH_LONG).show();
		MyUtil.inserirDownloadFila(thumb, act, StatusEnum.AGUARDANDO.getValueInteger());
	}

	/**
	 * Reloads the shelf into the static AplicacaoNuvem.conteudosOffline and keeps the first record
	 * whose id matches the static thumb, or null when none does. The static thumb must be set
	 * first.
	 */
	public void getConteudoLocal() {
		AplicacaoNuvem.conteudosOffline = MyUtil.carregarConteudoEstante(act);
		this.conteudoLocal = null;
		for (Thumb conteudo : AplicacaoNuvem.conteudosOffline) {
			if (conteudo.getIdThumb().equals(GeralThumbAdapter.thumb.getIdThumb())) {
				this.conteudoLocal = conteudo;
				break;
			}
		}
	}

	/**
	 * Disabled buttons are dimmed to half opacity as well as made unclickable.
	 */
	public void addEstanteEnabled(boolean enabled) {
		if (enabled) {
			imgAddOffLine.setEnabled(enabled);
			imgAddOffLine.setAlpha(1.0f);
		} else {
			imgAddOffLine.setEnabled(enabled);
			imgAddOffLine.setAlpha(0.5f);
		}

	}
	
	/**
	 * Stores the DISPONIVEL status for this subscriber and item, then refreshes the lists and
	 * redraws.
	 */
	private void removerOffline(Thumb thumb) {
		daoConteudo.atualizaStatusRemoverOffline(LoginTransaction.getInstance().getSubscriber(),thumb.getIdThumb().toString(),StatusEnum.DISPONIVEL.getValueInteger());
		atualizarAdapter(thumb);
	}

	/**
	 * Outside the shelf view only the first matching item is patched in place; on the shelf view
	 * the whole ordered shelf is reloaded. itensBanco is then re-read, and on redraw
	 * verifyStatusOffline overwrites the patched status with the database value whenever a row
	 * exists.
	 */
	private void atualizarAdapter(final Thumb thumb) {
		
		if (!FragmentTabletPrincipal.operacao.equalsIgnoreCase("estante")) {
			for (int index = 0; index < itens.size(); index++) {
				if (thumb.getIdThumb().equals(itens.get(index).getIdThumb())) {
					itens.get(index).setStatusDownload(StatusEnum.DISPONIVEL.getValueInteger());
					break;
				}
			}
		} else {
			itens = MyUtil.carregarEstanteOrdernado(act);
		}
		itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber()); 
		notifyDataSetChanged();
		DatabaseManager.getInstance().closeDatabase();
	}
	/**
	 * Adds or removes the current thumb from offline reading, allowed only while fewer than 5
	 * items are DISPONIVEL_OFFLINE. A stored DISPONIVEL item becomes offline at once. AGUARDANDO
	 * or CARREGANDO items are flagged for the shelf and the button is disabled. A NORMAL item is
	 * flagged and queued for download. An item already offline is reverted. An item with no record
	 * is queued.
	 */
	public void addToBookcase() {
		int totalOffLine = daoConteudo.countOffline(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger());
		Log.d("Conteudo", "Conteudos Offline: " + totalOffLine);
		if (totalOffLine < 5) {
			GeralThumbAdapter.this.getConteudoLocal();

			if (this.conteudoLocal != null && this.conteudoLocal.getStatusDownload() != null) {
				if (!this.conteudoLocal.getStatusDownload().equals(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger())) {
					if (this.conteudoLocal.getStatusDownload().equals(StatusEnum.DISPONIVEL.getValueInteger())) {
						daoConteudo.atualizaStatus(LoginTransaction.getInstance().getSubscriber(), this.conteudoLocal.getIdThumb() + "", StatusEnum.DISPONIVEL_OFFLINE.getValueInteger());
						// Reloaded so conteudoLocal reflects the status just written.
						GeralThumbAdapter.this.getConteudoLocal();
						this.imgAddOffLine.setBackgroundResource(R.drawable.shapecinza);
						this.imgAddOffLine.setText(R.string.removerestante);
						this.imgAddOffLine.setTag(true);
						Toast.makeText(act, R.string.item_adicionado_a_estante, Toast.LENGTH_LONG).show();
					} else if (this.conteudoLocal.getStatusDownload().equals(StatusEnum.AGUARDANDO.getValueInteger())|| this.conteudoLocal.getStatusDownload().equals(StatusEnum.CARREGANDO.getValueInteger())) {
						GeralThumbAdapter.thumb.setEstante(true);
						daoConteudo.atualizaEstante(LoginTransaction.getInstance().getSubscriber(), this.conteudoLocal.getIdThumb() + "", true);
						Toast.makeText(act, "O conte\u00fado ser\u00e1 adicionado para leitura offline!", Toast.LENGTH_LONG).show();
						this.imgAddOffLine.setEnabled(false);
						this.imgAddOffLine.setAlpha(0.5f);
					} else if (this.conteudoLocal.getStatusDownload().equals(StatusEnum.NORMAL.getValueInteger())) {
						
						daoConteudo.atualizaEstante(LoginTransaction.getInstance().getSubscriber(), String.valueOf(this.conteudoLocal.getIdThumb()), true);
						addToDownloadQueue();
						this.addEstanteEnabled(false);
					}
					
					// Same list refresh as atualizarAdapter, except the database is not closed
					// here.
					if (!FragmentTabletPrincipal.operacao.equalsIgnoreCase("estante")) {
						for (int index = 0; index < itens.size(); index++) {
							if (thumb.getIdThumb().equals(itens.get(index).getIdThumb())) {
								itens.get(index).setStatusDownload(StatusEnum.DISPONIVEL.getValueInteger());
								break;
							}
						}
					} else {
						itens = MyUtil.carregarEstanteOrdernado(act);
					}
					
					itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
					notifyDataSetChanged();
				} else {
					// The item is already offline, so this tap removes it: status goes back to
					// DISPONIVEL, the button returns to its add state, and the shelf flag is
					// cleared.
					daoConteudo.atualizaStatus(LoginTransaction.getInstance().getSubscriber(), this.conteudoLocal.getIdThumb() + "", StatusEnum.DISPONIVEL.getValueInteger());
					GeralThumbAdapter.this.getConteudoLocal();
					this.imgAddOffLine.setBackgroundResource(R.drawable.shapeazul);
					this.imgAddOffLine.setText(R.string.addestante);
					this.imgAddOffLine.setTag(false);
					Toast.makeText(act, R.string.item_retirado_da_estante, Toast.LENGTH_LONG).show();
					atualizaEstante(act, thumb, false);
				}
			} else {
				// No local record exists yet, so the item is flagged for the shelf, queued for
				// download, and the button is disabled until the queue handles it.
				GeralThumbAdapter.thumb.setEstante(true);
				GeralThumbAdapter.this.addToDownloadQueue();
				this.addEstanteEnabled(false);
			}
		} else {
			Toast.makeText(act, act.getString(R.string.limite_leitura_offline), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows a progress dialog and unzips arquivo into the temp directory under the thumb id. On
	 * "sucesso" it launches the viewer on final.pdf and dismisses the details dialog. On any other
	 * result it deletes the zip, so the next read attempt downloads it again, since abrirConteudo
	 * checks whether the file exists.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void extrairPdf(final Dialog dialog) {
		MyDialogs.showProgressDialog(act);

		@SuppressWarnings("deprecation")
		ZipExtractTransaction transaction = new ZipExtractTransaction((TabletBaseActivity) act,
				new MyAsynkMethods() {

					@Override
					public void onPostExecute(String resultado) {
						if (resultado.equalsIgnoreCase("sucesso")) {

							MyDialogs.hideProgressMessage();
							Intent it2 = null;

							File filepdf = new File(MyUtil.getPathTmp(act) + thumb.getIdThumb() + "/final.pdf");
							// Built as a VIEW intent on the file uri, but setClass below makes it
							// explicit, so ViewerActivity always handles it.
							it2 = new Intent(Intent.ACTION_VIEW, Uri.fromFile(filepdf));

							Intent intent = it2;

							intent.putExtra("fileName", MyUtil.getPathTmp(act) + thumb.getIdThumb() + "/final.pdf");
							intent.putExtra("password", "<PDF_PASSWORD>");

							intent.putExtra("nidReference", thumb.getIdThumb());

							intent.putExtra("isJornal", false);
							// Needed because the intent may be started from a context outside an
							// activity task; here it starts a new task for the viewer.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Publishes the opened id through a static field before the viewer
							// starts.
							GalleryViewLeitor.idThumb = thumb.getIdThumb();
							intent.putExtra("password", "<PDF_PASSWORD>");
							intent.setClass(act, ViewerActivity.class);
							act.startActivity(intent);

							dialog.dismiss();
						} else {
							MyDialogs.hideProgressMessage();
							MyUtil.delete(arquivo);
						}

					}
				});

		// Since Honeycomb, plain execute runs tasks one at a time on a serial executor; the thread
		// pool lets extraction run alongside other tasks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			transaction.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { arquivo,
					MyUtil.getPathTmp(act) + thumb.getIdThumb() + "/" });
		} else {
			transaction.execute(new String[] { arquivo, MyUtil.getPathTmp(act) + thumb.getIdThumb() + "/" });
		}

	}
	
	/**
	 * Binds the share dialog's email and social rows. Each row launches its share action, closes
	 * the dialog, then sends an analytics screen view naming the action and the title.
	 */
	private void init(final Dialog dialog) {

		layEmail = (LinearLayout) dialog.findViewById(R.id.tabsociallinearEmail);
		layFacebook = (LinearLayout) dialog.findViewById(R.id.tabsociallinearFacebook);

		layEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Copied to a local variable so the text and analytics use the same thumb even if
				// the static field changes.
				final Thumb thumb = GeralThumbAdapter.thumb;

				String texto = act.getString(R.string.estou_lendo_a_revista_) + thumb.getNome()
						+ act.getString(R.string.atraves_da_nj) + act.getString(R.string.assine_voce_tambem) + "\n"
						+ act.getString(R.string.site_nj);

				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// An empty mailto uri lets the mail app pick the recipient; the subject and body
				// are also sent as extras.
				intent.setData(Uri.parse("mailto:?subject=&body="));
				intent.putExtra(Intent.EXTRA_SUBJECT, act.getString(com.jornaleiro.leitor.R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, texto);
				act.startActivity(intent);
				dialog.dismiss();
				
				AplicacaoNuvem application = (AplicacaoNuvem) act.getApplicationContext();
			    mTracker = application.getDefaultTracker();
			    mTracker.setScreenName(v.getContext().getString(R.string.cat_revista) + " "+ v.getContext().getString(R.string.act_compartilhar_email) + " " + thumb.getNome());
			    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		});

		layFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SocialUtils.facebookShare(act, GeralThumbAdapter.thumb);
				dialog.dismiss();
				
				AplicacaoNuvem application = (AplicacaoNuvem) act.getApplicationContext();
			    mTracker = application.getDefaultTracker();
			    mTracker.setScreenName(v.getContext().getString(R.string.cat_revista) + " "+ v.getContext().getString(R.string.act_compartilhar_facebook) + " " + GeralThumbAdapter.thumb.getNome());
			    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			}
		});

	}

	/**
	 * Binds the dialog views to the shared fields. The offline button is grey with the remove
	 * label and tag true only when conteudoLocal is DISPONIVEL_OFFLINE; otherwise it is blue with
	 * the add label and tag false. The delete button is visible only on the shelf; INVISIBLE keeps
	 * its space in the layout.
	 */
	private void inicializarComponents(Dialog dialog) {
		tvRevista = (TextView) dialog.findViewById(R.id.tabdetalhestvrevista);
		tvEdicao = (TextView) dialog.findViewById(R.id.tabdetalhestvedicao);
		tvCategoria = (TextView) dialog.findViewById(R.id.tabdetalhestvcategoria);
		tvDescricao = (TextView) dialog.findViewById(R.id.tabdetalhestvdescricao);

		imgExcluirEstante = (Button) dialog.findViewById(R.id.tabdetalhesexcluirestante);
		imgAddOffLine = (Button) dialog.findViewById(R.id.tabdetalhesimgaddestante);
		imgLer = (Button) dialog.findViewById(R.id.tabdetalhesimgler);
		imgthumb = (ImageView) dialog.findViewById(R.id.tabdetalhesimgthumb);
		laydetalhes = (LinearLayout) dialog.findViewById(R.id.tabdetalheslaydetalhes);
		laymain = (LinearLayout) dialog.findViewById(R.id.tabdetalheslaymain);
		imgCompartilhar = (ImageView) dialog.findViewById(R.id.tabdetalhesimgcompartilhar);
		if (conteudoLocal != null && conteudoLocal.getStatusDownload() != null
				&& conteudoLocal.getStatusDownload().equals(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger())) {
			imgAddOffLine.setBackgroundResource(R.drawable.shapecinza);
			imgAddOffLine.setText(R.string.removerestante);
			imgAddOffLine.setTag(true);
		} else {
			imgAddOffLine.setBackgroundResource(R.drawable.shapeazul);
			imgAddOffLine.setText(R.string.addestante);
			imgAddOffLine.setTag(false);
		}
		if (this.fromEstante != null && this.fromEstante.equalsIgnoreCase("estante")) {
			imgExcluirEstante.setVisibility(View.VISIBLE);
		} else {
			imgExcluirEstante.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Asks for confirmation before deleting. If more than one database row exists for the thumb
	 * id, the message warns about other users and the rows are deleted by thumb id; otherwise the
	 * single row is deleted by content id. The database is closed before the question is shown.
	 */
	private void excluir(final Activity context, final Thumb conteudo, final Dialog dlgDetalhes) {
		boolean varios = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.atencao_);
		
		this.daoConteudo = new DAOConteudo(context);

		if (this.daoConteudo.count(conteudo.getIdThumb().toString()) > 1) {
			varios = true;
		}

		if (varios) {
			builder.setMessage(R.string.outros_usuarios);
		} else {
			builder.setMessage(R.string.deseja_excluir_conteudo);
		}
		DatabaseManager.getInstance().closeDatabase();
		final boolean varios2 = varios;
		builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface di, final int which) {

				// In the trial activity only the zip file is removed and the database is not
				// touched.
				if (context instanceof BaseActivityDegustacao) {

					MyUtil.delete(MyUtil.getPath(context) + conteudo.getIdThumb().toString() + ".zip");

				} else {
					GeralThumbAdapter.this.daoConteudo = new DAOConteudo(context);
					if (varios2) {
						GeralThumbAdapter.this.daoConteudo.deleteIdThumb(conteudo.getIdThumb().toString());
					} else {
						GeralThumbAdapter.this.daoConteudo.deleteIdConteudo(conteudo.getIdConteudo().toString());
					}

					// The shelf is reloaded after the rows are deleted, so the removed item
					// disappears when the adapter redraws.
					itens = MyUtil.carregarEstanteOrdernado(act);

					MyUtil.delete(MyUtil.getPath(context) + conteudo.getIdThumb().toString() + ".zip");

					GeralThumbAdapter.this.notifyDataSetChanged();
					DatabaseManager.getInstance().closeDatabase();
				}

				// Dismissing the details dialog triggers its dismiss listener, which may fetch the
				// shelf again.
				dlgDetalhes.dismiss();
				Toast.makeText(context, R.string.conteudo_removido, Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface di, final int which) {
				di.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}
	
	/**
	 * Reloads itensBanco only; the caller must notify the adapter for icons to update.
	 */
	public void setItensBanco(Context context){
		if (daoConteudo == null) {
			daoConteudo = new DAOConteudo(context);
		}
		itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber()); 
	}
	
	/**
	 * Reloads itensBanco, then redraws only if idThumb (compared as a string, ignoring case)
	 * belongs to a displayed item, so unrelated updates cost no redraw.
	 */
	public void setItensBanco(Context context,String idThumb){
		if (daoConteudo == null) {
			daoConteudo = new DAOConteudo(context);
		}
		itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber()); 
		for (Thumb thumb : itens) {
			if (thumb.getIdThumb().toString().equalsIgnoreCase(idThumb)) {
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Runs after the read button's storage permission is granted. A local record whose status is
	 * neither DISPONIVEL nor DISPONIVEL_OFFLINE only gets the waiting toast; DISPONIVEL or
	 * DISPONIVEL_OFFLINE items open through abrirConteudo. With no record, the item is queued and
	 * the lists are refreshed. Denial does nothing.
	 */
	PermissionListener permissionlistener = new PermissionListener() {

		@Override
		public void onPermissionGranted() {

			if (GeralThumbAdapter.this.conteudoLocal != null
					&& GeralThumbAdapter.this.conteudoLocal.getStatusDownload() != null) {
				if (!GeralThumbAdapter.this.conteudoLocal.getStatusDownload().equals(
						StatusEnum.DISPONIVEL.getValueInteger())
						&& !GeralThumbAdapter.this.conteudoLocal.getStatusDownload()
								.equals(StatusEnum.DISPONIVEL_OFFLINE.getValueInteger())) {
					Toast.makeText(act, act.getString(R.string.aguardando_transferencia), Toast.LENGTH_LONG).show();
				} else {
					GeralThumbAdapter.this.abrirConteudo(dialogTed);
				}
			} else {
				GeralThumbAdapter.this.addToDownloadQueue();
				atualizarAdapter(GeralThumbAdapter.thumb);
			}
		}

		@Override
		public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			 
		}

	};
	
	/**
	 * Runs after the add-offline button's storage permission is granted and delegates to
	 * addToBookcase; denial does nothing.
	 */
	PermissionListener permissionlistenerestante = new PermissionListener() {

		@Override
		public void onPermissionGranted() {
			GeralThumbAdapter.this.addToBookcase();
		}

		@Override
		public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			 
		}

	};
}
