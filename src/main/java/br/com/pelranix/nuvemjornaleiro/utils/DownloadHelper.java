/*
 * Gets a content item onto the device and opens it. downloadQueue asks for write permission, and
 * the listener then opens an available item, reports that it is still waiting, or inserts it into
 * the download queue. abrirConteudo and verificaTransfere both build the local zip path and the
 * download URL from the thumb id. They compare that URL with DownloadService's static url to tell
 * whether this item, another item or nothing is downloading, and when the service is idle they
 * start it with the thumb, URL, zip path and directory. Opening records an analytics screen view,
 * then extracts the zip off the UI thread and launches ViewerActivity on the extracted PDF. The
 * notification, dialog and progress fields are static and shared. arquivo and filesDir belong to
 * the instance and are set by each entry point before extrair reads arquivo.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ZipExtractTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.ArrayList;

import org.melrodex.ui.viewer.ViewerActivity;

/**
 * Facilitar o processo de download.
 * 
 */
public class DownloadHelper {

	public static final String ACAO_DELETE = "delete";
	public static final String bReceiver_MENSAGEM = "mensagem";
	/**
	 * Action of the local broadcast sent by enviaMensagemLocalBroadcast; bReceiver_THUMB names the
	 * extra that carries the thumb id as a string.
	 */
	public static final String bReceiver_FIM_DOWNLOAD = "fim-download";
	public static final String bReceiver_THUMB = "thumb";

	/**
	 * Static, so shared by every DownloadHelper instance; verificaTransfere creates the manager
	 * and builder itself if they are still null when it needs them.
	 */
	public static NotificationManager mNotificationManager;
	public static NotificationCompat.Builder mNotificationBuilder;
	public static AlertDialog mAlertDialog;
	public static AlertDialog.Builder mAlertBuilder;
	public static int mNotificationID = 150;
	public static Notification mNotification;
	/**
	 * Hold the arguments of downloadQueue until the asynchronous permission callback runs; a
	 * second call before the callback overwrites them.
	 */
	private Activity actTed;
	private Thumb thumbTed;
	private String filesDir;
	public final static String melrodex_package = "org.melrodex.ui.viewer.ViewerActivity";
	public static View mAlertView;
	public static ProgressBar mProgressBar;
	public static TextView mTextViewProgresso;

	/**
	 * Local zip path of the current thumb, set by verificaTransfere or abrirConteudo; extrair and
	 * its callback read it, so one of those must run first on this instance.
	 */
	private String arquivo = "";

	private boolean isRunning = false;

	public static String _AtividadeAtual(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Takes the top activity of the most recent running task; get(0) requires the task list to
		// be non-empty.
		return mActivityManager.getRunningTasks(1).get(0).topActivity
				.getClassName().toString();
	}

	private Tracker mTracker;

	/**
	 * Checks the local database entry for the thumb, names the analytics screen from the details
	 * string, thumb name, edition and read string, sends one screen view, then hands off to
	 * extrair.
	 */
	private void open(Activity context, Thumb thumb) {

		MyUtil.verificaBase(context, thumb);

		// Obtain the shared Tracker instance.
		AplicacaoNuvem application = (AplicacaoNuvem) context.getApplication();
		mTracker = application.getDefaultTracker();

		mTracker.setScreenName(context.getString(R.string.act_detalhes) + " "
				+ thumb.getNome() + " " + thumb.getEdicao() + " "
				+ context.getString(R.string.act_ler));

		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		extrair(context, thumb);
	}

	private void enviaMensagemLocalBroadcast(Context context, Thumb thumb) {

		// Tells local receivers that handling of this thumb has ended; a thumb id of 42 is sent as
		// the string "42".
		Intent broadcast = new Intent(bReceiver_FIM_DOWNLOAD);
		broadcast.putExtra(bReceiver_THUMB, thumb.getIdThumb().toString());
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);

	}

	/**
	 * Returns true only when this item's URL equals DownloadService.url and either the service is
	 * stopped or it is running with the network available. In every other case it resets after
	 * repeated errors, starts the service, or shows a toast, and then returns false.
	 */
	public boolean verificaTransfere(Activity context, Thumb thumb) {

		filesDir = MyUtil.getPath(context);
		// For thumb id 42 and a path P this gives P + "42.zip"; no separator is added here, so
		// getPath's result is used as it is.
		this.arquivo = filesDir + thumb.getIdThumb() + ".zip";

		// The URL has the form URL_DOWNLOAD + id + "/PDFZIP", for example ".../42/PDFZIP";
		// equality with DownloadService.url is how the item being downloaded is identified.
		String urlDownload = context.getString(R.string.URL_DOWNLOAD)
				+ thumb.getIdThumb() + "/PDFZIP";

		if (!MyUtil.isMyServiceRunning(DownloadService.class, context)) // nao
																		// esta
																		// executando.
		{
			// se já clicou na url que está sendo baixada
			if (urlDownload.equals(DownloadService.url)) {
				// Nothing is started in this case; the caller just gets true.
				return true;

			} else {

				// A stored error count of 4 or more abandons the item. Its content row is deleted
				// for the current subscriber, notification progress is cleared, all notifications
				// are cancelled and listeners are told the download ended. The count is then reset
				// to 0, so the next call starts a download again.
				if (SocialUtils.getInt(context, MyConstants.QTDDOWNLOADERRO) > 3) {

					if (mNotificationBuilder == null) {
						mNotificationBuilder = new NotificationCompat.Builder(
								context);
					}

					if (mNotificationManager == null) {
						mNotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
					}

					Toast.makeText(context,
							context.getString(R.string.tente_novamente_em_alguns_instantes),
							Toast.LENGTH_LONG).show();
					if (mAlertDialog != null) {
						mAlertDialog.dismiss();
					}
					DAOConteudo daoConteudo = new DAOConteudo(context);
					daoConteudo.delete(thumb.getIdThumb().toString(),
							LoginTransaction.getInstance().getSubscriber());

					mNotificationBuilder.setProgress(0, 0, false)
							.setOngoing(false).setAutoCancel(true);

					mNotificationManager.cancelAll();

					enviaMensagemLocalBroadcast(context, thumb);

					SocialUtils.setInt(context, MyConstants.QTDDOWNLOADERRO, 0);

				} else {
					String DIR = filesDir;
					Intent it = new Intent(context, DownloadService.class);
					it.putExtra("thumb", thumb);
					it.putExtra("url", urlDownload);
					it.putExtra("fileDirs", arquivo);
					it.putExtra("diretorio", DIR);

					// Set before startService so the static reference is in place by the time the
					// service handles the intent.
					DownloadService.activity = context;

					Log.i("My-Service", "TESTE");

					context.startService(it);
				}
			}
		} else // executando
		{
			// A running service whose transaction is already cancelled is still winding down, so
			// no new request is accepted until it stops.
			if (DownloadService.transaction != null
					&& DownloadService.transaction.isCancelled()) {
				Toast.makeText(context, R.string.download_sendo_cancelado,
						Toast.LENGTH_SHORT).show();
			} else {
				if (urlDownload.equals(DownloadService.url)) {
					if (MyUtil.isNetworkAvailable(context)) {
						return true;
					} else {
						Toast.makeText(context, R.string.verifique_sua_conexao,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(context, R.string.outro_download_andamento,
							Toast.LENGTH_SHORT).show();
				}

			}
		}

		return false;
	}

	/**
	 * Solicita a permissão de escrita e, concedida, abre o conteúdo ou o
	 * coloca na fila de download.
	 */
	public void downloadQueue(Activity context, Thumb thumb) {
		// Kept in fields because the permission listener has no other access to these arguments.
		this.actTed = context;
		this.thumbTed = thumb;

		new TedPermission(context)
				.setPermissionListener(permissionlistener)
				.setDeniedMessage(R.string.permission_write_rationale)
				.setPermissions(Permissions.PERMISSIONS_WRITE_EXTERNAL)
				.check();
	}

	/**
	 * Inserts the thumb into the download queue with the AGUARDANDO status after telling the user
	 * it is waiting.
	 */
	private void addToDownloadQueue(Activity context, Thumb thumb) {
		Toast.makeText(context,
				context.getString(R.string.aguardando_transferencia),
				Toast.LENGTH_LONG).show();
		MyUtil.inserirDownloadFila(thumb, context,
				StatusEnum.AGUARDANDO.getValueInteger());
	}

	// abre o conteúdo disponível, avisa se aguarda transferência ou o coloca na fila
	PermissionListener permissionlistener = new PermissionListener() {

		@Override
		public void onPermissionGranted() {
			// A missing thumb or download status sends the item to the queue. DISPONIVEL and
			// DISPONIVEL_OFFLINE open it, and any other status only shows the waiting message.
			if (thumbTed != null && thumbTed.getStatusDownload() != null) {
				if (thumbTed.getStatusDownload().equals(
						StatusEnum.DISPONIVEL.getValueInteger())
						|| thumbTed.getStatusDownload().equals(
								StatusEnum.DISPONIVEL_OFFLINE.getValueInteger())) {
					abrirConteudo(actTed, thumbTed);
				} else {
					Toast.makeText(actTed, actTed.getString(R.string.aguardando_transferencia), Toast.LENGTH_LONG).show();
				}

			} else {
				addToDownloadQueue(actTed, thumbTed);
			}
		}

		// Nothing is done on denial; the denied message set in downloadQueue is left to
		// TedPermission.
		@Override
		public void onPermissionDenied(ArrayList<String> prmsns) {

		}
	};

	/**
	 * An existing zip is opened, unless this same item is still being downloaded, in which case
	 * the progress dialog is shown. A missing zip needs network: it starts the service when idle,
	 * or otherwise reports the state of the running download. Unlike verificaTransfere it returns
	 * nothing and shows mAlertDialog where that method would return true.
	 */
	public void abrirConteudo(Activity context, Thumb thumb) {
		filesDir = MyUtil.getPath(context);
		this.arquivo = filesDir + thumb.getIdThumb() + ".zip";

		String urlDownload = context.getString(R.string.URL_DOWNLOAD)
				+ thumb.getIdThumb() + "/PDFZIP";

		boolean existeArquivo = MyUtil.exists(arquivo);

		if (existeArquivo) {
			// se este mesmo arquivo ainda está sendo baixado, mostra o progresso
			if (MyUtil.isMyServiceRunning(DownloadService.class, context)) {
				if (urlDownload.equals(DownloadService.url)) {
					mAlertDialog.show();
				} else {
					open(context, thumb);
				}
			} else {
				open(context, thumb);
			}
		}
		// se não existe o arquivo zip
		else {
			if (MyUtil.isNetworkAvailable(context)) {
				// nao estiver post executando nenhum download
				if (!MyUtil.isMyServiceRunning(DownloadService.class, context)) {

					// The service is stopped but its URL still equals this item's, so the progress
					// dialog is shown instead of starting a second download of the same item.
					if (!urlDownload.equals(DownloadService.url)) {
						String DIR = filesDir;
						Intent it = new Intent(context, DownloadService.class);
						it.putExtra("thumb", thumb);
						it.putExtra("url", urlDownload);
						it.putExtra("fileDirs", arquivo);
						it.putExtra("diretorio", DIR);

						DownloadService.activity = context;

						Log.i("My-Service", "TESTE");

						context.startService(it);
					} else {
						mAlertDialog.show();
					}

				} else {
					if (DownloadService.transaction != null
							&& DownloadService.transaction.isCancelled()) {
						Toast.makeText(context,
								R.string.download_sendo_cancelado,
								Toast.LENGTH_SHORT).show();
					} else {
						if (urlDownload.equals(DownloadService.url)) {
							if (MyUtil.isNetworkAvailable(context)) {
								mAlertDialog.show();
							} else {
								Toast.makeText(context,
										R.string.verifique_sua_conexao,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context,
									R.string.outro_download_andamento,
									Toast.LENGTH_SHORT).show();
						}

					}
				}
			} else {
				Toast.makeText(context, R.string.verifique_sua_conexao,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Shows a progress dialog and runs ZipExtractTransaction with two arguments: the zip path and
	 * a per-thumb temp directory, for example tmp + "42/". A result of "sucesso" (any case) opens
	 * tmp/42/final.pdf in ViewerActivity. Any other result deletes the zip, so the next
	 * abrirConteudo finds no file and downloads it again.
	 */
	private void extrair(final Activity context, final Thumb thumb) {

		MyDialogs.showProgressDialog(context);

		ZipExtractTransaction task = new ZipExtractTransaction(context,
				new MyAsynkMethods() {
					@Override
					public void onPostExecute(String result) {
						if (result.equalsIgnoreCase("sucesso")) {

							MyDialogs.hideProgressMessage();
							File file = new File(MyUtil.getPathTmp(context)
									+ thumb.getIdThumb() + "/final.pdf");

							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.fromFile(file));
							intent.putExtra("fileName",
									MyUtil.getPathTmp(context)
											+ thumb.getIdThumb() + "/final.pdf");
							intent.putExtra("password",
									"PDF_PASSWORD_PLACEHOLDER");
							intent.putExtra("nidReference", thumb.getIdThumb());
							
							intent.putExtra("isJornal", false);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// GalleryViewLeitor's adapter reads this static id to find meta.plist
							// and the thumbnails, so it is set before the viewer starts and builds
							// its gallery.
							GalleryViewLeitor.idThumb = thumb.getIdThumb();
							intent.putExtra("password",
									"PDF_PASSWORD_PLACEHOLDER");

							intent.setClass(context, ViewerActivity.class);
							context.startActivity(intent);
							isRunning = false;

						} else {
							MyDialogs.hideProgressMessage();
							MyUtil.delete(arquivo);
						}
						isRunning = false;
					}
				});

		// From API 11 on, plain execute runs AsyncTasks one at a time, so the thread pool is
		// requested explicitly to let extraction run alongside other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { arquivo,
							MyUtil.getPathTmp(context) + thumb.getIdThumb()
									+ "/" });
		} else {
			task.execute(new String[] { arquivo,
					MyUtil.getPathTmp(context) + thumb.getIdThumb() + "/" });
		}
	}

	/**
	 * gerar um objeto thumb
	 * 
	 * @param c
	 *            revista que se deseja transforma em objeto thumb
	 * @return thumb com as informações referidas no objeto revista
	 */
	public static Thumb conteudo(Revista c) {
		Thumb thumb = new Thumb();

		thumb.setCaminhoCapa(c.getCaminhoCapa());
		thumb.setCaminhoImagem(c.getCaminhoImagem());
		thumb.setDescricao(c.getDescricao());
		thumb.setEdicao(c.getEdicao());
		// content_id becomes idThumb, which names files and URLs, while idRevista becomes
		// idConteudo; intValue needs both ids to be non-null.
		thumb.setIdThumb(c.getContent_id().intValue());
		thumb.setIdConteudo(c.getIdRevista().intValue());
		thumb.setNome(c.getNome());
		thumb.setTitulo(c.getTitulo());
		thumb.setType(c.getTipo());
		thumb.setCategoria(c.getCategoria());
		thumb.setStatusDownload(c.getStatusDownload());

		return thumb;
	}
}
