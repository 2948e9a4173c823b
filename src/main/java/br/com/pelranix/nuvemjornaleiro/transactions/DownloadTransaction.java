/*
 * Downloads one content file over HTTP or HTTPS as an Android AsyncTask. It writes the file to the
 * path filesDir and drives a progress dialog and a status notification that are kept in static
 * fields of DownloadHelper. A constructor fills the POST parameters, the APP_VERSION header and
 * Basic credentials, and doInBackground then sends them and streams the response to disk while
 * publishing percentages. onPreExecute builds and shows the dialog and notification,
 * onProgressUpdate adjusts them, and onPostExecute or onCancelled tears them down and stops the
 * owning service when there is one. The finished dialog's open button runs extrair, which unzips
 * the file and opens its PDF in ViewerActivity.
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivityDegustacao;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Header;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.service.DownloadService;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.GalleryViewLeitor;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.melrodex.ui.viewer.ViewerActivity;
import org.json.JSONException;

/**
 * Takes URL strings (only the first is read), publishes Integer percentages from 0 to 100, and
 * returns a status string: "sucesso", "erro", an exception's text, or null when cancelled.
 */
public class DownloadTransaction extends AsyncTask<String, Integer, String> {

	/**
	 * The starting activity: its class decides which user data is sent and whether the cover is
	 * saved, and it is the class that notification taps bring back to the front.
	 */
	private Activity context = null;

	/**
	 * Name/value pairs that getQuery form-encodes into the POST body; both constructors replace
	 * these initial lists with new empty ones.
	 */
	private ArrayList<Header> params = new ArrayList<Header>();
	/**
	 * Sent as request properties by addHeaders before the body is written.
	 */
	private ArrayList<Header> headers = new ArrayList<Header>();

	/**
	 * Base64 of "user:password", set by setAuthenticator; doAuthorization adds the Authorization
	 * header only while this is non-null.
	 */
	String base64EncodedCredentials;

	/**
	 * The content item whose id, name, edition and category fill the dialog, the notifications and
	 * the broadcast; only the first constructor assigns it, from the serviceIntent extra "thumb".
	 */
	private Thumb thumb;

	/**
	 * True while the notification shows the variant that asks the user to leave the reader, so
	 * onProgressUpdate rebuilds the notification only when the foreground activity switches to or
	 * from the viewer.
	 */
	private boolean leitor = false;

	/**
	 * When non-null, onPostExecute and onCancelled stop the service through serviceIntent once the
	 * download ends.
	 */
	private DownloadService service;

	private Intent serviceIntent;

	/**
	 * Milliseconds: 60000 allows 60 seconds of silence while reading.
	 */
	private int READ_TIMEOUT = 60000;

	private int CONNECTION_TIMEOUT = 60000;

	/**
	 * Full path of the downloaded file: it is the resume source, the write target, the file
	 * deleted on cancel, and the input to extraction.
	 */
	private String filesDir;

	/**
	 * Directory created with mkdirs before the file at filesDir is opened for writing.
	 */
	private String diretorio;

	/**
	 * Constructor for use from DownloadService; getExtras() must hold a Thumb under "thumb", or
	 * the cast or the lookup fails here.
	 */
	public DownloadTransaction(String json, Activity context, String filesDir,
			String diretorio, Intent serviceIntent, DownloadService service) {
		this.service = service;
		this.serviceIntent = serviceIntent;
		this.thumb = (Thumb) serviceIntent.getExtras().get("thumb");
		this.context = context;
		this.params = new ArrayList<Header>();
		this.headers = new ArrayList<Header>();
		this.filesDir = filesDir;
		this.diretorio = diretorio;
		// adiciona versão do app
		PackageInfo pInfo = null;
		// The installed version name goes out in the APP_VERSION header of every request.
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String version = pInfo.versionName;
		AddHeader("APP_VERSION", version);
		try {
			// Under BaseActivity or TabletBaseActivity the logged-in user's data goes in "dados";
			// any other activity sends toJSonArrayDegustacao instead.
			if (this.context instanceof BaseActivity || this.context instanceof TabletBaseActivity) {
				AddParam("dados", Usuario.toJSonArray(LoginTransaction
						.getInstance()));
			} else {
				AddParam("dados", Usuario.toJSonArrayDegustacao());
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// Encodes the fixed user and password so doAuthorization can send them as Basic
		// credentials.
		setAuthenticator("YOUR_API_USER", "YOUR_API_PASSWORD");
	}

	/**
	 * Same request setup as the service constructor, but with no service, intent or thumb; the pd,
	 * json and listener arguments are not kept.
	 */
	public DownloadTransaction(String json, Activity context,
			ProgressDialog pd, String filesDir, String diretorio,
			MyAsynkMethods listener) {
		this.context = context;
		this.params = new ArrayList<Header>();
		this.headers = new ArrayList<Header>();
		this.filesDir = filesDir;
		this.diretorio = diretorio;
		// adiciona versão do app
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String version = pInfo.versionName;
		AddHeader("APP_VERSION", version);

		try {
			if (this.context instanceof BaseActivity || this.context instanceof TabletBaseActivity) {
				AddParam("dados", Usuario.toJSonArray(LoginTransaction
						.getInstance()));
			} else {
				AddParam("dados", Usuario.toJSonArrayDegustacao());
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		setAuthenticator("YOUR_API_USER", "YOUR_API_PASSWORD");
	}

	@SuppressLint("Wakelock")
	@Override
	protected String doInBackground(String... sUrl) {
		// A partial wake lock keeps the CPU running during the transfer; the finally block
		// releases it on every exit, the returns inside the try included.
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		wl.acquire();

		HttpURLConnection connection = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		int fileLength = 0;

		try {
			URL url = new URL(sUrl[0]);

			// Both connection types are used through the HttpURLConnection API; the cast only
			// checks the type for https URLs.
			if ("https".equalsIgnoreCase(url.getProtocol())) {
				connection = (HttpsURLConnection) url.openConnection();
			} else
				connection = (HttpURLConnection) url.openConnection();

			byte[] b = new byte[4096];
			int leu = 0;
			boolean retomar = false;

			// When the last attempt did not fail, the request asks for the whole body from byte 0.
			// After a failure it resumes from the current size of the file at filesDir, and sends
			// no Range when that path does not exist.
			if (SocialUtils.getBooleanField(context, SocialUtils.DOWNLOADFAIL) == false) {
				connection.setRequestProperty("Range", "bytes=" + 0 + "-");
			} else {
				// reinicia download de onde parou
				File f = new File(filesDir);
				if (f.exists()) {
					connection.setRequestProperty("Range", "bytes=" + f.length()
							+ "-");
					// Marks a resumed request; the file is appended to only if this is true and
					// the server answers 206.
					retomar = true;
				}
			}

			connection.setReadTimeout(READ_TIMEOUT);
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			// Properties such as the method, the timeouts and the headers must be set before
			// getOutputStream opens the connection, which is why this whole block comes first.
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);

			doAuthorization(connection);

			// add header
			addHeaders(connection);

			// Send data
			connection.setDoInput(true);
			// Needed for getOutputStream to allow writing the form body.
			connection.setDoOutput(true);

			// Get the output stream
			outputStream = connection.getOutputStream();

			// Write to the stream
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(outputStream, "UTF-8"));
			// Writes a body such as "dados=%5B...%5D"; closing the writer flushes it and closes
			// outputStream under it, and that variable is then reused for the file.
			writer.write(getQuery(params));
			writer.close();
			outputStream.close();

			// getContentLength gives -1 when the size is unknown; only exactly 0 returns "erro",
			// while -1 downloads without publishing progress. On a resumed request it is the size
			// of the remaining part only.
			fileLength = connection.getContentLength();
			// download the file
			if (fileLength == 0)
				return "erro";
			else {
				// For error status codes this throws an IOException, and the catch below turns it
				// into the result text.
				inputStream = connection.getInputStream();
				File file = new File(diretorio);
				// Creates any missing parent folders; if they already exist it returns false,
				// which is ignored.
				file.mkdirs();
				// Appends only when the server sent the rest (206); a whole body replaces the file.
				outputStream = new FileOutputStream(filesDir, retomar && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);

				long total = 0;
				while ((leu = inputStream.read(b)) != -1) {
					// allow canceling
					if (isCancelled()) {
						// After cancel() the task returns null; finally still closes the streams
						// and releases the lock, and AsyncTask then calls onCancelled instead of
						// onPostExecute.
						return null;
					}
					// total is a long because total * 100 in an int would overflow once more than
					// 21,474,836 bytes had been read; e.g. 4096 bytes of a 5000-byte body
					// publishes 4096 * 100 / 5000 = 81.
					total += leu;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					outputStream.write(b, 0, leu);
				}
			}

		} catch (Exception e) {
			// Any failure becomes its toString text, and onPostExecute treats every result other
			// than "sucesso" as a failure.
			return e.toString();
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ignored) {
				Log.e("Erro", "eRRO", ignored);
			}
			if (connection != null)
				connection.disconnect();
			wl.release();
		}
		// salva a capa do conteudo
		if (context instanceof BaseActivity
				|| context instanceof TabletBaseActivity
				|| context instanceof BaseActivityDegustacao) {
			// Runs after the finally block and is reached only when the read loop ends normally,
			// since every other path has returned earlier.
			MyUtil.salvarCapa(fileLength, thumb, this.context);
		}
		return "sucesso";
	}

	/**
	 * Runs on the UI thread before doInBackground, so the dialog fields exist before the first
	 * onProgressUpdate reads them.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// seta prioridade da thread
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
		// cria alertDialog
		buildAlert();
		// cria Notificacao
		buildNotificacao();
		// The same "fim-download" broadcast goes out at the start and at a successful end, so
		// receivers refresh on both.
		enviaMensagemLocalBroadcast(this.context);
		// mostra alerta
		DownloadHelper.mAlertDialog.show();
		// cria notificação
		DownloadHelper.mNotificationManager.notify(
				DownloadHelper.mNotificationID,
				DownloadHelper.mNotificationBuilder.build());
	}

	/**
	 * Clears all notifications, stops the service and deletes the partial file; DOWNLOADFAIL is
	 * left unchanged.
	 */
	@Override
	protected void onCancelled() {
		DownloadHelper.mNotificationBuilder.setProgress(0, 0, false)
				.setOngoing(false).setAutoCancel(true);
		DownloadHelper.mNotificationManager.cancelAll();
		super.onCancelled();
		if (service != null)
			service.stopService(serviceIntent);

		MyUtil.delete(filesDir);
	}

	@Override
	protected void onPostExecute(String result) {
		// Any result but "sucesso" takes this branch; null never reaches it, because a null result
		// only comes from a cancelled run, which goes to onCancelled.
		if (!result.equalsIgnoreCase("sucesso")) {
			DownloadHelper.mAlertDialog.dismiss();
			DownloadHelper.mNotificationManager = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			DownloadHelper.mNotificationManager.cancelAll();
			// Setting DOWNLOADFAIL makes the next doInBackground resume from the current length of
			// the file at filesDir.
			SocialUtils.saveBooleanField(this.context, SocialUtils.DOWNLOADFAIL,
					true);
			// Adds one to the stored "qtddownloaderro" count on every failed download.
			SocialUtils.setInt(this.context, "qtddownloaderro",
					SocialUtils.getInt(this.context, "qtddownloaderro") + 1);
		} else {
			// While the reader is in front, no dialog is built; the progress notification is
			// only cleared.
			if (DownloadHelper._AtividadeAtual(this.context).equals(
					"org.melrodex.ui.viewer.ViewerActivity")) {
				buildNotificacaoTerminadoSemApontamento();
			} else {
				buildAlertTerminado();
				buildNotificacaoTerminado();
			}
			Toast.makeText(context, R.string.donwload_efetuado,
					Toast.LENGTH_LONG).show();
			// Clearing the flag makes the next download request the body from byte 0 again.
			SocialUtils.saveBooleanField(context, SocialUtils.DOWNLOADFAIL,
					false);
			// envia mensagem para fazer reload
			enviaMensagemLocalBroadcast(context);
		}
		if (service != null)
			service.stopService(serviceIntent);
	}

	private void enviaMensagemLocalBroadcast(Context context) {
		Intent intent = new Intent("fim-download");
		// The id goes as a string extra; LocalBroadcastManager delivers it only to receivers
		// inside this app.
		intent.putExtra("thumb", thumb.getIdThumb().toString());
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
	}

	/**
	 * With the dialog showing, it updates the "n/100" text and the bar; otherwise it swaps the
	 * notification only on a change of state: the viewer in front with leitor false posts the
	 * "leave reading" variant, and the viewer gone with leitor true rebuilds and posts the normal
	 * one.
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if (DownloadHelper.mAlertDialog.isShowing()) {
			DownloadHelper.mTextViewProgresso.setText(progress[0] + "/100");
			DownloadHelper.mProgressBar.setProgress(progress[0]);
		} else {
			// alert dialog nao está sendo mostrado
			// verifica se está na leitura para ajustar a notificação
			if (!leitor
					&& DownloadHelper._AtividadeAtual(this.context)
					.equals("org.melrodex.ui.viewer.ViewerActivity")) {
				buildNotificacaoSemApontamento();
				leitor = true;
			} else if (leitor
					&& !DownloadHelper._AtividadeAtual(this.context).equals(
					"org.melrodex.ui.viewer.ViewerActivity")) {
				buildNotificacao();
				DownloadHelper.mNotificationManager.notify(
						DownloadHelper.mNotificationID,
						DownloadHelper.mNotificationBuilder.build());
				leitor = false;
			}
		}
	}

	/**
	 * Shows a progress dialog and unzips the file at filesDir into the temp path plus the thumb id
	 * plus "/"; on "sucesso" it opens final.pdf from there, and otherwise it deletes the
	 * downloaded file and shows an error toast.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void extrair() {
		MyDialogs.showProgressDialog(context);

		ZipExtractTransaction task = new ZipExtractTransaction(context,
				new MyAsynkMethods() {

					@Override
					public void onPostExecute(String string) {
						if (string.equalsIgnoreCase("sucesso")) {
							MyDialogs.hideProgressMessage();
							// get file
							File file = new File(
									MyUtil.getPathTmp(DownloadTransaction.this.context)
											+ thumb.getIdThumb()
											+ "/final.pdf");

							// Abrir o PDFviewer
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.fromFile(file));
							intent.putExtra(
									"fileName",
									MyUtil.getPathTmp(context)
											+ thumb.getIdThumb()
											+ "/final.pdf");

							intent.putExtra("password",
									"YOUR_PDF_PASSWORD");
							intent.putExtra("nidReference", thumb.getIdThumb());
							intent.putExtra("isJornal", false);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							// Stores the id of the opened content in a static field of
							// GalleryViewLeitor before the viewer starts.
							GalleryViewLeitor.idThumb = thumb.getIdThumb();
							intent.putExtra("password",
									"YOUR_PDF_PASSWORD");
							// An explicit class makes ViewerActivity handle the intent whatever
							// the ACTION_VIEW data would resolve to.
							intent.setClass(
									DownloadTransaction.this.context,
									ViewerActivity.class);
							DownloadTransaction.this.context.startActivity(intent);
						} else {
							MyDialogs.hideProgressMessage();
							MyUtil.delete(filesDir);
							Toast.makeText(DownloadTransaction.this.context,
									R.string.erro_carregar_conteudo,
									Toast.LENGTH_LONG).show();
						}
					}
				});
		// On Honeycomb and later, the thread-pool executor lets extraction run alongside other
		// AsyncTasks; older versions only have execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					filesDir,
					MyUtil.getPathTmp(this.context) + thumb.getIdThumb() + "/");
		else
			task.execute(filesDir, MyUtil.getPathTmp(this.context)
					+ thumb.getIdThumb() + "/");
	}

	/**
	 * Builds an ongoing notification that the user cannot swipe away; tapping it brings the
	 * starting activity's class to the front. It does not post it, so callers must call notify
	 * afterwards.
	 */
	private void buildNotificacao() {
		DownloadHelper.mNotificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		DownloadHelper.mNotificationBuilder = new NotificationCompat.Builder(
				this.context)
				.setContentTitle(
						this.context.getString(R.string.download_de_conteudo)
								+ thumb.getNome())
				.setContentText(this.context.getString(R.string.download_ver_progresso))
				.setAutoCancel(false).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(true).setSmallIcon(R.drawable.nuvembranca);
		Intent resultIntent = new Intent(context, this.context.getClass());
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				this.context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		DownloadHelper.mNotificationBuilder.setContentIntent(resultPendingIntent);
	}

	/**
	 * Variant used while the reader is in front: its text asks the user to leave reading, it has
	 * no tap target, and it is posted at once under mNotificationID, replacing the normal one.
	 */
	private void buildNotificacaoSemApontamento() {
		DownloadHelper.mNotificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		DownloadHelper.mNotificationBuilder = new NotificationCompat.Builder(
				this.context)
				.setContentTitle(
						this.context.getString(R.string.download_de_conteudo)
								+ thumb.getNome())
				.setContentText(this.context.getString(R.string.saia_da_leitura))
				.setAutoCancel(false).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setSmallIcon(R.drawable.nuvembranca).setOngoing(true);

		DownloadHelper.mNotificationManager.notify(
				DownloadHelper.mNotificationID,
				DownloadHelper.mNotificationBuilder.build());
	}

	/**
	 * Posted under the same id, it replaces the progress notification; it is no longer ongoing and
	 * closes itself when tapped.
	 */
	private void buildNotificacaoTerminado() {
		DownloadHelper.mNotificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		DownloadHelper.mNotificationBuilder = new NotificationCompat.Builder(
				this.context)
				.setContentTitle(this.context.getString(R.string.download_efetuado))
				.setContentText(
						this.context.getString(com.jornaleiro.leitor.R.string.app_name) + ": "
								+ thumb.getNome()).setAutoCancel(true)
								.setPriority(NotificationCompat.PRIORITY_DEFAULT)
								.setSmallIcon(R.drawable.nuvembranca).setOngoing(false);

		Intent resultIntent = new Intent(context, this.context.getClass());
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				this.context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		DownloadHelper.mNotificationBuilder.setContentIntent(resultPendingIntent);

		DownloadHelper.mNotificationManager.notify(
				DownloadHelper.mNotificationID,
				DownloadHelper.mNotificationBuilder.build());
	}

	/**
	 * Leaves DownloadHelper holding a new builder with nothing set on it.
	 */
	private void buildNotificacaoTerminadoSemApontamento() {
		DownloadHelper.mNotificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		DownloadHelper.mNotificationBuilder = new NotificationCompat.Builder(
				this.context);
		// All notifications are cleared, the one under mNotificationID among them.
		DownloadHelper.mNotificationManager.cancelAll();
	}

	/**
	 * The cancel button posts this just before its handler clears every notification.
	 */
	private void buildNotificacaoCancelando() {
		DownloadHelper.mNotificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		DownloadHelper.mNotificationBuilder = new NotificationCompat.Builder(
				this.context)
				.setContentTitle(this.context.getString(R.string.download_cancelando))
				.setContentText(
						this.context.getString(com.jornaleiro.leitor.R.string.download_aguarde))
						.setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT)
						.setSmallIcon(R.drawable.nuvembranca).setOngoing(false);
		DownloadHelper.mNotificationManager.notify(
				DownloadHelper.mNotificationID,
				DownloadHelper.mNotificationBuilder.build());
	}

	/**
	 * Inflates dialog_download and keeps its progress bar and text view in DownloadHelper for
	 * onProgressUpdate. The dialog cannot be closed with back, so only its buttons close it:
	 * minimise only dismisses it while the download goes on, and cancel stops the task.
	 */
	private void buildAlert() {
		DownloadHelper.mAlertView = this.context.getLayoutInflater()
				.inflate(R.layout.dialog_download, null);

		TextView tvTitulo;
		TextView tvEdicao;
		TextView tvCategoria;

		tvTitulo = (TextView) DownloadHelper.mAlertView
				.findViewById(R.id.dialog_download_tv_titulo);
		tvEdicao = (TextView) DownloadHelper.mAlertView
				.findViewById(R.id.dialog_download_tv_edicao);
		tvCategoria = (TextView) DownloadHelper.mAlertView
				.findViewById(R.id.dialog_download_tv_categoria);
		DownloadHelper.mProgressBar = (ProgressBar) DownloadHelper.mAlertView
				.findViewById(R.id.dialog_download_bar_progresso);
		DownloadHelper.mTextViewProgresso = (TextView) DownloadHelper.mAlertView
				.findViewById(R.id.dialog_download_tv_progresso);

		tvTitulo.setText(thumb.getNome());
		tvEdicao.setText(thumb.getEdicao());
		tvCategoria.setText(thumb.getCategoria());

		DownloadHelper.mAlertBuilder = new AlertDialog.Builder(this.context)
				.setView(DownloadHelper.mAlertView)
				.setTitle(R.string.download).setCancelable(false)
				.setPositiveButton(R.string.download_minimizar, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadHelper.mAlertDialog.dismiss();
					}
				})
						.setNegativeButton(R.string.download_cancelar,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface,
									int i) {
								Log.d("My-Service", "CANCEL ALERT BUTTON");
								buildNotificacaoCancelando();
								DownloadHelper.mAlertDialog
								.dismiss();
								// Removes the stored record for this content and the logged-in
								// subscriber before the task is cancelled.
								new DAOConteudo(
										DownloadTransaction.this.context)
								.delete(thumb.getIdThumb()
										.toString(),
										LoginTransaction
										.getInstance()
										.getSubscriber());
								DownloadHelper.mNotificationBuilder.setProgress(
										0,
										0, false)
										.setOngoing(false)
										.setAutoCancel(true);
								DownloadHelper.mNotificationManager.cancelAll();
								// cancel(true) also interrupts the worker thread; the read loop
								// checks isCancelled after each buffer and returns, after which
								// onCancelled deletes the partial file.
								DownloadTransaction.this.cancel(true);
								DownloadHelper.mNotificationBuilder.setProgress(0,
										0, false)
										.setOngoing(false)
										.setAutoCancel(true);
								DownloadHelper.mNotificationManager.cancelAll();
							}
						});
		DownloadHelper.mAlertDialog = DownloadHelper.mAlertBuilder.create();
	}

	/**
	 * Swaps the progress dialog for a finished one; if the old dialog was visible it is dismissed
	 * and the new one is shown in its place, and otherwise the new one is only created. "Abrir"
	 * dismisses it and runs extrair; "fechar" only dismisses it.
	 */
	private void buildAlertTerminado() {
		boolean mostra = false;
		if (DownloadHelper.mAlertDialog.isShowing()) {
			DownloadHelper.mAlertDialog.dismiss();
			mostra = true;
		}
		DownloadHelper.mAlertView = this.context.getLayoutInflater()
				.inflate(R.layout.dialog_download, null);

		TextView tvTitulo;
		TextView tvEdicao;
		TextView tvCategoria;

		tvTitulo = (TextView) DownloadHelper.mAlertView
				.findViewById(R.id.dialog_download_tv_titulo);
		tvEdicao = (TextView) DownloadHelper.mAlertView
				.findViewById(R.id.dialog_download_tv_edicao);
		tvCategoria = (TextView) DownloadHelper.mAlertView
				.findViewById(R.id.dialog_download_tv_categoria);
		DownloadHelper.mProgressBar = (ProgressBar) DownloadHelper.mAlertView
				.findViewById(R.id.dialog_download_bar_progresso);
		DownloadHelper.mTextViewProgresso = (TextView) DownloadHelper.mAlertView
				.findViewById(R.id.dialog_download_tv_progresso);

		tvTitulo.setText(thumb.getNome());
		tvEdicao.setText(thumb.getEdicao());
		tvCategoria.setText(thumb.getCategoria());
		// The finished dialog reuses the download layout, so the progress widgets are hidden here.
		DownloadHelper.mProgressBar.setVisibility(View.GONE);
		DownloadHelper.mTextViewProgresso.setVisibility(View.GONE);

		DownloadHelper.mAlertBuilder = new AlertDialog.Builder(this.context)
				.setView(DownloadHelper.mAlertView)
				.setTitle(R.string.download_finalizado)
				.setCancelable(true)
				.setNeutralButton(R.string.abrir, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadHelper.mAlertDialog.dismiss();
						DownloadHelper.mNotificationManager.cancelAll();
						extrair();
					}
				})
						.setPositiveButton(com.jornaleiro.leitor.R.string.fechar,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface,
									int i) {
								DownloadHelper.mAlertDialog
								.dismiss();
								DownloadHelper.mNotificationManager.cancelAll();
							}
						});

		DownloadHelper.mNotificationBuilder.setProgress(0, 0, false)
				.setOngoing(false).setAutoCancel(true);
		// Clears the progress notification before onPostExecute calls buildNotificacaoTerminado,
		// so the finished notification posted afterwards stays.
		DownloadHelper.mNotificationManager.cancelAll();
		DownloadHelper.mAlertDialog = DownloadHelper.mAlertBuilder.create();
		if (mostra) {
			DownloadHelper.mAlertDialog.show();
		}
	}

	private void doAuthorization(HttpURLConnection urlConnection) {

		if (base64EncodedCredentials != null) {
			// addRequestProperty appends a value, while addHeaders uses setRequestProperty, which
			// replaces any earlier value for the same name.
			urlConnection.addRequestProperty("Authorization", "Basic "
					+ base64EncodedCredentials);

		}
	}

	/**
	 * Joins pairs as "name=value" with "&" between them, URL-encoding both sides as UTF-8 with
	 * spaces as "+"; e.g. ("dados", "[1]") becomes "dados=%5B1%5D", and an empty list gives "".
	 */
	private String getQuery(List<Header> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Header pair : params) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * For example, "u" and "p" encode "u:p" to "dTpw"; NO_WRAP keeps the value free of line
	 * breaks, which a header value cannot contain.
	 */
	public void setAuthenticator(String username, String password) {
		base64EncodedCredentials = new String(Base64.encode(
				(username + ":" + password).getBytes(), Base64.NO_WRAP));
	}

	/**
	 * Appends the pair, keeping duplicates, so a repeated name is sent once for each time it was
	 * added.
	 */
	public void AddParam(String name, String value) {
		params.add(new Header(name, value));
	}

	/**
	 * Duplicates are kept in the list, but addHeaders uses setRequestProperty, so only the last
	 * value added for a name is sent.
	 */
	public void AddHeader(String name, String value) {
		headers.add(new Header(name, value));
	}

	private void addHeaders(HttpURLConnection urlConnection) {
		for (Header h : headers) {
			urlConnection.setRequestProperty(h.getName(), h.getValue());
		}
	}

}
